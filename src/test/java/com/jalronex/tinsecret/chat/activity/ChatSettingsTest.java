/*
 * Exercises the chat's settings screens under Robolectric with a logged-in account: the general
 * screen's earpiece switch, text-size slider and background picker, the new-message notice
 * switches, and the text size and waiting dialog that every chat screen inherits. Results are
 * checked where they end up: shared preferences, ConfigHelper, AudioPlayType, copied files and,
 * for the main notice switch, the chat server. The first test keeps a stopped ChatMainActivity
 * around so that a text-size change can be seen relaunching it when it comes back to the front.
 */
package com.jalronex.tinsecret.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.imagePicker.bean.ImageItem;
import com.jalronex.tinsecret.chat.sdk.AudioPlayType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.view.fontsliderbar.FontSliderBar;
import com.kyleduo.switchbutton.SwitchButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The chat's own settings as the "me" tab opens them: text size (which relaunches the chat home),
 * background and earpiece (ChatGeneralActivity), new-message notices (ChatNewMsgNoticeActivity),
 * and what every chat screen takes from its base (ChatBaseActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest extends ChatTestBase {

    @Test
    public void generalSettingsStoreTextSizeBackgroundAndEarpiece() throws Exception {
        long[] a = register("A");
        login(a[0], "A");
        // Built, then paused and stopped, so the home sits in the background while the settings
        // change; it is restarted once the new size is saved.
        ActivityController<ChatMainActivity> home = Robolectric.buildActivity(ChatMainActivity.class).setup().pause().stop();
        ChatGeneralActivity general = Robolectric.buildActivity(ChatGeneralActivity.class).setup().get();
        SwitchButton ear = general.findViewById(R.id.sbEarMode);
        waitFor(() -> true);
        ear.setChecked(true);
        assertTrue(AudioPlayType.isEar());

        general.findViewById(R.id.oivTextSize).performClick();
        Intent textSize = shadowOf(general).getNextStartedActivity();
        ChatTextSizeSetActivity sizes = Robolectric.buildActivity(ChatTextSizeSetActivity.class, textSize).setup().get();
        FontSliderBar slider = sizes.findViewById(R.id.seekBar);
        // Measured 600 px wide and laid out so the touch below has real coordinates; x = 600 is
        // the bar's right end, the largest size step.
        slider.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        slider.layout(0, 0, 600, slider.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        slider.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 600, 10, 0));
        // The preview's size comes back in pixels; dividing by scaledDensity turns it back into
        // sp, which must be 19.
        assertEquals(19f, ((TextView) sizes.findViewById(R.id.tvRtext)).getTextSize() / sizes.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        sizes.findViewById(R.id.tvFinish).performClick();
        // The right-end step is stored as index 4, and OnCreate reads "1" until the chat home has
        // reacted to the change.
        assertEquals(4, TestAccount.prefs().getInt("text_size", -1));
        assertEquals("1", TestAccount.prefs().getString("OnCreate", ""));
        // Back in front, the chat home relaunches itself in the new size.
        home.restart().start().resume();
        // Back at the front, the home finishes and starts a fresh ChatMainActivity, and OnCreate
        // is reset to "0".
        assertTrue(home.get().isFinishing());
        assertEquals(ChatMainActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", TestAccount.prefs().getString("OnCreate", ""));
        home.pause().stop().destroy();

        general.findViewById(R.id.oivBackground).performClick();
        ChatBackgroundActivity background = Robolectric.buildActivity(ChatBackgroundActivity.class,
                shadowOf(general).getNextStartedActivity()).setup().get();
        background.findViewById(R.id.oivPhoto).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(background).getNextStartedActivityForResult();
        // Four known bytes, so a copied file of length 4 shows that the picked image was written
        // into the user folder.
        File photo = new File(app.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // 1004 is the request code the background screen handles, and extra_result_items carries
        // the picked ImageItem list, shaped the way the image picker returns it.
        shadowOf(background).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", items));
        assertEquals(4, new File(AppStatusManager.urlForUserAvatar + "/background.png").length());
        // Only the file-name part is stored, relative to the user folder.
        assertEquals("/background.png", ConfigHelper.getBackground());
    }

    @Test
    public void noticeSettingsSwitchTheServerSideNoticeAndKeepVoiceAndVibration() throws Exception {
        long[] a = register("A");
        login(a[0], "A");
        // The server's switch is turned off first, so the screen has to move away from its initial
        // checked state to reflect the server.
        ImApi.putSwitchChatNotification(a[0], false).execute().close();
        ChatNewMsgNoticeActivity notices = Robolectric.buildActivity(ChatNewMsgNoticeActivity.class).setup().get();
        SwitchButton main = notices.findViewById(R.id.sbNewMsgNotice);
        // Shown as on until the server's value arrives.
        waitFor(() -> !main.isChecked());

        // The click turns the notice back on; the test then polls the server rather than the view,
        // because the request completes asynchronously.
        main.performClick();

        waitFor(() -> new JSONObject(ImApi.getChatNotificationSwitch(a[0]).execute().body().string()).getBoolean("data"));
        assertTrue(main.isChecked());
        ((SwitchButton) notices.findViewById(R.id.sbVoice)).setChecked(true);
        ((SwitchButton) notices.findViewById(R.id.sbVibration)).setChecked(false);
        // Voice and vibration are kept locally by ConfigHelper, written straight from the
        // switches.
        assertTrue(ConfigHelper.isVoice());
        assertFalse(ConfigHelper.isVibrator());
    }

    @Test
    public void chatScreensTakeTheStoredTextSizeAndShowAWaitingDialog() throws Exception {
        // Stored size step 3 must give a chat screen's theme a textSize of 19 sp, which is
        // compared in pixels through applyDimension.
        TestAccount.prefs().edit().putInt("text_size", 3).commit();
        ChatGeneralActivity screen = Robolectric.buildActivity(ChatGeneralActivity.class).setup().get();

        TypedArray size = screen.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textSize});
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 19, screen.getResources().getDisplayMetrics()),
                size.getDimension(0, 0), 0.01f);
        // TypedArray objects are pooled and must be recycled after use.
        size.recycle();
        Dialog waiting = screen.showWaitingDialog("请稍候…");
        assertTrue(waiting.isShowing());
        // The tip passed in is shown in the tvTip view of the most recently shown dialog.
        assertEquals("请稍候…", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTip)).getText().toString());
        screen.hideWaitingDialog();
        assertFalse(waiting.isShowing());
    }
}
