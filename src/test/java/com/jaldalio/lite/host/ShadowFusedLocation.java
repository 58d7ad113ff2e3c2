package com.jaldalio.lite.host;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's location service behind the served Play services location client. This phone has no Google Play
 * services, so the client's own call fails ("LocationServices.API is not available") and the app never hears of a
 * place; here its last location is the phone's last GPS fix (Robolectric's LocationManager, set by Phone.location),
 * or none.
 */
@Implements(className = "com.google.android.gms.location.FusedLocationProviderClient", isInAndroidSdk = false)
public class ShadowFusedLocation {

    @Implementation
    public Task<Location> getLastLocation() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        return Tasks.forResult(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
