package com.dalribex.blurphotoeditor;

import android.app.Application;

import androidx.multidex.MultiDex;

public class AppController extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Loads secondary dex files on runtimes without native multidex support.
        MultiDex.install(this);
    }
}
