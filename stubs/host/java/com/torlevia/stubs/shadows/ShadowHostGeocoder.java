/*
 * The host's geocoder under Robolectric (a device's geocoding service), not app code. Robolectric's
 * own ShadowGeocoder keeps results per Geocoder object, while the app and the location stand-in make
 * a new Geocoder for every lookup; here the addresses the host knows are shared, and a lookup gives
 * those at the asked point.
 */
package com.torlevia.stubs.shadows;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(Geocoder.class)
public class ShadowHostGeocoder {

    // Lookups come from the main thread and from the app's worker threads.
    private static final List<Address> known = new CopyOnWriteArrayList<>();

    /** An address the geocoder knows, at its own latitude and longitude. */
    public static void addAddress(Address address) {
        known.add(address);
    }

    /** The known addresses within about 100 m of the point, at most maxResults. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address a : known) {
            if (found.size() < maxResults && Math.abs(a.getLatitude() - latitude) < 0.001
                    && Math.abs(a.getLongitude() - longitude) < 0.001) {
                found.add(a);
            }
        }
        return found;
    }

    @Resetter
    public static void reset() {
        known.clear();
    }
}
