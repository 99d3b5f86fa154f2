/*
 * Application subclass that starts crash reporting and sets up logging at DEBUG level without
 * console output. It also enables vector drawables from resources and publishes itself as a static
 * singleton.
 */
package com.zallador.eopapp;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import app.logging.Logger;
import app.logging.LoggerConfig;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class EopApplication extends MultiDexApplication {

    /**
     * Null until onCreate has run, which the platform does before any activity starts.
     */
    private static EopApplication instance;

    public static EopApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        initLogger();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        instance = this;
    }

    private void initLogger() {
        LoggerConfig loggerConfig = new LoggerConfig();
        loggerConfig.setLogToConsole(false);
        loggerConfig.setLevel(Logger.Level.DEBUG);

        Logger.init(loggerConfig);
    }

}
