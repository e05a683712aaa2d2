/*
 * Fetches vehicle rates for a reservation from the SOAP service. field builds escaped city and zip
 * elements. getRates posts them inside a GetRates envelope and pulls each Rate out of the reply
 * with a regex. The loop method tries up to three field sets in order. AQuery's sync call blocks,
 * so these methods must run off the UI thread. Every failure ends in an empty or partial list,
 * never an exception.
 */
package com.ixtenia.limoanywherenew.soap;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.ixtenia.limoanywherenew.entities.Rate;
import com.ixtenia.limoanywherenew.entities.Reservation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

public class SoapServices {
    private static final String URL = "http://localhost:8089/soap";

    /** The first enabled lookup's rates of at least ignoreLessThan: by city and zip, by city, by zip. */
    public static List<Rate> getRatesForCurrentReservationLoop(Context context, Reservation reservation, double ignoreLessThan, boolean byCityAndZip,
            boolean byCity, boolean byZip) {
        List<Rate> rates = new ArrayList<Rate>();
        boolean[] enabled = { byCityAndZip, byCity, byZip };
        // Index 0 sends cities and zips, 1 only cities, 2 only zips. The first non-empty answer
        // wins, so if city and zip together find nothing, cities alone are tried next.
        for (int i = 0; i < enabled.length && rates.isEmpty(); i++) {
            if (enabled[i]) {
                String cities = i == 2 ? "" : field("PickupCity", reservation.getPickupCity()) + field("DropoffCity", reservation.getDropoffCity());
                String zips = i == 1 ? "" : field("PickupZip", reservation.getPickupZip()) + field("DropoffZip", reservation.getDropoffZip());
                // When every field is null there is nothing to ask for, so no request is sent and
                // the list stays empty.
                rates = (cities + zips).isEmpty() ? rates : getRates(context, cities + zips, ignoreLessThan);
            }
        }
        return rates;
    }

    private static List<Rate> getRates(Context context, String fields, double ignoreLessThan) {
        List<Rate> rates = new ArrayList<Rate>();
        try {
            AjaxCallback<String> cb = new AjaxCallback<String>();
            cb.url(URL).type(String.class).method(AQuery.METHOD_POST).header("Content-Type", "text/xml; charset=utf-8");
            cb.param(AQuery.POST_ENTITY, new StringEntity("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetRates>" + fields + "</GetRates></soap:Body></soap:Envelope>", "UTF-8"));
            new AQuery(context).sync(cb);
            // Whitespace between tags is removed first, so an indented reply still matches. The
            // pattern needs the elements in exactly this order, without prefixes or attributes.
            Matcher rate = Pattern.compile("<Rate><VehTypeCode>(.*?)</VehTypeCode><Total>(.*?)</Total></Rate>").matcher(cb.getResult().replaceAll(">\\s+<", "><"));
            while (rate.find()) {
                // With a floor of 100, totals of 85.50 and 120.00 keep only 120.00.
                if (Double.parseDouble(rate.group(2)) >= ignoreLessThan) {
                    rates.add(new Rate(rate.group(1), Double.parseDouble(rate.group(2))));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rates;
    }

    private static String field(String name, String value) {
        // htmlEncode escapes characters such as & and <, so a city name cannot break the XML. A
        // null value leaves the element out.
        return value == null ? "" : "<" + name + ">" + TextUtils.htmlEncode(value) + "</" + name + ">";
    }
}
