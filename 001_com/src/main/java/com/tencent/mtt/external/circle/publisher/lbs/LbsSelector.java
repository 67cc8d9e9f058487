package com.tencent.mtt.external.circle.publisher.lbs;

import android.app.Activity;
import android.location.Location;
import android.webkit.ValueCallback;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.mtt.base.geolocation.GeolocationManager;

import java.util.Locale;

import qb.circle.LbsField;

/**
 * Picks the place of a post: the device's last known position (network or GPS), sent to the
 * publisher as "@circle_select_lbs" with an LbsField, or with no place when none is known or the
 * location permission is not granted.
 */
public class LbsSelector {
    public void open(Activity activity) {
        GeolocationManager.getInstance().requestLocation(new ValueCallback<Location>() {
            @Override
            public void onReceiveValue(Location best) {
                EventEmiter.getDefault().emit(new EventMessage("@circle_select_lbs", (Object) toPlace(best)));
            }
        });
    }

    static LbsField toPlace(Location best) {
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
