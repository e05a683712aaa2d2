/*
 * Sends a driver rating through RateDriverProcessor on a background task, using a subject from
 * string resources and a body formatted with the customer name, driver name, stars and feedback,
 * in that order.
 */
package com.ixtenia.limoanywherenew.logic;

import android.content.Context;

import com.ixtenia.bostoncitylimo.R;
import com.ixtenia.limoanywherenew.rest.RateDriverProcessor;

public class SendRateDriverMailTask extends CustomAsyncTask {
    private Context context;
    private String customerFullname;
    private String driverName;
    private String feedback;
    private int stars;
    private boolean success;
    
    public SendRateDriverMailTask(CustomAsyncTaskAssistant assistant, Context context, String customerFullname, String driverName, int stars, String feedback) {
        super(assistant);
        this.context = context;
        this.customerFullname = customerFullname;
        this.driverName = driverName;
        this.stars = stars;
        this.feedback = feedback;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        // The format string's placeholders must take these four values in this order.
        success = new RateDriverProcessor(context.getString(R.string.rate_driver_subject), String.format(context.getString(R.string.rate_driver_body), customerFullname, driverName, stars, feedback)).executeRequest();
        return super.doInBackground(params);
    }
    
    /**
     * Stays false until the background request has run and reported success.
     */
    public boolean isSuccess() {
        return success;
    }
}
