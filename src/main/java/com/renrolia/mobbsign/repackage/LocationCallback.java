/*
 * Listener for location changes and for an address resolved from a location.
 */
package com.renrolia.mobbsign.repackage;

import android.location.Address;
import android.location.Location;

public interface LocationCallback {

    public void onAddressFound(Location location, Address address);

    public void onLocationChanged(Location location);
}
