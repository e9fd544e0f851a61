/*
 * Stand-in for the Baidu location SDK's client, not the vendor's code: a plain wrapper of the
 * device's location service. The fix is the last known location of the first enabled provider
 * (gps when the option opens it, then network, then passive) and the address comes from
 * android.location.Geocoder. Fixes go to the listeners on the main looper.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private BDLocation lastLocation;
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            deliverFix();
        }
    };

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            deliverFix();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** The latest fix handed to the listeners, or null before the first one. */
    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
        handler.removeCallbacks(deliver);
    }

    public void restart() {
        stop();
        start();
    }

    /** One extra fix while started; ignored when stopped. */
    public void requestLocation() {
        if (started) {
            handler.post(deliver);
        }
    }

    private void deliverFix() {
        BDLocation location = locate();
        if (location == null) {
            return;
        }
        lastLocation = location;
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            if (provider.equals(LocationManager.GPS_PROVIDER) && !option.openGps) {
                continue;
            }
            try {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    return new BDLocation(fix.getLatitude(), fix.getLongitude(),
                            option.isNeedAddress ? geocode(fix) : new Address(null, null, null, null));
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: try the next one.
            }
        }
        return null;
    }

    private Address geocode(Location fix) {
        List<android.location.Address> found = null;
        try {
            found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            // Keeps the fix without an address.
        }
        if (found == null || found.isEmpty()) {
            return new Address(null, null, null, null);
        }
        android.location.Address a = found.get(0);
        String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
        String city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
        return new Address(line, a.getAdminArea(), city, a.getSubLocality());
    }
}
