/*
 * Reports two user agent strings, the JVM's http.agent property and the WebView default, and picks
 * one of three ways to get the latter by API level and failure.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewInfo {

    public static JSONObject collect(Context context) throws JSONException {

        final JSONObject result = new JSONObject();
        result.put("systemUserAgent", System.getProperty("http.agent"));
        result.put("webviewUserAgent", userAgent(context));
        return result;
    }

    private static String userAgent(Context context) {

        String ua;
        // From API 17 the public static getter is used, and the nested class keeps that call apart
        // under its TargetApi marker.
        if (Build.VERSION.SDK_INT >= 17) {
            ua = WebSettingsUserAgent.defaultUserAgent(context);
        } else {
            try {
                // Before API 17 the hidden constructor is made accessible and called with no
                // WebView, with access reset in finally; any exception falls back to building a
                // real WebView and reading its settings.
                Constructor<WebSettings> ctor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                ctor.setAccessible(true);
                try {
                    final WebSettings settings = ctor.newInstance(context, null);
                    ua = settings.getUserAgentString();
                } finally {
                    ctor.setAccessible(false);
                }
            } catch(Exception ignored) {
                WebView view = new WebView(context);
                ua = view.getSettings().getUserAgentString();
            }
        }
        return ua;
    }

    @TargetApi(17)
    static class WebSettingsUserAgent {

        static String defaultUserAgent(Context context) {

            return WebSettings.getDefaultUserAgent(context);
        }
    }

}
