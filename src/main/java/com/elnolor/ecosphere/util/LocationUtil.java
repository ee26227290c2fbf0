/*
 * Reverse-geocodes the device's most recent cached position into province, city and district
 * strings held in one shared instance. getInstance repeats the lookup on every call using the
 * application context, and the getters then read whatever that lookup left in the fields. An empty
 * or failed lookup keeps the earlier values.
 */
package com.elnolor.ecosphere.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.elnolor.ecosphere.common.GlobalApplication;

import java.util.List;
import java.util.Locale;

/**
 * Province, city and district of the phone's last known position, for the operation logs; ""
 * when there is no position or address.
 */
public class LocationUtil {
    private static LocationUtil instance;
    private String province = "";
    private String city = "";
    private String area = "";

    public static synchronized LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        // The lookup runs on each call, not just on creation, and runs synchronously on the
        // caller's thread, geocoding included.
        instance.locate(GlobalApplication.instance());
        return instance;
    }

    private void locate(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            // Only enabled providers are asked, and of their cached fixes the newest wins; for
            // example, a network fix taken 5 s ago beats a GPS fix taken 2 min ago.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getTime() > location.getTime())) {
                    location = l;
                }
            }
            if (location == null || !Geocoder.isPresent()) {
                return;
            }
            // At most one address is requested, and each null part of it is stored as "" so the
            // getters never return null.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address a = addresses.get(0);
                province = a.getAdminArea() == null ? "" : a.getAdminArea();
                city = a.getLocality() == null ? "" : a.getLocality();
                area = a.getSubLocality() == null ? "" : a.getSubLocality();
            }
        } catch (Exception e) {
            // no permission or no geocoder: the address stays as it was
            e.printStackTrace();
        }
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAREA() {
        return area;
    }
}
