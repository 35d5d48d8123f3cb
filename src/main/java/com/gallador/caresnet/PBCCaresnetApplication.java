/*
 * Keeps the running Application in a static field set in onCreate, so getInstance returns null
 * before then. It also builds date formatters from a string resource and creates the Firebase
 * Analytics handle on first request.
 */
package com.gallador.caresnet;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;

public class PBCCaresnetApplication extends Application {
    private static Application instance;
    private FirebaseAnalytics analytics;

    public static Application getInstance() {
        return instance;
    }

    public static SimpleDateFormat createDateFormat(Context context) {
        return new SimpleDateFormat(context.getString(R.string.date_format_default));
    }

    /**
     * Synchronized so that concurrent first calls create and keep a single analytics instance.
     */
    public synchronized FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        return analytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }
}
