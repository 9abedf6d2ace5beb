/*
 * Settings screen for new-message notifications: a server-side on/off switch plus local sound and
 * vibration switches. The sound and vibration switches start from the static flags in
 * AppStatusManager and write changes back through its setters. The notification switch is read
 * from the server in every onResume, and a tap sends the new state to the server behind a waiting
 * dialog, putting the switch back when the update does not succeed. OkHttp callbacks arrive off
 * the UI thread, so each switch change they cause is posted with runOnUiThread.
 */
package com.jalronex.tinsecret.chat.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ChatNewMsgNoticeActivity extends ChatBaseActivity {

    private static final String TAG = "ChatNewMsgNoticeActivit";
    private SwitchButton sbNewMsgNotice;
    private SwitchButton sbVoice;
    private SwitchButton sbVibration;

    TextView tvBack;
    TextView tvChatBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_msg_notice);

        initToolbar();
        initView();
        initListener();
    }

    private void initToolbar() {

        try {
            tvBack = (TextView) findViewById(R.id.tvBack);
            tvChatBack = (TextView) findViewById(R.id.back_chat_text);
            tvBack.setVisibility(View.VISIBLE);
            tvChatBack.setVisibility(View.VISIBLE);

            tvChatBack.setText(R.string.chat_newmsg_notice);

            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initToolbar: ", e);
        }

    }

    private void initView() {
        sbNewMsgNotice = (SwitchButton) findViewById(R.id.sbNewMsgNotice);
        sbVoice = (SwitchButton) findViewById(R.id.sbVoice);
        sbVibration = (SwitchButton) findViewById(R.id.sbVibration);
        // Shows on until the request made in onResume answers; if that request fails it keeps this
        // state.
        sbNewMsgNotice.setChecked(true);
        sbVoice.setChecked(AppStatusManager.voice);
        sbVibration.setChecked(AppStatusManager.vibrator);
    }

    private void initListener() {
        // A click listener rather than a checked-change listener, so the setChecked calls made on
        // failure and in initData do not send another update.
        sbNewMsgNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The switch has already flipped when the click arrives, so this is the state
                    // the user asked for, and reverting sets its opposite.
                    final boolean isChecked = sbNewMsgNotice.isChecked();
                    showWaitingDialog(getString(R.string.str_waiting));
                    ImApi.putSwitchChatNotification(AppStatusManager.userId, isChecked).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // On a network failure the dialog is hidden, the failure toast shown
                            // and the switch put back, all on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        hideWaitingDialog();
                                        UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail_try));
                                        sbNewMsgNotice.setChecked(!isChecked);
                                    } catch (Exception e) {
                                        Log.e(TAG, "run: ", e);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            ResponseBody responseBody = response.body();
                            try {
                                hideWaitingDialog();
                                String body = responseBody.string();
                                JSONObject bodyObject = new JSONObject(body);

                                // The change stands only when status is true and data.code is
                                // "10000". Any other code, or a missing code, reverts the switch.
                                // A false status or an unreadable response reverts it as well.
                                boolean status = bodyObject.getBoolean("status");
                                if (status) {
                                    JSONObject dataObject = bodyObject.getJSONObject("data");

                                    String code = "";
                                    if (dataObject.has("code")) {
                                        code = dataObject.getString("code");
                                    }

                                    // This path puts the switch back without the failure toast,
                                    // unlike revertNoticeSwitch.
                                    if (!"10000".equals(code)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                sbNewMsgNotice.setChecked(!isChecked);
                                            }
                                        });
                                    }
                                } else {
                                    revertNoticeSwitch(isChecked);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onResponse: ", e);
                                // A parse error, such as a missing status or data field, reverts
                                // the switch and shows the toast.
                                revertNoticeSwitch(isChecked);
                            } finally {
                                if (responseBody != null) {
                                    // Closing in finally releases the response whether parsing
                                    // succeeded or threw.
                                    responseBody.close();
                                }
                            }
                        }

                    });
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }
            }
        });
        sbVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppStatusManager.setVoice(isChecked);
            }
        });
        sbVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppStatusManager.setVibrator(isChecked);
            }
        });
    }

    /**
     * Example: if the user turned notifications on, isChecked is true, so the switch is set back
     * to off and the failure toast is shown.
     */
    private void revertNoticeSwitch(final boolean isChecked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail_try));
                sbNewMsgNotice.setChecked(!isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches the server state on every return to the screen, not just the first.
        initData();
    }

    private void initData() {
        // onFailure does nothing, so a failed read keeps the switch's current state and shows no
        // message.
        ImApi.getChatNotificationSwitch(AppStatusManager.userId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                try {
                    String body = responseBody.string();
                    JSONObject bodyObject = new JSONObject(body);

                    boolean status = bodyObject.getBoolean("status");
                    if (status) {
                        // Here data is read as a plain boolean, whereas the update response
                        // carries an object with a code; a false status leaves the switch
                        // unchanged.
                        final boolean data = bodyObject.getBoolean("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sbNewMsgNotice.setChecked(data);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getChatNotificationSwitch: ", e);
                } finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }
        });
    }

}
