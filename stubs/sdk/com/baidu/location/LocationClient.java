// Stand-in for the location SDK, backed by the device: a fix is the device's last known location
// (android.location.LocationManager) with, when the option asks for it, its address from
// android.location.Geocoder, handed to the registered listeners on the main looper. When the device
// knows no location, no listener is called.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	/** A fix without an address (none asked for, or none found for the coordinates). */
	private static final int TYPE_COORDINATES_ONLY = 61;

	private final Context context;
	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;
	private boolean fixPending;

	/** Requests made before it runs are answered by this one fix. */
	private final Runnable fixTask = new Runnable() {
		@Override
		public void run() {
			fixPending = false;
			BDLocation location = findLocation();
			if (location == null) {
				return;
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts the client; it looks for a first fix at once. */
	public void start() {
		if (!started) {
			started = true;
			requestFix();
		}
	}

	/** Asks a started client for a new fix. */
	public void requestLocation() {
		if (started) {
			requestFix();
		}
	}

	/** Stops the client; a fix not yet handed out is dropped. */
	public void stop() {
		started = false;
		fixPending = false;
		mainHandler.removeCallbacks(fixTask);
	}

	private void requestFix() {
		if (!fixPending) {
			fixPending = true;
			mainHandler.post(fixTask);
		}
	}

	private BDLocation findLocation() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			// These are the device's own coordinates, while Baidu's SDK by default reports its
			// fixes in offset coordinate systems.
			last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last == null) {
				last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (SecurityException e) {
			// The app may not read the device's location.
		}
		// No fix means no callback here, whereas Baidu's SDK hands the listener a location whose
		// type is an error code.
		if (last == null) {
			return null;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(last.getTime()));
		Address address = null;
		if (option != null && option.isNeedAddress()) {
			address = findAddress(last);
		}
		if (address == null) {
			return new BDLocation(TYPE_COORDINATES_ONLY, time, last.getLatitude(),
					last.getLongitude(), null, null, null, null);
		}
		String addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
		return new BDLocation(BDLocation.TypeNetWorkLocation, time, last.getLatitude(),
				last.getLongitude(), address.getAdminArea(), address.getLocality(),
				address.getSubLocality(), addrStr);
	}

	private Address findAddress(Location last) {
		try {
			List<Address> found = geocoder.getFromLocation(last.getLatitude(),
					last.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				return found.get(0);
			}
		} catch (IOException e) {
			// No geocoding service could be reached.
		}
		return null;
	}
}
