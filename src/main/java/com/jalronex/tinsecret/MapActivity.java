/*
 * Finds the device position, shows it on a screen built in code and hands it back to the caller.
 * onCreate builds a text view and a confirm button, then starts a location client that asks for
 * GPS, bd09ll coordinates and an address. Each fix reaches the listener and is moved to the UI
 * thread. A usable fix is shown, stored in preferences and kept as lastLocation. The confirm
 * button returns that last usable fix, and onDestroy stops the client.
 */
package com.jalronex.tinsecret;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalronex.tinsecret.base.StoreHelper;

/**
 * Locates the device (Baidu location, bd09ll) and shows where it is; the position is kept in the
 * prefs curLatitude / curLongitude / curAddress and returned as the result.
 */
public class MapActivity extends Activity {

    private LocationClient locationClient;
    private TextView locationText;
    private BDLocation lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        locationText = new TextView(this);
        locationText.setTextColor(Color.parseColor("#333333"));
        locationText.setGravity(Gravity.CENTER);
        locationText.setText("定位中...");
        layout.addView(locationText);
        TextView confirm = new TextView(this);
        confirm.setText("确定");
        confirm.setTextColor(Color.parseColor("#D81E2C"));
        // Converts 16 dp to pixels, e.g. 16 × density 2.0 = 32 px of padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        confirm.setPadding(padding, padding, padding, padding);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithLocation();
            }
        });
        layout.addView(confirm);
        setContentView(layout);

        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation location) {
                // The listener can run off the main thread, and views may only be changed on the
                // main thread, so the update is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLocation(location);
                    }
                });
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private void showLocation(BDLocation location) {
        // Only GPS, network, offline and cached fixes count. Null or any other type shows the
        // failure text and keeps the previous lastLocation and stored values.
        if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                && location.getLocType() != BDLocation.TypeNetWorkLocation
                && location.getLocType() != BDLocation.TypeOffLineLocation
                && location.getLocType() != BDLocation.TypeCacheLocation)) {
            locationText.setText("定位失败");
            return;
        }
        lastLocation = location;
        StoreHelper storeHelper = new StoreHelper(this);
        storeHelper.setString("curLatitude", String.valueOf(location.getLatitude()));
        storeHelper.setString("curLongitude", String.valueOf(location.getLongitude()));
        // A null address is stored as an empty string, so this screen never writes null to
        // curAddress.
        storeHelper.setString("curAddress", location.getAddrStr() == null ? "" : location.getAddrStr());
        // The address and its line break are shown only when the address is non-empty; the
        // coordinates always follow.
        String address = TextUtils.isEmpty(location.getAddrStr()) ? "" : location.getAddrStr() + "\n";
        locationText.setText(address + location.getLatitude() + ", " + location.getLongitude());
    }

    private void finishWithLocation() {
        // Without a usable fix no result is set, so the caller gets RESULT_CANCELED with no data.
        if (lastLocation != null) {
            Intent data = new Intent();
            data.putExtra("latitude", String.valueOf(lastLocation.getLatitude()));
            data.putExtra("longitude", String.valueOf(lastLocation.getLongitude()));
            // Unlike curAddress, this extra can be null when the fix had no address.
            data.putExtra("address", lastLocation.getAddrStr());
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before onCreate reached the client setup.
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }
}
