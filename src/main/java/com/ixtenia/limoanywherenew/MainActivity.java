package com.ixtenia.limoanywherenew;

import android.app.Activity;
import android.content.Intent;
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
        Intent in = getIntent();
        if (in.hasExtra("stars")) {
            task = new SendRateDriverMailTask(this, this, in.getStringExtra("customer"), in.getStringExtra("driver"), Integer.parseInt(in.getStringExtra("stars")),
                    in.getStringExtra("feedback"));
        } else {
            Calendar time = Calendar.getInstance();
            time.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(in.getStringExtra("time"), new ParsePosition(0)));
            task = new LoadVehiclesWithPrices(this, this, new Reservation(ServiceType.valueOf(in.getStringExtra("service_type")), latLng(in.getStringExtra("pickup")),
                    latLng(in.getStringExtra("dropoff")), in.getStringExtra("pickup_city"), in.getStringExtra("pickup_zip"), in.getStringExtra("dropoff_city"),
                    in.getStringExtra("dropoff_zip"), time));
        }
        task.execute();
    }

    private static LatLng latLng(String value) {
        return value == null ? null : new LatLng(Double.parseDouble(value.split(",")[0]), Double.parseDouble(value.split(",")[1]));
    }

    @Override
    public void onTaskFinished(CustomAsyncTask task) {
        if (task instanceof SendRateDriverMailTask) {
            textView.setText(((SendRateDriverMailTask) task).isSuccess() ? R.string.rate_driver_sent : R.string.rate_driver_failed);
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Vehicle vehicle : ((LoadVehiclesWithPrices) task).getListVehicles()) {
            text.append(vehicle.getCode() + " " + vehicle.getPrice() + "\n");
        }
        textView.setText(text);
    }
}
