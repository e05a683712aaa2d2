/*
 * One rate from the SOAP service: a vehicle type code and its total price, which Vehicle.getPrice
 * prefers over other prices.
 */
package com.ixtenia.limoanywherenew.entities;

public class Rate {
    private String vehTypeCode;
    private double total;

    public Rate(String vehTypeCode, double total) {
        this.vehTypeCode = vehTypeCode;
        this.total = total;
    }

    public String getVehTypeCode() { return vehTypeCode; }
    public double getTotal() { return total; }
}
