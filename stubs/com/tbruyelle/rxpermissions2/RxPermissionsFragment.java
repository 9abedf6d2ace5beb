// Part of the RxPermissions stand-in (RxPermissions is not served by any registry here): a
// headless fragment that asks the system for permissions and hands the answer to a listener.
package com.tbruyelle.rxpermissions2;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

public class RxPermissionsFragment extends Fragment {

    interface ResultListener {
        void onResult(int[] grantResults);
    }

    private final SparseArray<ResultListener> listeners = new SparseArray<>();

    private int nextRequestCode = 1;

    void request(String[] permissions, ResultListener listener) {
        int requestCode = nextRequestCode++;
        listeners.put(requestCode, listener);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        ResultListener listener = listeners.get(requestCode);
        listeners.remove(requestCode);
        if (listener != null) {
            listener.onResult(grantResults);
        }
    }
}
