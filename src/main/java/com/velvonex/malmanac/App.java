package com.velvonex.malmanac;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps its context so that screens can show toasts through App.getContext().
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
