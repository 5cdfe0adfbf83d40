// Stand-in for the Baidu location SDK (not the real library): fixes come from Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the device's position to the registered listeners, on the main thread. While started it
 * asks the LocationManager for GPS and network updates every scan span; a network fix is passed on
 * only when no GPS fix came in the last two spans. On start it also passes on the last known
 * position (GPS, else network) if no fresh fix has arrived first. Speed arrives in m/s and is
 * passed on in km/h.
 */
public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean hasFix;
    private long lastGpsFixTime = -1;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        @SuppressWarnings("deprecation") // still abstract before API 29
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable lastKnown = new Runnable() {
        @Override
        public void run() {
            if (!started || hasFix) {
                return;
            }
            LocationManager manager = manager();
            Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                deliver(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void registerLocationListener(final BDAbstractLocationListener listener) {
        listeners.add(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                listener.onReceiveLocation(location);
            }
        });
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        hasFix = false;
        LocationManager manager = manager();
        if (manager != null) {
            if (option.isOpenGps()) {
                request(manager, LocationManager.GPS_PROVIDER);
            }
            request(manager, LocationManager.NETWORK_PROVIDER);
        }
        handler.post(lastKnown);
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacks(lastKnown);
        LocationManager manager = manager();
        if (manager != null) {
            manager.removeUpdates(systemListener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void request(LocationManager manager, String provider) {
        try {
            manager.requestLocationUpdates(provider, Math.max(0, option.getScanSpan()), 0f,
                    systemListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission for " + provider);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "no provider " + provider);
        }
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        if (manager == null) {
            return null;
        }
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void onFix(Location location) {
        long now = SystemClock.elapsedRealtime();
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            lastGpsFixTime = now;
        } else if (lastGpsFixTime >= 0
                && now - lastGpsFixTime < 2L * Math.max(1000, option.getScanSpan())) {
            return; // a recent GPS fix is better than this one
        }
        deliver(location);
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        hasFix = true;
        float speed = location.hasSpeed() ? location.getSpeed() * 3.6f : 0f;
        BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), speed);
        // A listener may stop the client or register another while this runs.
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }
}
