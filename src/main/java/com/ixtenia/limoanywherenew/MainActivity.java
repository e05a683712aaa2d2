/*
 * Reads its input from string extras of the launching Intent and starts one background task. With
 * a "stars" extra the task sends a driver rating. Otherwise MainActivity builds a Reservation and
 * the task prices the vehicles. When the task ends, onTaskFinished runs on the UI thread and
 * writes into the only view: a sent or failed message, or one "code price" line per vehicle. The
 * task and textView fields have package access, so the test launcher can wait on the task and read
 * the text.
 */
package com.ixtenia.limoanywherenew;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ixtenia.bostoncitylimo.R;
import com.ixtenia.limoanywherenew.entities.Reservation;
import com.ixtenia.limoanywherenew.entities.ServiceType;
import com.ixtenia.limoanywherenew.entities.Vehicle;
import com.ixtenia.limoanywherenew.logic.CustomAsyncTask;
import com.ixtenia.limoanywherenew.logic.CustomAsyncTaskAssistant;
import com.ixtenia.limoanywherenew.logic.LoadVehiclesWithPrices;
import com.ixtenia.limoanywherenew.logic.SendRateDriverMailTask;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Sends a driver rating when the Intent has extra "stars", else prices the vehicles. */
public class MainActivity extends Activity implements CustomAsyncTaskAssistant {
    CustomAsyncTask task;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        setContentView(textView);
        if (getIntent().hasExtra("stars")) {
            task = new SendRateDriverMailTask(this, this, extra("customer"), extra("driver"), Integer.parseInt(extra("stars")), extra("feedback"));
        } else {
            Calendar time = Calendar.getInstance();
            // This parse overload returns null instead of throwing the checked ParseException, so
            // no try block is needed. The pattern expects 24-hour times such as 08:30.
            time.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(extra("time"), new ParsePosition(0)));
            task = new LoadVehiclesWithPrices(this, this, new Reservation(ServiceType.valueOf(extra("service_type")), latLng(extra("pickup")),
                    latLng(extra("dropoff")), extra("pickup_city"), extra("pickup_zip"), extra("dropoff_city"), extra("dropoff_zip"), time));
        }
        task.execute();
    }

    private String extra(String name) {
        return getIntent().getStringExtra(name);
    }

    private static LatLng latLng(String value) {
        // Parses "lat,lng": "42.0,-71.0" gives LatLng(42.0, -71.0). A missing extra gives null,
        // and text without a comma throws ArrayIndexOutOfBoundsException.
        return value == null ? null : new LatLng(Double.parseDouble(value.split(",")[0]), Double.parseDouble(value.split(",")[1]));
    }

    @Override
    public void onTaskFinished(CustomAsyncTask task) {
        if (task instanceof SendRateDriverMailTask) {
            // Any task that is not a rating task is cast to LoadVehiclesWithPrices, the only other
            // kind that onCreate starts.
            textView.setText(((SendRateDriverMailTask) task).isSuccess() ? R.string.rate_driver_sent : R.string.rate_driver_failed);
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Vehicle vehicle : ((LoadVehiclesWithPrices) task).getListVehicles()) {
            // The price is appended as a plain double, so 85.5 prints as "85.5", not "85.50".
            text.append(vehicle.getCode() + " " + vehicle.getPrice() + "\n");
        }
        textView.setText(text);
    }
}
