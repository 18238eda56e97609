/*
 * Stand-in for the AMap location SDK 1.x (LocationManagerProxy): fixes come from Android's
 * LocationManager (network provider, and GPS unless setGpsEnable(false)), the last known fix
 * first; province, city and district come from Android's Geocoder when it answers. Listeners hear
 * of fixes on the main thread.
 */
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LocationManagerProxy {

	/** Geocoder lookups block, so they run here, one after the other, keeping fixes in order. */
	private static final ExecutorService GEOCODING = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "geocoding");
					thread.setDaemon(true);
					return thread;
				}
			});

	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Request> requests = new ArrayList<Request>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		this.locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy(activity);
	}

	/** Also applies to requests already running: GPS fixes are dropped while it is false. */
	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * A negative minTime asks for one fix only. The last known fix is looked up on the main thread
	 * afterwards, so a setGpsEnable right after this call still applies to it.
	 */
	public void requestLocationData(String provider, long minTime,
			float minDistance, AMapLocationListener listener) {
		final Request request = new Request(provider, minTime < 0, listener);
		requests.add(request);
		final List<String> names = new ArrayList<String>();
		List<String> providers = locationManager.getAllProviders();
		for (String name : new String[] { LocationManager.NETWORK_PROVIDER,
				LocationManager.GPS_PROVIDER }) {
			if (providers.contains(name)) {
				names.add(name);
				locationManager.requestLocationUpdates(name, Math.max(minTime, 0),
						minDistance, request, Looper.getMainLooper());
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Location last = null;
				for (String name : names) {
					Location known = locationManager.getLastKnownLocation(name);
					if (known != null && request.accepts(known)
							&& (last == null || known.getTime() > last.getTime())) {
						last = known;
					}
				}
				if (last != null && !request.fixed) {
					request.onLocationChanged(last);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		for (Request request : new ArrayList<Request>(requests)) {
			if (request.listener == listener) {
				request.cancel();
			}
		}
	}

	public void destroy() {
		for (Request request : new ArrayList<Request>(requests)) {
			request.cancel();
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	private class Request implements LocationListener {
		final String provider;
		final boolean once;
		final AMapLocationListener listener;
		boolean cancelled;
		boolean fixed;

		Request(String provider, boolean once, AMapLocationListener listener) {
			this.provider = provider;
			this.once = once;
			this.listener = listener;
		}

		boolean accepts(Location location) {
			return gpsEnable
					|| !LocationManager.GPS_PROVIDER.equals(location.getProvider());
		}

		void cancel() {
			cancelled = true;
			locationManager.removeUpdates(this);
			requests.remove(this);
		}

		@Override
		public void onLocationChanged(final Location location) {
			// In this stub only fixes that actually arrive reach the listener, so it never hears
			// of a failure. The AMap SDK also calls onLocationChanged when locating fails, with a
			// non-zero error code.
			if (cancelled || (once && fixed) || !accepts(location)) {
				return;
			}
			fixed = true;
			if (once) {
				locationManager.removeUpdates(this);
			}
			final String name = LocationManager.GPS_PROVIDER.equals(location
					.getProvider()) ? LocationManager.GPS_PROVIDER : provider;
			GEOCODING.execute(new Runnable() {
				@Override
				public void run() {
					String province = "";
					String city = "";
					String district = "";
					if (Geocoder.isPresent()) {
						try {
							List<Address> addresses = new Geocoder(context,
									Locale.CHINA).getFromLocation(
									location.getLatitude(),
									location.getLongitude(), 1);
							if (addresses != null && !addresses.isEmpty()) {
								Address address = addresses.get(0);
								province = text(address.getAdminArea());
								city = text(address.getLocality());
								district = text(address.getSubLocality());
							}
						} catch (IOException e) {
							// no address for this fix
						}
					}
					final AMapLocation aMapLocation = new AMapLocation(location,
							name, province, city, district);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!cancelled) {
								listener.onLocationChanged(aMapLocation);
							}
						}
					});
				}
			});
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (!cancelled) {
				listener.onStatusChanged(provider, status, extras);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (!cancelled) {
				listener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (!cancelled) {
				listener.onProviderDisabled(provider);
			}
		}
	}
}
