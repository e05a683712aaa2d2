/*
 * A vehicle code that collects a price during pricing, either a SOAP Rate or a PPM price. With
 * neither set, getPrice returns 0, as LIMO shows in the tests.
 */
package com.ixtenia.limoanywherenew.entities;

public class Vehicle {
    private String code;
    private Rate rate;
    private double pricePPM;

    public Vehicle(String code) { this.code = code; }
    public String getCode() { return code; }
    public void setRate(Rate rate) { this.rate = rate; }
    public void setPricePPM(double pricePPM) { this.pricePPM = pricePPM; }

    /** The SOAP rate's total when the vehicle has one, else the PPM price. */
    public double getPrice() { return rate != null ? rate.getTotal() : pricePPM; }
}
