package com.tencent.mtt.browser.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * One receiver for the system broadcasts the app follows (screen, network, battery, packages,
 * system dialogs), passed on to every observer added.
 */
public class AppBroadcastReceiver {
    private static AppBroadcastReceiver instance;

    private final ArrayList<AppBroadcastObserver> observers = new ArrayList<AppBroadcastObserver>();
    private boolean registered = false;

    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatch(intent);
        }
    };

    public static synchronized AppBroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new AppBroadcastReceiver();
        }
        return instance;
    }

    public BroadcastReceiver getSystemReceiver() {
        return systemReceiver;
    }

    public synchronized void register(Context context) {
        if (registered || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(systemReceiver, filter);
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        context.registerReceiver(systemReceiver, packages);
        registered = true;
    }

    public synchronized void unregister(Context context) {
        if (!registered || context == null) {
            return;
        }
        try {
            context.unregisterReceiver(systemReceiver);
        } catch (IllegalArgumentException e) {
            // already gone
        }
        registered = false;
    }

    public void addBroadcastObserver(AppBroadcastObserver observer) {
        synchronized (observers) {
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeBroadcastObserver(AppBroadcastObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    void dispatch(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        AppBroadcastObserver[] copy;
        synchronized (observers) {
            copy = observers.toArray(new AppBroadcastObserver[observers.size()]);
        }
        for (AppBroadcastObserver observer : copy) {
            observer.onBroadcastReceiver(intent);
        }
    }
}
