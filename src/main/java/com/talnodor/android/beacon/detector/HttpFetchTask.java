/*
 * Performs an HTTP GET on a background thread using AsyncTask, sending the Authorization header
 * built by BeaconsRestClient. It returns the response body only on status 200. Any other status,
 * or any exception, is logged and yields an empty string, so callers cannot tell a failure from an
 * empty body. onPostExecute passes the result to deliverResult, which subclasses may override.
 */
package com.talnodor.android.beacon.detector;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpFetchTask extends AsyncTask<String, Void, String> {

    protected String fetch(String... urls) {
        InputStream is = null;
        String body = "";

        try {
            String basicAuth = BeaconsRestClient.buildAuthHeader();
            // Only the first URL is used. With no URLs, the resulting exception is caught and ""
            // is returned.
            URL url = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Authorization", basicAuth);
            connection.connect();

            int statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                is = new BufferedInputStream(connection.getInputStream());
                body = readStream(is);

            } else {
                Log.i("BIS_CALLER", "STATUS_CODE is " + statusCode);
            }
        } catch (Exception e) {
            Log.e("BIS_CALLER", "ERROR: " + e.getMessage());
        } finally {
            // The stream exists only after a 200 response, so it needs closing only in that case.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("BIS_CALLER", "ERROR: " + e.getMessage());
                }
            }
        }
        return body;

    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... urls) {
        return fetch(urls);
    }


    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    private String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;

        // readLine drops line terminators, so the body "a\nb" comes back as "ab".
        while ((line = reader.readLine()) != null)
            builder.append(line);

        return builder.toString();

    }
}
