/*
 * The trip to price, built by MainActivity from Intent extras. It holds the service type, the
 * pickup and dropoff coordinates (null when their extra is missing), the cities and zips used for
 * SOAP lookups, and the pickup time. Every field except distance is fixed at construction.
 */
package com.ixtenia.limoanywherenew.entities;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;

public class Reservation {
    private ServiceType serviceType;
    private LatLng pickupLatLng;
    private LatLng dropoffLatLng;
    private String pickupCity;
    private String pickupZip;
    private String dropoffCity;
    private String dropoffZip;
    private Calendar time;
    /**
     * The constructor leaves this at 0; it is set later, once the trip's length is known.
     */
    private double distance;

    public Reservation(ServiceType serviceType, LatLng pickupLatLng, LatLng dropoffLatLng, String pickupCity, String pickupZip, String dropoffCity,
            String dropoffZip, Calendar time) {
        this.serviceType = serviceType;
        this.pickupLatLng = pickupLatLng;
        this.dropoffLatLng = dropoffLatLng;
        this.pickupCity = pickupCity;
        this.pickupZip = pickupZip;
        this.dropoffCity = dropoffCity;
        this.dropoffZip = dropoffZip;
        this.time = time;
    }

    public ServiceType getServiceType() { return serviceType; }
    public LatLng getPickupLatLng() { return pickupLatLng; }
    public LatLng getDropoffLatLng() { return dropoffLatLng; }
    public String getPickupCity() { return pickupCity; }
    public String getPickupZip() { return pickupZip; }
    public String getDropoffCity() { return dropoffCity; }
    public String getDropoffZip() { return dropoffZip; }
    public Calendar getTime() { return time; }
    public void setDistance(double distance) { this.distance = distance; }
}
