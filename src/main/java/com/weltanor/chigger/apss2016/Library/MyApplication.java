package com.weltanor.chigger.apss2016.Library;

import android.app.Application;

/**
 * The application object. justStarted keeps every screen syncing on resume until the first sync has
 * registered the device (UpdateActivity clears it once a user id exists).
 */
public class MyApplication extends Application {
    public boolean justStarted = true;
}
