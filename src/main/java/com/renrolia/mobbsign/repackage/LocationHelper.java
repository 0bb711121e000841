package com.renrolia.mobbsign.repackage;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide singleton. It keeps the best fix seen from the GPS and network providers and passes
 * that fix, and its reverse-geocoded address, to every registered LocationCallback.
 */
public class LocationHelper implements LocationListener {
	private static LocationHelper instance;
	private LocationManager locationManager;
	private ArrayList listeners;

	private Location location = null;

	private Address address;

	/**
	 * Stays true until loadLastKnown finds no cached fix. After that, addListener reports a null
	 * location instead of staying silent.
	 */
	private boolean locationPending = true;

	private Context context;

	/**
	 * Set to false by live updates from onLocationChanged and to true by cached last-known fixes.
	 * It is set even when the new fix is rejected.
	 */
	private boolean locationOld = true;

	private boolean addressEnabled = false;

	public boolean isLocationOld() {
		return this.locationOld;
	}

	/**
	 * Takes the cached fix, then registers on the main looper, so it may be called from a
	 * background thread.
	 */
	public void startUpdates() {
		this.loadLastKnown(true);
		this.requestUpdates(true);
	}

	/**
	 * The reverse-geocoded address is looked up only once this is enabled.
	 */
	public void setAddressEnabled(boolean addressEnabled) {
		this.addressEnabled = addressEnabled;
	}

	public void refresh(){
		this.loadLastKnown(true);
	}

	public void stopUpdates(){
		this.locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		this.updateLocation(location, false);
		if ( location != null ) {
			double lat = location.getLatitude();
			double lon = location.getLongitude();
		}
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {
	}

	@Override
	public void onProviderEnabled(String s) {
	}

	@Override
	public void onProviderDisabled(String s) {
	}

	private void notifyLocationChanged() {
		for ( Object listener : this.listeners ) {
			((LocationCallback)listener).onLocationChanged(this.location);
		}
	}

	private void requestAddress() {
		this.address = null;
		new ReverseGeocodeTask().execute(this.location);
	}

	/**
	 * Not synchronized. The context of the first caller is kept for the life of the process, and
	 * contexts passed later are ignored.
	 */
	public static LocationHelper getInstance( Context ctx ) {
		if ( instance == null ) {
			instance = new LocationHelper(ctx);
		}
		return instance;
	}

	/**
	 * Each provider reports at most every 10 s (10000 ms) and only after 20 m of movement. Network
	 * is always registered; GPS is registered only when fine accuracy is requested.
	 */
	public void requestUpdates(boolean fineAccuracy) {
		if ( fineAccuracy ) {
			this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 20, this, Looper.getMainLooper());
		}
		this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 20, this, Looper.getMainLooper());
	}

	public void addListener(LocationCallback listener) {
		if ( listener != null ) {
			this.listeners.add(listener);

			// A new listener gets the current fix straight away, or null once the last-known
			// lookup has come back empty, so it does not have to wait for the next update.
			if ( this.location != null || !this.locationPending ) {
				listener.onLocationChanged(this.location);
			}
			if ( this.address != null ) {
				listener.onAddressFound(this.location, this.address);
			}
		}
	}

	public void removeListener(LocationCallback listener) {
		if ( listener != null ) {
			this.listeners.remove(listener);
		}
	}

	private LocationHelper(Context ctx) {
		this.locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		this.listeners = new ArrayList();
		this.context = ctx;
	}

	public Location getLocation() {
		return this.location;
	}

	/**
	 * Reads cached fixes only while none is held. GPS is tried before network, and
	 * isBetterLocation decides whether the network fix replaces the GPS one.
	 */
	public void loadLastKnown(boolean useFineAccuracy) {
		if ( this.location == null ) {
			if ( useFineAccuracy )
				this.updateLocation(this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER), true);
			this.updateLocation(this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER), true);
		}
		if ( this.location == null ) {
			this.locationPending = false;
		}
	}

	private void updateLocation(Location location, boolean old) {
		this.locationOld = old;
		if ( isBetterLocation(location, this.location) ) {
			this.location = location;
			double lat = this.location.getLatitude();
			double lng = this.location.getLongitude();
			float accuracy = this.location.getAccuracy();

			this.notifyLocationChanged();
			// Geocoding runs only when enabled and someone is listening. requestAddress clears the old address
			// first, so a listener added during the lookup is not given an address for the
			// previous fix.
			if ( this.addressEnabled && this.listeners != null && this.listeners.size() > 0 ) {
				this.requestAddress();
			}
		}
	}

	/**
	 * Two minutes is 120000 ms. For example, a fix 90 s newer with accuracy 250 m against 30 m
	 * gives a delta of 220, above 200, so it is rejected. At 150 m (delta 120) it is accepted only
	 * from the same provider.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		if ( location == null ) {
			return false;
		}

		if ( currentBestLocation == null ) {
			// Any new location is preferred over having none
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
		boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use
		// the new location
		if ( isSignificantlyNewer ) {
			return true;
			// If the new location is more than two minutes older, it is not
			// preferred
		} else if ( isSignificantlyOlder ) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = this.sameProvider(location.getProvider(), currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if ( isMoreAccurate ) {
			return true;
		} else if ( isNewer && !isLessAccurate ) {
			return true;
		} else if ( isNewer && !isSignificantlyLessAccurate && isFromSameProvider ) {
			return true;
		}
		return false;
	}

	/**
	 * Two null providers count as the same provider.
	 */
	private boolean sameProvider(String provider1, String provider2) {
		if ( provider1 == null ) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * onPostExecute runs on the main thread, so the address field and listener callbacks are only
	 * touched there. A failed or empty lookup still notifies listeners, with a null address.
	 */
	public class ReverseGeocodeTask extends AsyncTask<Location, Void, Address> {

		@Override
		protected Address doInBackground(Location... locations) {
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			Address address = null;
			List<Address> results = null;
			try {
				// Asks for at most one result. An IOException leaves results null, so the task
				// returns a null address.
				results = geocoder.getFromLocation(locations[0].getLatitude(), locations[0].getLongitude(), 1);
			} catch ( IOException e ) {
			}
			if ( results != null && !results.isEmpty() ) {
				address = results.get(0);
				double lat = locations[0].getLatitude();
				double lng = locations[0].getLongitude();
				String addressStr = address.getAddressLine(0);

			}
			return address;
		}

		@Override
		protected void onPostExecute(Address address) {
			LocationHelper.this.address = address;
			LocationHelper.this.notifyAddressFound();
		}
	}

	public Address getAddress() {
		return this.address;
	}

	private void notifyAddressFound() {
		for ( Object listener : this.listeners ) {
			((LocationCallback)listener).onAddressFound(this.location, this.address);
		}
	}

}
