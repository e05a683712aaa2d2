/*
 * A distance band from the rule table. Its id keys the vehicle prices, and DbManager returns bands
 * shortest first with the 0 band last.
 */
package com.ixtenia.limoanywherenew.entities;

public class Rule {
    private long id;
    /** 0 covers the rest of the trip. */
    private double maxDistance;

    public Rule(long id, double maxDistance) {
        this.id = id;
        this.maxDistance = maxDistance;
    }

    public long getId() { return id; }
    public double getMaxDistance() { return maxDistance; }
}
