// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served by any
// registry here). There is no positioning service here: start() hands the registered listeners the
// device's last known position (Android's LocationManager, GPS then network), or the "unknown" fix
// (of a failed type) when it has none, on the main thread, as the SDK's callback arrives after start().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = deviceLocation();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation deviceLocation() {
        BDLocation fix = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                fix.setLatitude(last.getLatitude());
                fix.setLongitude(last.getLongitude());
                fix.setLocType(LocationManager.GPS_PROVIDER.equals(provider)
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
                break;
            }
        }
        return fix;
    }

    public void stop() {
        started = false;
    }
}
