/*
 * Tracks the device location for geotagging. startLocating seeds the last fix from the network and
 * GPS caches and subscribes one listener to both providers. The listener then overwrites the fix
 * on each update, and stopLocating unsubscribes it. getLastLocation can be read at any time and
 * returns null until some fix arrives.
 */
package com.jalvanex.camera.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps the last known location while locating is on, for geotagging pictures. Without the
 * location permission it knows nothing.
 */
public class CameraHelper {
    private final Activity activity;
    private final LocationManager locationManager;
    /**
     * Written by the listener and read by getLastLocation. stopLocating does not clear it, so an
     * older fix stays readable after locating ends.
     */
    private Location lastLocation;
    private boolean locating;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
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
    };

    public CameraHelper(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void startLocating() {
        // Leaves locating false when there is no location service or no permission, so a later
        // call can try again.
        if (locating || locationManager == null || !permitted()) {
            return;
        }
        locating = true;
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                Location known = locationManager.getLastKnownLocation(provider);
                // Fills only an empty fix. Network is checked first, so its cached fix wins over
                // GPS, and a fix kept from an earlier start is never replaced here.
                if (known != null && lastLocation == null) {
                    lastLocation = known;
                }
                // Asks for at most one update a minute, and only after 100 m of movement. One
                // listener serves both providers, so a single removeUpdates drops both.
                locationManager.requestLocationUpdates(provider, 60000L, 100f, listener);
            }
        }
    }

    public void stopLocating() {
        if (locating) {
            locationManager.removeUpdates(listener);
            locating = false;
        }
    }

    private boolean permitted() {
        return activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
