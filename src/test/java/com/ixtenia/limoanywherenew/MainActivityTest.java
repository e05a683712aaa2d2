/*
 * End-to-end checks of pricing and rating through Launcher. Inputs are built by joining property
 * strings, and Properties keeps the last value of a key, so a suffix overrides an earlier setting,
 * as CENTER plus center_location_lat=41.8 does. The trip runs on a Friday at 08:30 from Boston to
 * Cambridge with three vehicles. run reduces the screen to one line of two-decimal prices.
 */
package com.ixtenia.limoanywherenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * There are no pickup or dropoff coordinates here; only the PPM inputs add them.
     */
    private static final String TRIP = "extra.service_type=POINT_TO_POINT\nextra.pickup_city=Boston\nextra.pickup_zip=02108\nextra.dropoff_city=Cambridge\n"
            + "extra.dropoff_zip=02139\nextra.time=2026-12-18 08:30\nsql.1=INSERT INTO vehicle VALUES ('SEDAN'),('LIMO'),('SUV')\n";
    /**
     * LIMO reads 0 and is listed after the priced vehicles, although it was inserted before SUV.
     */
    private static final String LA = "SEDAN 85.50 SUV 120.00 LIMO 0.00";
    /** 11.12 km, rules of 5 km and the rest: SEDAN 10 + 5 * 2 + 6.12 = 26.12, SUV max(5 * 2, 30) + 6.12. */
    private static final String PPM = TRIP + "pref.ppm_enabled=true\npref.check_la_first_enabled=false\npref.based_on_km_enabled=true\n"
            + "pref.max_allowed_price=500\npref.radius_for_ppm=10\nextra.pickup=42.0,-71.0\nextra.dropoff=42.1,-71.0\nsql.2=INSERT INTO rule VALUES (2,0),(1,5)\n"
            + "sql.3=INSERT INTO rule_vehicle_price VALUES (1,'SEDAN',10,2,0),(2,'SEDAN',0,1,0),(1,'SUV',0,2,30),(2,'SUV',5,1,100)\n";
    /**
     * The center sits on the pickup point, well inside the 10 km radius.
     */
    private static final String CENTER = PPM + "pref.center_location_lat=42.0\npref.center_location_lng=-71.0\n";
    /**
     * A 10 percent rush-hour row for Mondays and Fridays, 07:00 to 09:00, which the trip meets:
     * 26.12 * 1.1 = 28.73 and 36.12 * 1.1 = 39.73. It ends without a newline so that tests can
     * append more VALUES tuples.
     */
    private static final String CHARGES = CENTER + "sql.4=INSERT INTO base_rate_increase VALUES ('RUSH_HOUR',10,1,0,'07:00','09:00','MONDAY,FRIDAY',NULL,NULL,NULL)";

    @Test
    public void soapRatesPriceVehiclesAndPricedOnesComeFirst() throws Exception {
        assertEquals(LA, run(TRIP));
    }

    @Test
    public void soapLookupsFallBackInOrderSkipSwitchedOffOnesAndDropLowRates() throws Exception {
        String quincy = TRIP + "extra.dropoff_city=Quincy\nextra.dropoff_zip=02169\n";
        // City and zip together find nothing for Quincy, so the city lookup answers with SEDAN at
        // 70. Turning that lookup off leaves the zip lookup, which finds nothing.
        assertEquals("SEDAN 70.00 LIMO 0.00 SUV 0.00", run(quincy));
        assertEquals("SEDAN 0.00 LIMO 0.00 SUV 0.00", run(quincy + "pref.get_rates_by_city_enabled=false"));
        // A floor of 100 drops SEDAN's 85.50, leaving only SUV priced.
        assertEquals("SUV 120.00 SEDAN 0.00 LIMO 0.00", run(TRIP + "pref.ignore_la_price_less_than=100"));
    }

    @Test
    public void rulesPriceTheTripWithExtraCharges() throws Exception {
        assertEquals("SEDAN 28.73 SUV 39.73 LIMO 0.00", run(CHARGES));
        // Kept by time window, weekday range and holiday date.
        assertEquals("SEDAN 40.73 SUV 51.73 LIMO 0.00", run(CHARGES + ",('RUSH_HOUR',50,0,0,'07:00','09:00','TUESDAY',NULL,NULL,NULL),"
                + "('AFTER_HOURS',50,0,0,'10:00','10:45',NULL,NULL,NULL,NULL),('WEEKEND_RATES',5,0,0,'22:30','08:45',NULL,'SATURDAY','FRIDAY',NULL),"
                + "('HOLYDAYS_RATES',7,0,0,NULL,NULL,NULL,NULL,NULL,'2026-12-25,2026-12-18'),"
                + "('HOLYDAYS_RATES',50,0,1,NULL,NULL,NULL,NULL,NULL,'2026-12-25')"));
    }

    @Test
    public void priceOverTheMaximumOrADisabledHolidayLeavesVehiclesUnpriced() throws Exception {
        // SUV's 36.12 is over the maximum of 30, so it reads -1; SEDAN's 26.12 stays.
        assertEquals("SEDAN 26.12 LIMO 0.00 SUV -1.00", run(CENTER + "pref.max_allowed_price=30"));
        // The replace inserts a disabled holiday on the trip's date before the rush-hour row, and
        // every vehicle with rule prices reads -1.
        assertEquals("SEDAN -1.00 LIMO 0.00 SUV -1.00", run(CHARGES.replace("('R", "('HOLYDAYS_RATES',0,0,1,NULL,NULL,NULL,NULL,NULL,'2026-12-18'),('R")));
    }

    @Test
    public void soapRatesWinWhenHourlyOutsideTheCenterOrCheckedFirst() throws Exception {
        // Hourly trips take the SOAP rates.
        assertEquals(LA, run(CENTER + "extra.service_type=HOURLY"));
        // A center at 41.8 puts the pickup about 22 km away, outside the 10 km radius.
        assertEquals(LA, run(CENTER + "pref.center_location_lat=41.8"));
        // Without a center location, the SOAP rates are used.
        assertEquals(LA, run(PPM));
        // Checking SOAP first finds rates for this trip, so those rates win.
        assertEquals(LA, run(CENTER + "pref.check_la_first_enabled=true"));
        // An unknown city and zip return no SOAP rates, so the rules price the trip, and the
        // now-priced SUV moves ahead of LIMO.
        assertEquals("SEDAN 26.12 SUV 36.12 LIMO 0.00", run(CENTER + "pref.check_la_first_enabled=true\nextra.dropoff_city=X\nextra.dropoff_zip=0"));
    }

    @Test
    public void ratingReachesTheMailServiceAndTheScreenSaysSent() throws Exception {
        // The stub server runs in this JVM and prints each mail to System.out, so swapping the
        // stream captures it. Launcher.run is called directly because run would try to read
        // "sent." as a price.
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        assertEquals("Your rating was sent.", Launcher.run("extra.customer=Customer One\nextra.driver=Driver Two\nextra.stars=4\nextra.feedback=Smooth ride"));
        System.setOut(out);
        assertTrue(mail.toString().contains("Mail: Driver rating\nCustomer: Customer One\nDriver: Driver Two\nStars: 4\nFeedback: Smooth ride"));
    }

    private static String run(String input) throws Exception {
        // \S+$ in MULTILINE mode takes the last token of each line, so "SUV 120.0" becomes "SUV
        // 120.00". The lines are then joined with spaces.
        Matcher price = Pattern.compile("\\S+$", Pattern.MULTILINE).matcher(Launcher.run(input));
        return price.replaceAll(m -> String.format(Locale.US, "%.2f", Double.parseDouble(m.group()))).trim().replace("\n", " ");
    }
}
