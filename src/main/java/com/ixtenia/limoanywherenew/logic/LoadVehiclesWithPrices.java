/*
 * Prices the vehicle list for one reservation, either from server rates fetched over SOAP or from
 * locally stored per-distance rules, and then moves priced vehicles ahead of unpriced ones. The
 * background step loads vehicles from the database. It then picks a pricing path from the
 * rule-pricing settings, the service type and whether the pickup lies within a radius of a
 * configured center. For rule pricing, it first gets a driving distance from a distance-matrix web
 * call and stores it on the reservation. It then filters the surcharges that apply at the
 * reservation time and loads the rules for that distance, all of which the pricing helpers read
 * from fields.
 */
package com.ixtenia.limoanywherenew.logic;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.ixtenia.limoanywherenew.db.DbManager;
import com.ixtenia.limoanywherenew.entities.BaseRateIncrease;
import com.ixtenia.limoanywherenew.entities.BaseRateIncrease.BaseRateInceaseType;
import com.ixtenia.limoanywherenew.entities.Rate;
import com.ixtenia.limoanywherenew.entities.Reservation;
import com.ixtenia.limoanywherenew.entities.Rule;
import com.ixtenia.limoanywherenew.entities.RuleVehiclePrice;
import com.ixtenia.limoanywherenew.entities.ServiceType;
import com.ixtenia.limoanywherenew.entities.Vehicle;
import com.ixtenia.limoanywherenew.preferences.PrefsManager;
import com.ixtenia.limoanywherenew.preferences.PrefsManager.PPMConfig;
import com.ixtenia.limoanywherenew.soap.SoapServices;
import com.ixtenia.limoanywherenew.util.Day;
import com.ixtenia.limoanywherenew.util.JsonUtil;
import com.ixtenia.limoanywherenew.util.Util;
import com.ixtenia.limoanywherenew.util.Util.DistanceUnit;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadVehiclesWithPrices extends CustomAsyncTask {
    private List<Vehicle> listVehicles;
    private List<Rule> listRules;
    private List<Rate> listRatesLA;
    private List<BaseRateIncrease> listExtraCharges;
    private Reservation reservation;
    private Context context;
    private boolean ppmEnabled = false;
    /**
     * Stays true unless rule pricing is enabled, so the server-rates-first behavior only matters
     * on the rule-pricing path.
     */
    private boolean checkLAfirst = true;
    /**
     * Loaded only on the rule-pricing path, just before any rule price is computed; insideScope
     * treats zero or less as no price allowed.
     */
    long maxAllowedPrice;
    /**
     * Negative means no distance is known yet; rule pricing refuses any distance of zero or less.
     */
    private double distance = -1;

    private static final String DISTANCE_MATRIX_URL = "%s/maps/api/distancematrix/json?origins=%s&destinations=%s";

    public LoadVehiclesWithPrices(CustomAsyncTaskAssistant assistant, Context context, Reservation reservation) {
        super(assistant);
        this.reservation = reservation;
        this.context = context;
        if (PPMConfig.isPpmEnabled(context)) {
            ppmEnabled = true;
            checkLAfirst = PPMConfig.isCheckLAFirstEnabled(context);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        listVehicles = DbManager.getInstance(context).getAllVehicles();
        // Cleared so that the server-rates-only paths have no rules, which makes any rule-pricing
        // attempt return without a price.
        listRules = null;
        if (!ppmEnabled || reservation.getServiceType() == ServiceType.HOURLY) {
            fillPricesFromLA(false);
        } else {
            maxAllowedPrice = PPMConfig.getMaxAllowedPrice(context);
            // Rule pricing needs a pickup point inside the configured radius; a missing pickup
            // falls back to server rates.
            if (reservation.getPickupLatLng() == null || !insideCenter(reservation.getPickupLatLng().latitude, reservation.getPickupLatLng().longitude)) {
                fillPricesFromLA(false);
            } else {

                // Can come back as -1 when the web call fails, in which case the rule pricing
                // below sets no prices.
                distance = calculateDistance();

                reservation.setDistance(distance);
                listExtraCharges = getExtraCharges();
                listRules = DbManager.getInstance(context).getRulesForDistance(distance, false);
                if (!checkLAfirst) {
                    fillPricesFromPPM();
                } else {
                    fillPricesFromLA(true);
                }
            }
        }
        // Runs on every path, so callers always get priced vehicles first.
        reorderVehicles();
        return super.doInBackground(params);
    }

    private void fillPricesFromLA(boolean checkPPM) {
        if (listVehicles == null || listVehicles.isEmpty()) {
            return;
        }
        listRatesLA = SoapServices.getRatesForCurrentReservationLoop(context, reservation, PPMConfig.getIgnoreLaPriceLessThan(context),
                PrefsManager.isGetRatesByCityAndZipEnabled(context),
                PrefsManager.isGetRatesByCityEnabled(context),
                PrefsManager.isGetRatesByZipEnabled(context));
        boolean gotPrice = false;
        // Each vehicle takes the first rate whose vehicle type code equals its code; vehicles with
        // no match keep their current rate.
        for (Vehicle vehicle : listVehicles) {
            if (listRatesLA != null && !listRatesLA.isEmpty()) {
                for (Rate rate : listRatesLA) {
                    if (vehicle.getCode().equals(rate.getVehTypeCode())) {
                        gotPrice = true;
                        vehicle.setRate(rate);
                        break;
                    }
                }
            }
        }

        // The rule-pricing fallback runs only when no vehicle at all matched a rate, not for each
        // unmatched vehicle.
        if (!gotPrice && checkPPM) {
            for (Vehicle vehicle : listVehicles) {
                fillPriceForVehicleFromPPM(vehicle);
            }

        }
    }

    private void fillPricesFromPPM() {
        if (listVehicles == null || listVehicles.isEmpty()) {
            return;
        }

        for (Vehicle vehicle : listVehicles) {
            fillPriceForVehicleFromPPM(vehicle);
        }
    }

    private boolean fillPriceForVehicleFromPPM(Vehicle vehicle) {
        if (listRules == null || listRules.isEmpty()) {
            return false;
        }

        // If no distance or HOURLY, no point going forward
        if (distance <= 0 || reservation.getServiceType() == ServiceType.HOURLY) {
            return false;
        }

        // Splits the trip into consecutive segments, one per rule, in list order, each ending at
        // that rule's max distance or at the trip end when the rule has no max. For example, with
        // 12 units and rules capped at 5, 10 and none, the segments are 5, 5 and 2. A rule with no
        // price for this vehicle is skipped, and the next priced rule covers its part. The
        // arithmetic expects rules ordered by ascending max distance.
        boolean firstRule = true;
        double totalPrice = 0;
        double distanceCalculated = 0;
        for (Rule rule : listRules) {

            // Stops once the whole trip is covered, so later rules add nothing.
            if (distanceCalculated == distance) {
                break;
            }

            double distanceForCalculating = distance;
            if (rule.getMaxDistance() > 0 && rule.getMaxDistance() < distance) {
                distanceForCalculating = rule.getMaxDistance();
            }
            distanceForCalculating -= distanceCalculated;
            RuleVehiclePrice price = DbManager.getInstance(context).getPriceForRuleAndVehicle(rule, vehicle);
            if (price != null) {
                totalPrice += calculatePriceForRuleVehicle(price, firstRule, distanceForCalculating);
                // Start price and minimum apply only to the first rule that actually had a price
                // for this vehicle.
                firstRule = false;
                distanceCalculated += distanceForCalculating;
            }
        }
        // If the priced segments don't add up to the full distance, no rule price is set.
        if (distanceCalculated != distance) {
            return false;
        }
        if (!(totalPrice > 0)) {
            return false;
        }

        totalPrice = calculateExtraCharges(totalPrice);
        // Surcharges apply before the cap. Either step can turn the price into -1, which is still
        // stored below.
        totalPrice = insideScope(totalPrice);

        vehicle.setPricePPM(totalPrice);

        return true;
    }

    /**
     * Makes a blocking HTTP call on the background thread to the maps base URL from preferences,
     * passing the pickup and dropoff as "lat,lng". Returns the shortest positive element distance,
     * in km or miles according to the km setting. It returns -1 when the top-level status is not
     * OK or nothing usable is found. Any exception, such as a missing dropoff point, is logged and
     * ends parsing with the shortest value found so far.
     */
    private double calculateDistance() {
        double distance = -1;
        try {
            AQuery aQuery = new AQuery(context);
            String origins = reservation.getPickupLatLng().latitude + "," + reservation.getPickupLatLng().longitude;
            String destinations = reservation.getDropoffLatLng().latitude + "," + reservation.getDropoffLatLng().longitude;
            String url = String.format(DISTANCE_MATRIX_URL, PrefsManager.getMapsUrl(context), origins, destinations);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class);
            aQuery.sync(cb);
            JSONObject json = cb.getResult();

            /*
        {     "destination_addresses" : [],
           "origin_addresses" : [],
           "rows" : [
              {
                 "elements" : [
                    {
                       "distance" : {
                          "text" : "3.3 km",
                          "value" : 3251.0
                       },
                       "duration" : {
                          "text" : "11 mins",
                          "value" : 671.0
                       },
                       "status" : "OK"
                    }
                 ]
              }
           ],
           "status" : "OK"
        }
     */
            if (!"OK".equals(JsonUtil.getString(json, "status"))) {
                return distance;
            }
            JSONArray rows = JsonUtil.getArray(json, "rows");
            for (int i = 0; i < rows.length(); i++) {
                JSONArray elements = JsonUtil.getArray(rows.getJSONObject(i), "elements");
                for (int j = 0; j < elements.length(); j++) {
                    if ("OK".equals(JsonUtil.getString(elements.getJSONObject(j), "status"))) {
                        try {
                            // The distance value is in meters. For example, 3251 becomes 3.251 km,
                            // or about 2.02 miles using 1609.344 meters per mile.
                            double distanceTemp = Double.parseDouble(JsonUtil.getString(JsonUtil.getObject(elements.getJSONObject(j), "distance"), "value"));
                            if (PPMConfig.isBasedOnKmEnabled(context)) {
                                distanceTemp = distanceTemp / 1000.0;
                            } else {
                                distanceTemp = distanceTemp / 1609.344;
                            }

                            if (distanceTemp > 0) {
                                if (distance <= 0 || distance > distanceTemp) {
                                    distance = distanceTemp;
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return distance;
    }

    /**
     * For example, 5 units at 2.0 per unit gives 10. As the first rule, a start price of 3 makes
     * it 13, and a minimum of 15 then lifts it to 15. Later segments use only the per-unit price.
     */
    private double calculatePriceForRuleVehicle(RuleVehiclePrice price, boolean includeStartAndMin, double distance) {
        double totalPrice = distance * price.getPricePerMileKm();

        if (includeStartAndMin) {
            if (price.getStartPrice() > 0) {
                totalPrice += price.getStartPrice();
            }
            if (totalPrice < price.getMinPrice()) {
                totalPrice = price.getMinPrice();
            }
        }

        return totalPrice;
    }

    public List<Vehicle> getListVehicles() {
        return listVehicles;
    }

    /**
     * Adds every surcharge left after filtering. Percentages are taken on the base price, not on
     * the running total: base 100 with +10% and +5 flat gives 115. A disabled holiday rate
     * anywhere in the list makes the result -1. A null list also gives -1, while a price of zero
     * or less is returned unchanged.
     */
    private double calculateExtraCharges(double price) {
        if (price <= 0) {
            return price;
        }
        double totalPrice = price;
        if (listExtraCharges == null) {
            return -1;
        }
        for (BaseRateIncrease baseRateIncrease : listExtraCharges) {
            if (baseRateIncrease.getType() == BaseRateInceaseType.HOLYDAYS_RATES && baseRateIncrease.isRateDisabled()) {
                totalPrice = -1;
                break;
            }
            if (baseRateIncrease.isPercentageIncrease()) {
                totalPrice += baseRateIncrease.getValue() * price / 100;
            } else {
                totalPrice += baseRateIncrease.getValue();
            }
        }
        return totalPrice;
    }

    /**
     * Parses the center coordinates from settings and compares the straight-line distance in miles
     * with the configured radius, whatever the km setting is. Unparsable settings make the point
     * count as outside.
     */
    private boolean insideCenter(double lat, double lng) {
        boolean inside = false;
        try {
            double latCenter = Double.valueOf(PPMConfig.getCenterLocationLat(context));
            double lngCenter = Double.valueOf(PPMConfig.getCenterLocationLng(context));

            double distanceToCenter = Util.calculateDistance(latCenter, lngCenter, lat, lng, DistanceUnit.MILE);

            inside = distanceToCenter <= PPMConfig.getRadiusForPPM(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inside;
    }

    private double insideScope(double price) {
        // The negated comparison also turns a NaN price into -1.
        if (maxAllowedPrice <= 0 || !(price <= maxAllowedPrice)) {
            return -1;
        }
        return price;
    }

    /**
     * Trims the database list in place to the surcharges that match the reservation's day and
     * time. Any type the switch does not handle keeps keep false and is dropped.
     */
    private List<BaseRateIncrease> getExtraCharges() {
        List<BaseRateIncrease> listExtraCharges = DbManager.getInstance(context).getAllBaseRateIncreases();
        if (listExtraCharges == null) {
            return null;
        }
        int reserveHour = reservation.getTime().get(Calendar.HOUR_OF_DAY);
        int reserveMinute = reservation.getTime().get(Calendar.MINUTE);
        Day day = Day.getDayFromCalendarID(reservation.getTime().get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < listExtraCharges.size(); i++) {
            BaseRateIncrease baseRateIncrease = listExtraCharges.get(i);
            boolean keep = false;
            switch (baseRateIncrease.getType()) {
            case AFTER_HOURS:
                keep = isWithInTheHours(baseRateIncrease.getFromHourMinute(), baseRateIncrease.getToHourMinute(), reserveHour, reserveMinute);
                break;
            case EARLY_MORNING:
                keep = isWithInTheHours(baseRateIncrease.getFromHourMinute(), baseRateIncrease.getToHourMinute(), reserveHour, reserveMinute);
                break;
            case RUSH_HOUR:
                if (baseRateIncrease.getDays() != null && baseRateIncrease.getDays().length > 0) {
                    for (Day d : baseRateIncrease.getDays()) {
                        if (d.getIndex() == day.getIndex()) {
                            keep = isWithInTheHours(baseRateIncrease.getFromHourMinute(), baseRateIncrease.getToHourMinute(), reserveHour, reserveMinute);
                            break;
                        }
                    }
                }
                break;
            case WEEKEND_RATES:
                if (day.isBetween(baseRateIncrease.getFromDay(), baseRateIncrease.getToDay())) {
                    keep = isWithInTheHours(baseRateIncrease.getFromHourMinute(), baseRateIncrease.getToHourMinute(), reserveHour, reserveMinute);
                }
                break;
            case HOLYDAYS_RATES:
                if (baseRateIncrease.hasDate(reservation.getTime())) {
                    keep = true;
                }
                break;
            }
            if (!keep) {
                listExtraCharges.remove(baseRateIncrease);
                // Removing shifts later items down one place, so the index steps back so that the
                // next element is not skipped.
                i--;
            }
        }

        return listExtraCharges;
    }

    /**
     * Both arrays are {hour, minute}, and both ends are inclusive. When the start hour is earlier,
     * the window lies within one day: with 09:30–17:15, 12:00 and 17:15 match but 09:15 does not.
     */
    private boolean isWithInTheHours(int[] fromHour, int[] toHour, int reqHours, int reqMinutes) {
        if (fromHour[0] < toHour[0]) {
            if ((fromHour[0] < reqHours && toHour[0] > reqHours) || (fromHour[0] == reqHours && fromHour[1] <= reqMinutes)
                    || (toHour[0] == reqHours && toHour[1] >= reqMinutes)) {
                return true;
            }

        } else {

            // With the same hour and start minute not after end minute, the window stays inside
            // that hour. Otherwise it wraps past midnight and matches at or after the start or at
            // or before the end: with 22:00–06:00, 23:10 and 03:00 match but 12:00 does not.
            if (fromHour[0] == toHour[0] && fromHour[1] <= toHour[1] ? fromHour[0] == reqHours && fromHour[1] <= reqMinutes && toHour[1] >= reqMinutes
                    : (fromHour[0] < reqHours || fromHour[0] == reqHours && fromHour[1] <= reqMinutes)
                    || (toHour[0] > reqHours || toHour[0] == reqHours && toHour[1] >= reqMinutes)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves vehicles whose getPrice() is positive ahead of the rest, keeping the relative order
     * within each group. At an unpriced slot i, the next priced vehicle is taken out, the unpriced
     * one is inserted at i+1, and slot i is overwritten with the priced one, so the size is
     * unchanged. For example, [A0, B0, C5] becomes [C5, A0, B0].
     */
    private void reorderVehicles() {
        int size = listVehicles.size();
        for (int i = 0; i < size; i++) {
            if (listVehicles.get(i).getPrice() > 0) {
                continue;
            }
            for (int j = i + 1; j < size; j++) {
                if (listVehicles.get(j).getPrice() > 0) {
                    Vehicle v = listVehicles.get(j);
                    listVehicles.remove(j);
                    listVehicles.add(i + 1, listVehicles.get(i));
                    listVehicles.set(i, v);
                    // Steps back so that slot i, which now holds a priced vehicle, is checked
                    // again and skipped before moving on.
                    i--;
                    break;
                }
            }
        }
    }
}
