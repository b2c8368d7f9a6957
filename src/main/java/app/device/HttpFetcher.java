/*
 * Performs a GET request and returns the response body as one string, reporting the outcome
 * through the mutable status argument. Callers must read status together with the return value,
 * because on some failures the returned string is an error message rather than a body.
 */
package app.device;

import android.content.Context;

import app.cities.RequestHeaders;
import ada.debug.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.commons.lang3.mutable.MutableInt;

public class HttpFetcher {

    /**
     * status ends as 1 for a non-empty body or when no network is reported (then null is
     * returned), 2 for a non-200 response (its reason phrase is returned), 3 for a timeout (null),
     * and 4 for other I/O errors (their message) or an empty body (null). Timeouts are in
     * milliseconds.
     */
    public static String fetchUrl(final Context context, int connectTimeout, int readTimeout, RequestHeaders.AppType appType, String urlString, MutableInt status) {
        String result = null;
        status.setValue(1);
        if (!NetworkUtils.isInternetEnabled(context)) {
            DebugLog.trace("QQQ: getData not inet");
        } else {
            HttpURLConnection urlConnection = null;
            StringBuilder sb;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(readTimeout);
                // Headers are added only when a context is given.
                if (context != null) {
                    RequestHeaders.setHeaders(context, urlConnection, appType);
                }
                urlConnection.connect();

                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    DebugLog.trace("QQQ: getData not 200");
                    status.setValue(2);
                    // Returning here still runs the finally block, so the connection is
                    // disconnected.
                    return urlConnection.getResponseMessage();
                }
                InputStream inputStream = urlConnection.getInputStream();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"));

                sb = new StringBuilder();

                String line;
                // readLine drops line terminators, so lines are joined without separators: a body
                // of "a\nb" becomes "ab".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is a subclass of IOException, so it must be caught first
                // to get status 3 instead of 4.
                DebugLog.trace("QQQ: getData e:" + e.getMessage());
                status.setValue(3);
                return null;
            } catch (IOException e) {
                DebugLog.trace("QQQ: getData e:" + e.getMessage());
                status.setValue(4);
                if (e != null) result = e.getLocalizedMessage();
                return result;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // An empty body is treated as a failure: status 4 and a null result.
            if (result != null && result.equalsIgnoreCase("")) {
                status.setValue(4);
                result = null;
            }
            if (result == null) {
                status.setValue(4);
            }
        }
        return result;
    }
}
