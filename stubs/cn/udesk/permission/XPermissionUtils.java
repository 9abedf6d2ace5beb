// Stand-in for the Udesk customer-service SDK's cn.udesk.permission.XPermissionUtils (not served by
// any registry here): asks for runtime permissions and tells the listener the outcome. Granted
// ones answer at once; otherwise a headless fragment asks the system and gets its answer, so the
// calling activity need not forward onRequestPermissionsResult.
package cn.udesk.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class XPermissionUtils {
    private static final String FRAGMENT_TAG = "udesk_permission_request";

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied);
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                          OnPermissionListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onPermissionGranted();
            return;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.requestCode = requestCode;
        fragment.permissions = denied.toArray(new String[0]);
        fragment.listener = listener;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Asks for the permissions once it is attached, answers the listener, then removes itself. */
    public static class RequestFragment extends Fragment {
        int requestCode;
        String[] permissions;
        OnPermissionListener listener;

        @Override
        public void onStart() {
            super.onStart();
            if (permissions != null && listener != null) {
                requestPermissions(permissions, requestCode);
            }
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] asked, int[] grantResults) {
            if (code != requestCode || listener == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            boolean alwaysDenied = false;
            for (int i = 0; i < asked.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(asked[i]);
                    if (!shouldShowRequestPermissionRationale(asked[i])) {
                        alwaysDenied = true;
                    }
                }
            }
            OnPermissionListener answer = listener;
            listener = null;
            permissions = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (denied.isEmpty()) {
                answer.onPermissionGranted();
            } else {
                answer.onPermissionDenied(denied.toArray(new String[0]), alwaysDenied);
            }
        }
    }
}
