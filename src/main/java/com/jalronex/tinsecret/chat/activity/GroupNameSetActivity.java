/*
 * Lets a user view a group chat's name and, when launched with the manager flag, rename it.
 * onCreate reads the group id and manager flag from the launching Intent, loads the stored group,
 * and closes at once if there is no usable group. Otherwise it fills the name field and shows the
 * confirm button only for managers. Confirming sends the trimmed name to the server
 * asynchronously. On a success code it updates the stored group and its session, sends a rename
 * notice for the group and closes; on any other code it shows the server's message if one is
 * given.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ModifyGroupNameNotice;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class GroupNameSetActivity extends ChatBaseActivity {

    private static final String TAG = "GroupNameSetActivity";
    /**
     * Intent extra keys, both prefixed with GroupChatInfoActivity's class name, so callers must
     * put extras under these constants rather than literal strings.
     */
    public static final String GROUP_ID = GroupChatInfoActivity.class.getName() + "groupId";
    public static final String GROUP_ISMANANGER = GroupChatInfoActivity.class.getName() + "isManager";
    private long groupId;
    private boolean isManager = false;

    private Groups groups;

    /**
     * Set by initData when there is no usable group; onCreate then finishes before any view is
     * wired.
     */
    private boolean isInterrupt = false;
    EditText mEtName;
    TextView mBtnOk;
    TextView tvBack,tvChatBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_name_set);
        // initData must run before initView and initToolbar because both read groups and
        // isManager; the early return also keeps initListener from touching an unset mBtnOk.
        initData();
        if (isInterrupt) {
            finish();
            return;
        }
        initView();
        initToolbar();
        initListener();
    }

    private void initView() {
        try{
            mEtName = findViewById(R.id.etName);
            // If initData threw before setting isInterrupt, groups can still be null here; the
            // empty fallback keeps setText and setSelection working.
            String name = groups == null ? "" : groups.getName();
            mEtName.setText(name);
            // Puts the cursor after the last character of the current name, for example at index 5
            // for "Team1".
            mEtName.setSelection(name.length());
            // Non-managers see the name but cannot edit it.
            mEtName.setEnabled(isManager);
        }catch (Exception e){
            Log.e(TAG, "initView: ",e );
        }
    }

    private void initData() {
        try {
            Intent intent = this.getIntent();
            // A missing extra yields 0, which is treated below as no group.
            groupId = intent.getLongExtra(GROUP_ID, 0);
            isManager = intent.getBooleanExtra(GROUP_ISMANANGER,false);

            groups = Groups.findByGroupId(groupId);

            // Either a zero id or no stored row for the id closes the screen; an exception earlier
            // in this block leaves isInterrupt false.
            if (groupId == 0 || groups == null) {
                isInterrupt = true;
            }
        }catch (Exception e){
            Log.e(TAG, "initData: ",e );
        }

    }
    private void initToolbar() {
        try{
            tvBack = (TextView) findViewById(R.id.tvBack);
            tvChatBack = (TextView) findViewById(R.id.back_chat_text);
            tvBack.setVisibility(View.VISIBLE);
            tvChatBack.setVisibility(View.VISIBLE);
            tvChatBack.setText(R.string.str_update_groupName);
            mBtnOk = (TextView) findViewById(R.id.btnOk);
            if(isManager){
                mBtnOk.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the button's space in the toolbar layout.
                mBtnOk.setVisibility(View.INVISIBLE);
            }
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }catch (Exception e){
            Log.e(TAG, "initToolbar: ",e );
        }

    }

    private void initListener() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Whitespace-only input trims to an empty string and is ignored without
                    // feedback.
                    String teamName = mEtName.getText().toString().trim();
                    if (!TextUtils.isEmpty(teamName)) {
                        try{
                            // The dialog stays up until one of the two callbacks hides it.
                            showWaitingDialog(getString(R.string.str_update_groupName));
                            // enqueue runs the request on OkHttp's background thread, so both
                            // callbacks run off the main thread; toasts are posted to the main
                            // looper.
                            ImApi.putModifyGroupName(groupId,AppStatusManager.userId,teamName).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    hideWaitingDialog();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_update_groupName_fail));
                                            }catch (Exception e){
                                                Log.e(TAG, "run: ",e );
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    hideWaitingDialog();
                                    ResponseBody responseBody=response.body();
                                    try{
                                        String responseBodyTring = responseBody.string();
                                        JSONObject object = new JSONObject(responseBodyTring);
                                        // The reply is expected as JSON with a boolean status and
                                        // a data object carrying code and an optional msg; when
                                        // status is false nothing is shown beyond hiding the
                                        // dialog.
                                        if (object.getBoolean("status")) {
                                            JSONObject jsonObject = object.getJSONObject("data");
                                            // A missing code becomes an empty string, which falls
                                            // into the failure branch.
                                            String code = jsonObject.has("code") ? jsonObject.getString("code") : "";
                                            String msg = "";
                                            // Only the code "10000" counts as success.
                                            if ("10000".equals(code)) {
                                                if(groups!=null){
                                                    // The group row is saved first, then the matching
                                                    // group session is renamed, then a
                                                    // ModifyGroupNameNotice carrying the new name is
                                                    // sent for the group id.
                                                    groups.setName(teamName);
                                                    groups.save();
                                                    Session session = Session.findBySessionServerIdAndChatType(groups.getGroupId(), ChatType.GROUP.getType());
                                                    if (session != null) {
                                                        session.setName(teamName);
                                                        session.save();
                                                    }

                                                    ModifyGroupNameNotice notice = new ModifyGroupNameNotice();
                                                    notice.setType(NoticeType.ModifyGroupName);
                                                    notice.setName(teamName);
                                                    notice.sendNoticeMsg(groups.getGroupId());
                                                }
                                                // Runs on success even when groups is null, so the
                                                // screen closes in both cases.
                                                finish();
                                            } else {
                                                if (jsonObject.has("msg")) {
                                                    msg = jsonObject.getString("msg");
                                                }
                                                // A failure code with no msg, or an empty one, shows
                                                // nothing.
                                                if (!StrUtil.isEmpty(msg)) {
                                                    // msg is reassigned above, so it is not effectively
                                                    // final; this copy lets the Runnable capture it.
                                                    String finalMsg = msg;
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try{
                                                                UIUtils.showToast(getBaseContext(), finalMsg);
                                                            }catch (Exception e){
                                                                Log.e(TAG, "run: ",e );
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }catch (Exception e){
                                        // JSON parse errors, missing keys such as status or data,
                                        // and database errors all end here with the generic
                                        // failure toast.
                                        Log.e(TAG, "onResponse: putModifyGroupName", e);
                                        UIUtils.showToast(getBaseContext(), getString(R.string.str_update_groupName_fail));
                                    }finally {
                                        // The body is closed on every path, including after a
                                        // parse failure.
                                        if (responseBody != null) {
                                            responseBody.close();
                                        }
                                    }

                                }
                            });
                        }catch (Exception e){
                            // Catches errors thrown while building or enqueueing the request,
                            // before any callback runs.
                            Log.e(TAG, "onClick: ",e );
                        }
                    }
                }catch (Exception e){
                    Log.e(TAG, "onClick: ",e );
                }
            }
        });
    }
}
