package com.tencent.mtt.base.geolocation;

import com.tencent.common.lifecycle.ShutdownListener;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.webkit.ValueCallback;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.cell.CellWifiScanner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The device's location as the browser uses it: cells ("mcc,mnc,lac,cid;..."), nearby Wi-Fi
 * (BSSIDs as numbers) and the last known location. Listeners hear when a push says the
 * location data changed.
 */
public class GeolocationManager implements ShutdownListener {
    /** Told the country code (MCC) when the location data changes. */
    public interface LbsChangeListener {
        void onPushLbsChange(int mcc);
    }

    private static GeolocationManager sInstance;
    private final HashMap<String, LbsChangeListener> listeners = new HashMap<String, LbsChangeListener>();

    public static synchronized GeolocationManager getInstance() {
        if (sInstance == null) {
            sInstance = new GeolocationManager();
        }
        return sInstance;
    }

    private static Context ctx() {
        return ContextHolder.getAppContext();
    }

    private static boolean granted(String permission) {
        Context c = ctx();
        return c != null && c.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void addListener(String key, LbsChangeListener listener) {
        listeners.put(key, listener);
    }

    public synchronized void removeListener(String key) {
        listeners.remove(key);
    }

    /** At shutdown the listeners are dropped. */
    @Override
    public synchronized void onShutdown() {
        listeners.clear();
    }

    /** A push about location data: listeners hear the current MCC. */
    public void onPushData(byte[] data) {
        int mcc = currentMcc();
        ArrayList<LbsChangeListener> list;
        synchronized (this) {
            list = new ArrayList<LbsChangeListener>(listeners.values());
        }
        for (LbsChangeListener l : list) {
            l.onPushLbsChange(mcc);
        }
    }

    private static int currentMcc() {
        try {
            TelephonyManager tm = (TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm != null ? tm.getNetworkOperator() : null;
            return op != null && op.length() >= 3 ? Integer.parseInt(op.substring(0, 3)) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The cells around as "mcc,mnc,lac,cid" joined by ";", or "" without permission. */
    public String getCellInfo(boolean withNeighbours, boolean refresh) {
        if (!granted(Manifest.permission.ACCESS_COARSE_LOCATION) && !granted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return "";
        }
        String cells = CellWifiScanner.getLbsCellString(true, withNeighbours);
        return cells != null ? cells : "";
    }

    public String getNetLocation(boolean withNeighbours, boolean refresh) {
        return getCellInfo(withNeighbours, refresh);
    }

    /** The BSSIDs of the Wi-Fi around, as numbers. */
    public ArrayList<Long> getWifiMacs() {
        return CellWifiScanner.getWifiSsidList();
    }

    public ArrayList<Long> getWifiMacList() {
        return getWifiMacs();
    }

    /** As below, but a missing location goes to onFail (with the reason under "error"). */
    public void requestLocation(final ValueCallback<Location> onLocation, final ValueCallback<Bundle> onFail) {
        requestLocation(new ValueCallback<Location>() {
            public void onReceiveValue(Location value) {
                if (value != null) {
                    if (onLocation != null) {
                        onLocation.onReceiveValue(value);
                    }
                } else if (onFail != null) {
                    Bundle reason = new Bundle();
                    reason.putString("error", "no location");
                    onFail.onReceiveValue(reason);
                }
            }
        });
    }

    /** The last known location (network, else GPS); null when there is none or no permission. */
    public void requestLocation(ValueCallback<Location> callback) {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE);
            if (lm != null && (granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                best = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (best == null) {
                    best = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        } catch (Exception e) {
            best = null;
        }
        if (callback != null) {
            callback.onReceiveValue(best);
        }
    }
}
