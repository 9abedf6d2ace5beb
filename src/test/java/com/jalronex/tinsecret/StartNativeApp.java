/*
 * Walks the app from its launcher activity through the screens a user would reach. It resolves
 * this package's MAIN/LAUNCHER activity, then builds each activity in turn with Robolectric, lets
 * the main looper settle, draws the window to a PNG and follows whatever activity that screen
 * started. When a screen starts nothing, it taps the agree view of a showing dialog, and failing
 * that the skip view. The loop ends when no next activity is found, or once MainActivity's four
 * tabs have been tapped and shot. The shared count field numbers the screenshots, so the file
 * names sort in the order the screens were reached.
 */
package com.jalronex.tinsecret;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The native app's start command (README): launches the manifest's MAIN/LAUNCHER activity under
 * Robolectric, against the stand-in servers that the build starts, taps through as a person would
 * (accept the privacy dialog, skip the guide, open each tab) and saves a screenshot of each screen
 * it reaches in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartNativeApp {

    /**
     * A relative path, so it resolves against the directory the test runs in. start creates it
     * before the first screenshot.
     */
    private final File dir = new File("target/screens");
    /**
     * Incremented before each file is written, so the first screenshot is numbered 1.
     */
    private int count;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage keeps resolution to this app's own launcher entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        // setClassName returns the same Intent object. That keeps next == launch true only on the
        // first pass, which is how the splash screen is recognised.
        Intent next = launch.setClassName(context, launcher.activityInfo.name);
        dir.mkdirs();
        while (next != null && next.getComponent() != null) {
            // The started intent names its target class. asSubclass throws ClassCastException if
            // that class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            if (next == launch) {
                // the splash screen goes on once its fetch has answered
                TestAccount.waitUntil(() -> ShadowDialog.getLatestDialog() != null || shadowOf(activity).peekNextStartedActivity() != null);
            }
            // Runs three seconds of main-looper time, so delayed posts on the screen run before it
            // is drawn.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            shot(activity, type.getSimpleName());
            // getNextStartedActivity consumes the recorded intent, so it is read once here; null
            // means the screen started nothing.
            next = shadowOf(activity).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog keeps returning the last dialog even after it closes. The isShowing
            // check makes sure an already dismissed dialog is not tapped again.
            if (next == null && dialog != null && dialog.isShowing()) {
                next = tapOn(activity, dialog, "llAgree");
            }
            if (next == null) {
                // If the screen has no skip view either, next stays null and the loop ends.
                next = tapOn(activity, null, "skip_rl");
            }
            if (type.getSimpleName().equals("MainActivity")) {
                // All tabs are tapped on the same MainActivity. An activity opened by a tab is
                // only printed, never built.
                for (String tab : new String[]{"tab_select", "tab_chat", "tab_my", "tab_home"}) {
                    Intent opened = tapOn(activity, null, tab);
                    shot(activity, "MainActivity-" + tab);
                    System.out.println("tab " + tab + (opened == null ? "" : " opens " + opened.getComponent().getClassName()));
                }
                // Stops after the main screen, so nothing beyond it is visited.
                break;
            }
        }
    }

    /** Taps the view of that id (in the dialog, if one is given) and returns the activity it starts. */
    private Intent tapOn(Activity activity, Dialog dialog, String idName) {
        // tapOn returns null either when the view is absent or when the tap started nothing; the
        // caller treats both the same way.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = dialog != null ? dialog.findViewById(id) : activity.findViewById(id);
        if (view == null) {
            return null;
        }
        view.performClick();
        // Five seconds of looper time let click handlers and any answers they post run before the
        // started intent is read.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 1080x1920, so every screenshot has
        // the same size.
        int width = 1080, height = 1920;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // For example, the third screen reached is saved as "3-" followed by its name and ".png".
        File file = new File(dir, (++count) + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file);
    }
}
