package com.jaldalio.lite.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's geocoder: every Geocoder the app makes names the place that the host set for the phone's last fix
 * (Phone.location; a new phone names none). Robolectric's own shadow answers each new Geocoder with an empty list.
 */
@Implements(Geocoder.class)
public class ShadowPhoneGeocoder {

    static final List<Address> places = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
    }
}
