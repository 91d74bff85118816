package com.drateren.pocketAC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

/**
 * Current position for SunAngleFragment's "Current Location" row, from the network and GPS
 * providers of the framework's LocationManager. It starts with the providers' last known fixes and
 * keeps the newest one while it listens; stopUsingGPS stops listening until canGetLocation is
 * asked again.
 */
public class GpsLocator {

    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
    // at most one update a minute, or after moving 100 m
    private static final long MIN_TIME = 60000;
    private static final float MIN_DISTANCE = 100;

    private final Activity activity;
    private final LocationManager locationManager;
    private Location location;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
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

    public GpsLocator(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the network or GPS provider is on and may be used. Each one that is listens for
     * updates, and its last known fix is taken when it is newer than the one held.
     */
    public boolean canGetLocation() {
        boolean enabled = false;
        // Only providers that are on and that the app's permissions allow are listed.
        List<String> usable = locationManager.getProviders(true);
        for (String provider : PROVIDERS) {
            if (usable.contains(provider)) {
                enabled = true;
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener);
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime()))
                    location = last;
            }
        }
        return enabled;
    }

    /** Latitude of the newest fix, 0 while there is none. */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    /** Longitude of the newest fix, 0 while there is none. */
    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /** Offers to open the system's location settings. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(activity)
                .setTitle("Location Off")
                .setMessage("Location is turned off. Open the location settings to turn it on?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /** Stops the location updates. */
    public void stopUsingGPS() {
        locationManager.removeUpdates(listener);
    }
}
