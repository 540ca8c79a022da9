package com.zenlabex.android.kycasm.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import text.codec.StringDecoder;

import com.zenlabex.android.kycasm.Utils.Logger;

class CurrentLocation implements LocationListener {
    private static final long LOCATION_UPDATE_INTERVAL = 1000;
    private static final float LOCATION_UPDATE_DISTANCE = 1f;

    private Location mLocation;
    private LocationManager mLocationManager;

    public void init(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(StringDecoder.decode("", 'z', '\u0004'));
    }

    public boolean start(Context context) {
        PackageManager pm = context.getPackageManager();
        if (mLocationManager == null) {
            return true;
        }
        if (!pm.hasSystemFeature(StringDecoder.decode("", '\u00f3', '\u0003'))) {
            return false;
        }
        String permission = StringDecoder.decode("", '\u00e5', '\0');
        // Either of the two permissions is enough
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, StringDecoder.decode("", '1', '\u0004')) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        mLocation = mLocationManager.getLastKnownLocation(StringDecoder.decode("", '\u0002', '\u0005'));
        try {
            mLocationManager.requestLocationUpdates(StringDecoder.decode("", 'Q', '\u0002'), LOCATION_UPDATE_INTERVAL, LOCATION_UPDATE_DISTANCE, this);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return true;
    }

    public void stop(Context context) {
        if (mLocationManager == null) {
            return;
        }
        String permission = StringDecoder.decode("", '\u009b', '\b', '\u0002');
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, StringDecoder.decode("", '\u00b3', '\u0001')) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLocationManager.removeUpdates(this);
    }

    public Location getLocation() {
        return mLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
