/*
 * Owns the SQLite database of pricing data and reads it back as entities: vehicle codes, distance
 * rules, each rule's prices per vehicle, and base-rate increases. One shared instance serves the
 * whole app. Each query opens a cursor on the readable database, maps every row, and closes the
 * cursor before returning. The class never writes rows itself; callers such as the test launcher
 * insert them through the writable database. Opening that database for the first time runs
 * onCreate, which builds the tables.
 */
package com.ixtenia.limoanywherenew.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtenia.limoanywherenew.entities.BaseRateIncrease;
import com.ixtenia.limoanywherenew.entities.BaseRateIncrease.BaseRateInceaseType;
import com.ixtenia.limoanywherenew.entities.Rule;
import com.ixtenia.limoanywherenew.entities.RuleVehiclePrice;
import com.ixtenia.limoanywherenew.entities.Vehicle;
import com.ixtenia.limoanywherenew.util.Day;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbManager extends SQLiteOpenHelper {
    private static DbManager instance;

    /**
     * Synchronized so that two threads can't each create a helper. Using the application context
     * keeps the instance from holding an Activity alive.
     */
    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context.getApplicationContext());
        }
        return instance;
    }

    private DbManager(Context context) {
        // onCreate runs only when "limo.db" does not exist yet; the schema version is 1.
        super(context, "limo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE vehicle (code TEXT)");
        db.execSQL("CREATE TABLE rule (id INTEGER PRIMARY KEY, max_distance REAL)");
        db.execSQL("CREATE TABLE rule_vehicle_price (rule_id INTEGER, vehicle_code TEXT, start_price REAL, price_per_mile_km REAL, min_price REAL)");
        // Times are 'HH:mm', days 'MONDAY,FRIDAY', dates 'yyyy-MM-dd,...'.
        db.execSQL("CREATE TABLE base_rate_increase (type TEXT, value REAL, percentage INTEGER, rate_disabled INTEGER, from_time TEXT, to_time TEXT,"
                + " days TEXT, from_day TEXT, to_day TEXT, dates TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Vehicle> getAllVehicles() {
        List<Vehicle> list = new ArrayList<Vehicle>();
        Cursor c = getReadableDatabase().rawQuery("SELECT code FROM vehicle", null);
        while (c.moveToNext()) {
            list.add(new Vehicle(c.getString(0)));
        }
        c.close();
        return list;
    }

    /** Rules by max distance, 0 (the rest) last; unless all, up to the first reaching the distance. */
    public List<Rule> getRulesForDistance(double distance, boolean all) {
        List<Rule> list = new ArrayList<Rule>();
        // The expression max_distance = 0 sorts as 0 for banded rules and as 1 for the catch-all.
        // So rules (2,0),(1,5) come back as 5, then 0.
        Cursor c = getReadableDatabase().rawQuery("SELECT id, max_distance FROM rule ORDER BY max_distance = 0, max_distance", null);
        while (c.moveToNext()) {
            list.add(new Rule(c.getLong(0), c.getDouble(1)));
            // With rules 5 and 0, a 3-unit trip stops after the 5 band, while an 11.12 trip needs
            // both. With no 0 rule and no band long enough, every rule is returned.
            if (!all && (c.getDouble(1) == 0 || c.getDouble(1) >= distance)) {
                break;
            }
        }
        c.close();
        return list;
    }

    public RuleVehiclePrice getPriceForRuleAndVehicle(Rule rule, Vehicle vehicle) {
        Cursor c = getReadableDatabase().rawQuery("SELECT start_price, price_per_mile_km, min_price FROM rule_vehicle_price WHERE rule_id = ? AND vehicle_code = ?",
                new String[] { String.valueOf(rule.getId()), vehicle.getCode() });
        // Null when the vehicle has no row for the rule. If there are several rows, only the first
        // is used.
        RuleVehiclePrice price = c.moveToFirst() ? new RuleVehiclePrice(c.getDouble(0), c.getDouble(1), c.getDouble(2)) : null;
        c.close();
        return price;
    }

    public List<BaseRateIncrease> getAllBaseRateIncreases() {
        List<BaseRateIncrease> list = new ArrayList<BaseRateIncrease>();
        // SELECT * ties the indexes below to the column order in CREATE TABLE: 0 type, 1 value, 2
        // percentage, 3 rate_disabled, 4 and 5 the times, 6 days, 7 and 8 the day range, 9 dates.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM base_rate_increase", null);
        while (c.moveToNext()) {
            // Day names must match the constants exactly, so "MONDAY, FRIDAY" with a space throws
            // IllegalArgumentException.
            Day[] days = c.isNull(6) ? null : Arrays.stream(c.getString(6).split(",")).map(Day::valueOf).toArray(Day[]::new);
            list.add(new BaseRateIncrease(BaseRateInceaseType.valueOf(c.getString(0)), c.getDouble(1), c.getInt(2) != 0, c.getInt(3) != 0, hourMinute(c.getString(4)),
                    hourMinute(c.getString(5)), days, c.isNull(7) ? null : Day.valueOf(c.getString(7)), c.isNull(8) ? null : Day.valueOf(c.getString(8)),
                    Arrays.asList(c.isNull(9) ? new String[0] : c.getString(9).split(","))));
        }
        c.close();
        return list;
    }

    private static int[] hourMinute(String time) {
        // Needs two-digit hours: "07:00" gives {7, 0}, while "7:00" fails on the hour text "7:".
        return time == null ? null : new int[] { Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3)) };
    }
}
