/*
 * Sends one rating mail as a form-encoded POST of subject and body to a fixed endpoint. The
 * outcome comes back as a boolean, and no exception reaches the caller.
 */
package com.ixtenia.limoanywherenew.rest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RateDriverProcessor {
    private static final String URL = "http://localhost:8089/rate-driver";
    private String subject;
    private String body;

    public RateDriverProcessor(String subject, String body) {
        this.subject = subject;
        this.body = body;
    }

    /** Sends subject and body as a form POST; true when the mail service answers 200. */
    public boolean executeRequest() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(URL).openConnection();
            // Enabling output turns the request into a POST; the form goes out when it is written
            // to getOutputStream.
            connection.setDoOutput(true);
            // URLEncoder writes spaces as '+', so "Smooth ride" goes out as "Smooth+ride", which
            // form decoders read back as a space.
            String form = "subject=" + URLEncoder.encode(subject, "UTF-8") + "&body=" + URLEncoder.encode(body, "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // Any other code, even 201 or 204, counts as a failure.
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
