package com.tencent.mtt.external.circle.publisher.lbs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;

import java.util.Locale;

import qb.circle.LbsField;

/**
 * Picks the place of a post: the device's last known position (network or GPS), sent to the
 * publisher as "@circle_select_lbs" with an LbsField, or with no place when none is known or the
 * location permission is not granted.
 */
public class LbsSelector {
    public void open(Activity activity) {
        EventEmiter.getDefault().emit(new EventMessage("@circle_select_lbs", (Object) lastKnownPlace(activity)));
    }

    static LbsField lastKnownPlace(Context context) {
        if (context == null || context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(),
                Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) {
            return null;
        }
        LbsField field = new LbsField();
        field.latitude = best.getLatitude();
        field.longitude = best.getLongitude();
        field.name = String.format(Locale.US, "%.4f,%.4f", field.latitude, field.longitude);
        field.address = field.name;
        return field;
    }
}
