package com.norlelix.km;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder as the mileage screen calls it (the synchronous lookups, which Robolectric's
 * own shadow does not answer by name): it knows the addresses in {@link #places}, found by their
 * exact position or by their first line or town appearing in the typed text.
 */
@Implements(Geocoder.class)
public class KmGeocoder {

	static List<Address> places = new ArrayList<Address>();
	/** Set when a reverse lookup (a network request on a device) runs on the UI thread. */
	static boolean reverseOnUiThread;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double lat, double lon, int max) {
		reverseOnUiThread |= Looper.myLooper() == Looper.getMainLooper();
		List<Address> found = new ArrayList<Address>();
		for (Address a : places)
			if (a.getLatitude() == lat && a.getLongitude() == lon) found.add(a);
		return found;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		List<Address> found = new ArrayList<Address>();
		String text = name.toLowerCase(Locale.ROOT);
		for (Address a : places)
			if (text.contains(a.getAddressLine(0).toLowerCase(Locale.ROOT)) || text.contains(a.getLocality().toLowerCase(Locale.ROOT)))
				found.add(a);
		return found;
	}

	static Address place(String line0, String line1, String town, double lat, double lon) {
		Address a = new Address(Locale.FRANCE);
		a.setAddressLine(0, line0);
		if (line1 != null) a.setAddressLine(1, line1);
		a.setLocality(town);
		a.setCountryName("France");
		a.setLatitude(lat);
		a.setLongitude(lon);
		return a;
	}
}
