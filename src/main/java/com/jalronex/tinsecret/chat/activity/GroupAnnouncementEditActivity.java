/*
 * Lets the user edit a group's announcement and publish it to the server. onCreate reads the
 * Groups object passed in the intent and closes the screen when none is found, then fills the edit
 * box with the current announcement. Tapping OK with non-blank text opens a confirmation dialog.
 * Confirming sends the text through ImApi asynchronously and shows a waiting dialog. On a success
 * code the stored group record is updated, a notice is sent to the group and the screen closes;
 * other outcomes post UI work to the main thread to hide the waiting dialog or show a toast.
 */
package com.jalronex.tinsecret.chat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ModifyGroupAnnouceNotice;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.view.MaterialDialog;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class GroupAnnouncementEditActivity extends ChatBaseActivity {

    private static final String TAG = "GroupAounceEditActivity";
    /**
     * Intent extra key for the Groups object; it is built from this class name plus "group", so
     * callers must put the group under exactly this key.
     */
    public static final String GROUP = GroupAnnouncementEditActivity.class.getName() + "group";
    EditText mEtContent;
    TextView tvBack;
    TextView tvChatBack;
    TextView mBtnOk;
    Groups groups;
    /**
     * Set by initParam when the intent carries no group; onCreate checks it before wiring any
     * views.
     */
    private boolean interrupt = false;
    /**
     * The one confirmation dialog currently open, or null when none is shown; showMaterialDialog
     * and hideMaterialDialog keep it in step.
     */
    private MaterialDialog mMaterialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_announcement_edit);
        initParam();
        // setContentView has already run, but toolbar, view and listener setup are skipped, so no
        // handler can touch a null group.
        if (interrupt) {
            finish();
            return;
        }
        initToolBar();
        initView();
        initListener();
    }

    private void initParam() {
        try {
            groups = (Groups) getIntent().getSerializableExtra(GROUP);
            if (groups == null) {
                interrupt = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "initParam: ", e);
        }
    }

    private void initView() {
        try {
            mEtContent = findViewById(R.id.etContent);
            if (groups != null) {
                // A null announcement becomes an empty string, and the cursor goes to the end of
                // the text: for "Hello" the selection is 5.
                String str = groups.getAnnouncement() == null ? "" : groups.getAnnouncement();
                mEtContent.setText(str);
                mEtContent.setSelection(str.length());
            }
        } catch (Exception e) {
            Log.e(TAG, "initView: ", e);
        }


    }

    private void initToolBar() {
        try {
            tvBack = findViewById(R.id.tvBack);
            tvChatBack = findViewById(R.id.back_chat_text);
            tvBack.setVisibility(View.VISIBLE);
            tvChatBack.setVisibility(View.VISIBLE);
            tvChatBack.setText(R.string.group_notive);
            mBtnOk = findViewById(R.id.btnOk);
            // Back closes the screen without saving any edits.
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initToolBar: ", e);
        }

    }

    private void initListener() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Trimmed so that whitespace-only input counts as empty; empty input is
                    // ignored with no message.
                    final String content = mEtContent.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }

                    // An empty title string means showMaterialDialog adds no title, so only
                    // message and the two buttons appear.
                    showMaterialDialog("", getString(R.string.str_announcement_tips), getString(R.string.str_publish), getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        hideMaterialDialog();
                                        // Copied into a final local so the network callback, which
                                        // runs later on another thread, can use it.
                                        final long groupId = groups.getGroupId();

                                        // enqueue returns at once; OkHttp calls onFailure or
                                        // onResponse on a background thread, which is why UI work
                                        // below is posted to the main looper.
                                        ImApi.putModifyGroupAnnouncement(groups.getGroupId(), AppStatusManager.userId, content).enqueue(new okhttp3.Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                // Toasts and finish must run on the UI thread, so
                                                // they are posted rather than run in this callback.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            UIUtils.showToast(GroupAnnouncementEditActivity.this.getBaseContext(), GroupAnnouncementEditActivity.this.getString(R.string.str_update_fail_try));
                                                            finish();
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "run: ", e);
                                                        }
                                                    }
                                                });
                                                Log.e(TAG, "onFailure: putModifyGroupAnnouncement", e);
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                // The body can be read only once; it is closed in
                                                // the finally block whatever happens while parsing.
                                                ResponseBody body1 = response.body();
                                                try {
                                                    String data = body1.string();
                                                    JSONObject jsonObject = new JSONObject(data);
                                                    // A missing "status" field makes getBoolean throw,
                                                    // which lands in the catch below and shows the
                                                    // failure toast.
                                                    if (jsonObject.getBoolean("status")) {

                                                        JSONObject result = jsonObject.getJSONObject("data");
                                                        // A missing "code" becomes "", which never equals
                                                        // the success code, so such a reply takes the else
                                                        // branch.
                                                        String code =result.has("code")?result.getString("code"):"";
                                                        // Only the code "10000" counts as success; any other
                                                        // code is handled as a refusal with an optional
                                                        // server message.
                                                        if ("10000".equals(code)) {
                                                            // The group is looked up again in local storage by
                                                            // id; if it is not stored, the save is skipped but
                                                            // the notice is still sent.
                                                            Groups groupEntity = Groups.findByGroupId(groupId);
                                                            if (groupEntity != null) {
                                                                groupEntity.setAnnouncement(content);

                                                                // Time and author are recorded alongside the text so
                                                                // the stored record shows who changed it and when.
                                                                groupEntity.setAnnounceTime(new Date());
                                                                groupEntity.setAnnounceUser(AppStatusManager.userId);

                                                                groupEntity.save();
                                                            }
                                                            ModifyGroupAnnouceNotice noticeMsg = new ModifyGroupAnnouceNotice();
                                                            noticeMsg.setType(NoticeType.ModifyGroupAnnouncement);
                                                            noticeMsg.setAnnouncement(content);
                                                            // Broadcasts the new announcement to the group as a
                                                            // notice message of type ModifyGroupAnnouncement.
                                                            noticeMsg.sendNoticeMsg(groupId);
                                                            finish();
                                                        } else {
                                                            // The server's "msg" is shown only when non-empty;
                                                            // with no message nothing is posted here.
                                                            final String finalMsg = result.has("msg")?result.getString("msg"):"";
                                                            if(!StrUtil.isEmpty(finalMsg)) {
                                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            UIUtils.showToast(GroupAnnouncementEditActivity.this.getBaseContext(), finalMsg);
                                                                            hideWaitingDialog();
                                                                        } catch (Exception e) {
                                                                            Log.e(TAG, "run: ", e);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }else{
                                                        // When status is false the waiting dialog is hidden
                                                        // and no message is shown.
                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    hideWaitingDialog();
                                                                } catch (Exception e) {
                                                                    Log.e(TAG, "run: ", e);
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    // Any JSON, storage or notice error from the block
                                                    // above ends here and is reported with the generic
                                                    // failure toast.
                                                    Log.e(TAG, "onResponse: putModifyGroupAnnouncement", e);
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                hideWaitingDialog();
                                                                UIUtils.showToast(GroupAnnouncementEditActivity.this.getBaseContext(), GroupAnnouncementEditActivity.this.getString(R.string.str_update_fail_try));
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "run: ", e);
                                                            }
                                                        }
                                                    });
                                                } finally {
                                                    // The body can be null, so it is checked before
                                                    // closing.
                                                    if (body1 != null) {
                                                        body1.close();
                                                    }
                                                }
                                            }
                                        });

                                        // Shown after enqueue; the calls that hide it are posted
                                        // to the main looper, so they run only after this click
                                        // handler returns and the dialog is up.
                                        showWaitingDialog(getString(R.string.str_saving));
                                    } catch (Exception e) {
                                        Log.e(TAG, "onClick: ", e);
                                    }
                                }
                            }
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel only dismisses the dialog and leaves the edited text
                                    // in place.
                                    hideMaterialDialog();
                                }
                            });
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }
            }
        });
    }

    @Override
    public MaterialDialog showMaterialDialog(String tip, String message, String positive, String negative, View.OnClickListener onClickListener, View.OnClickListener onCancelListener) {
        // Any open dialog is dismissed first so at most one is held in mMaterialDialog.
        hideMaterialDialog();
        mMaterialDialog = new MaterialDialog(this);
        // Each part is added only for non-empty text; an empty positive or negative label leaves
        // that button and its listener out.
        if (!TextUtils.isEmpty(tip))
            mMaterialDialog.setTitle(tip);
        if (!TextUtils.isEmpty(message))
            mMaterialDialog.setMessage(message);
        if (!TextUtils.isEmpty(positive))
            mMaterialDialog.setPositiveButton(positive, onClickListener);
        if (!TextUtils.isEmpty(negative))
            mMaterialDialog.setNegativeButton(negative, onCancelListener);
        mMaterialDialog.show();
        return mMaterialDialog;
    }

    @Override
    public void hideMaterialDialog() {
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
            // Cleared so repeated calls, including the one from onDestroy, do nothing.
            mMaterialDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Both dialogs are dismissed when the activity goes away so they do not outlive its
            // window.
            hideWaitingDialog();
            hideMaterialDialog();
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ", e);
        }

    }
}
