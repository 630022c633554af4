package com.dalribex.blurphotoeditor;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class AppController extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Loads secondary dex files on runtimes without native multidex support, before any
        // provider or other early code needs their classes.
        MultiDex.install(this);
    }
}
