package com.dalradex.alipush;

import android.app.Application;

import com.dalradex.cnetinventory.GlobalVar;

/**
 * The application: makes itself reachable through {@link GlobalVar#applicationContext}.
 */
public class YtApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalVar.applicationContext = this;
    }

    /** Closes every screen and ends the process (after the account is unregistered). */
    public void shutdownAppProcess() {
        ActivityCollector.finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
