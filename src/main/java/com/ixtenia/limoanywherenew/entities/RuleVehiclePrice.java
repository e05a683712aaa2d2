/*
 * A rule's price terms for one vehicle, read from rule_vehicle_price: a start price, a price per
 * mile or km, and a minimum. DbManager returns null instead when the vehicle has no row for the
 * rule.
 */
package com.ixtenia.limoanywherenew.entities;

public class RuleVehiclePrice {
    private double startPrice;
    private double pricePerMileKm;
    private double minPrice;

    public RuleVehiclePrice(double startPrice, double pricePerMileKm, double minPrice) {
        this.startPrice = startPrice;
        this.pricePerMileKm = pricePerMileKm;
        this.minPrice = minPrice;
    }

    public double getStartPrice() { return startPrice; }
    public double getPricePerMileKm() { return pricePerMileKm; }
    public double getMinPrice() { return minPrice; }
}
