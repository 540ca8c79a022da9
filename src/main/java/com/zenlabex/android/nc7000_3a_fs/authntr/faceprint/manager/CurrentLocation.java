/*
 * Tracks the most recent GPS location. init obtains the LocationManager, and start seeds mLocation
 * with the last known GPS fix and registers this object for updates. onLocationChanged replaces
 * the stored fix, and stop unregisters. Calls must go init, then start, then stop, and getLocation
 * returns null until a fix has been seen.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.zenlabex.android.nc7000_3a_fs.common.Logger;

class CurrentLocation implements LocationListener {

    // 位置情報更新間隔(msec)
    private static final long LOCATION_UPDATE_INTERVAL = 1000;
    // 位置情報更新距離(m)
    private static final float LOCATION_UPDATE_DISTANCE = 1;

    /**
     * Stays null until init runs; start and stop skip all work while it is null.
     */
    private LocationManager mLocationManager = null;
    /**
     * Written by start and by the update callback, and read by getLocation.
     */
    private Location mLocation = null;

    /**
     * 現在の位置情報を取得する
     * 
     * @return 位置情報
     */
    Location getLocation() {
        return mLocation;
    }

    void init(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** {@inheritDoc} */
    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the previous fix; no history is kept.
        mLocation = location;
    }
        
        /** {@inheritDoc} */
        @Override
        public void onProviderDisabled(String provider) {
        }
        
    /** {@inheritDoc} */
    @Override
    public void onProviderEnabled(String provider) {
    }
    
        /** {@inheritDoc} */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
     * 現在位置の取得を開始する
     */
    public boolean start(Context context) {
        // Becomes false when the device lacks GPS hardware or when neither location permission is
        // granted.
        boolean result = true;
        PackageManager packageManager = context.getPackageManager();

        if (mLocationManager != null) {
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                // Either fine or coarse permission is accepted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ContextCompat
                                .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    // Seeding lets getLocation return a value before the first callback; the value
                    // is null when no fix has been cached.
                    mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    try {
                        // Updates arrive no more often than every 1000 ms and only after at least
                        // 1 m of movement; an exception here is only logged, and start still
                        // returns true.
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                LOCATION_UPDATE_INTERVAL, LOCATION_UPDATE_DISTANCE, this);
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * 現在位置の取得を停止する
     */
    void stop(Context context) {
        if (mLocationManager != null) {
            // removeUpdates runs only while a location permission is still granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat
                            .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                mLocationManager.removeUpdates(this);
            }
        }
    }

}
