/*
 * Screen where the user reports one chat message. onCreate reads the IMessage passed under MSG_ID
 * and finishes at once if there is none; otherwise it binds the views and a ChatAdapter over
 * mMessages. onResume puts that message in the list, the user types a reason, and Confirm posts
 * the message fields with the reason through ImApi. OkHttp callbacks run off the main thread, so
 * UI results are posted to the main looper. A success code shows a toast and closes the screen.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.adapter.ChatAdapter;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.KeyBoardUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ChatComplaintActivity extends ChatBaseActivity implements View.OnClickListener {
    private static final String TAG = "ChatComplaintActivity";
    /**
     * Set by initParam when no message came with the intent. onCreate checks it so it can finish
     * before any view is bound.
     */
    private boolean interrupt = false;
    private TextView tvBack;
    private LQRRecyclerView mCvMessage;
    private EditText etComplaintContent;
    private TextView tvTips;
    private Button btnConfirm;
    ChatAdapter mAdapter;
    /**
     * Intent extra key. Its value is the Serializable IMessage itself, which initParam reads.
     */
    public static final String MSG_ID = "MsgId";
    private IMessage message;
    private long msgId;
    /**
     * List handed to ChatAdapter as its data. initData checks its size before adding the message.
     */
    List<IMessage> mMessages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_chat_complaint);
        initParam();
        if (interrupt) {
            finish();
            // Returning here stops the rest of setup for a screen that is already closing.
            return;
        }
        initToolbar();
        initView();
        setAdapter();
        initListener();
    }

    private void initParam() {
        message = (IMessage)getIntent().getSerializableExtra(MSG_ID);
        if (message == null){
            interrupt = true;
        }
    }

    private void initToolbar() {
        tvBack =  findViewById(R.id.tvBack);
    }

    private void initView() {
        mCvMessage =  findViewById(R.id.cvMessage);
        etComplaintContent =  findViewById(R.id.et_complaint_content);
        tvTips =  findViewById(R.id.tv_tips);
        btnConfirm =  findViewById(R.id.btnConfirm);
        etComplaintContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME Done action and a hardware Enter key; event may be null,
                // hence the null check. Returning true consumes the event after hiding the
                // keyboard, while false leaves other actions to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    KeyBoardUtils.closeKeybord(etComplaintContent, ChatComplaintActivity.this);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置Adapter
     */
    public void setAdapter(){
        // The first call creates the adapter over mMessages. A later call rebinds the existing
        // adapter and refreshes it, keeping the same list.
        if (mAdapter == null) {
            mAdapter = new ChatAdapter(this, this, mMessages);
            mCvMessage.setAdapter(mAdapter);
        } else {
            mCvMessage.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initListener() {
        tvTips.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen returns to the foreground, so
        // initData must tolerate repeated calls.
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvBack:
                finish();
                break;
            case R.id.tv_tips:
                Intent intent = new Intent(ChatComplaintActivity.this , ChatWebViewActivity.class);
                // Opens the complaint guidance page from ImApi.getComplaintTips in
                // ChatWebViewActivity, with hideMoreMenu set to true.
                intent.putExtra("url", ImApi.getComplaintTips());
                intent.putExtra("hideMoreMenu",true);
                startActivity(intent);
                break;
            case R.id.btnConfirm:
                complaintConfirm();
                break;
            default:
                break;
        }
    }

    private void initData() {
        // Called from onResume on the main thread, so runOnUiThread runs the block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (message!=null) {
                        // Adds the message only while the list is empty, so a later resume does
                        // not show it twice. A failure is only logged and the screen stays open.
                        if (mMessages.size() == 0)
                            mAdapter.addFirstItem(message);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: ",e );
                }
            }
        });
    }

    /**
     * 投诉确定
     */
    private void complaintConfirm() {
        try {
            if (this.message != null) {
                // The dialog stays up until a callback hides it. The request carries the reported
                // message's sender id and name, session server id, creation time, content, both
                // type fields and sync key, followed by the trimmed reason text and the current
                // user's id and name from AppStatusManager.
                showWaitingDialog(getString(R.string.str_waiting));
                // 发起投诉
                ImApi.postSaveUnfavorableMsgAudit(this.message.getFrom(), this.message.getFromName(), this.message.getSessionServerId(), this.message.getCreatedDateTime(), this.message.getContent(), this.message.getmType(), this.message.getcType(), this.message.getSyncKey(), etComplaintContent.getText().toString().trim(), AppStatusManager.userId, AppStatusManager.userName)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // OkHttp calls back on a worker thread, so hiding the dialog and
                                // showing the failure toast are posted to the main looper.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            hideWaitingDialog();
                                            UIUtils.showToast(getBaseContext(), getString(R.string.chat_complaint_failure));
                                        } catch (Exception e) {
                                            Log.e(TAG, "run: ",e );
                                        }

                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // try-with-resources closes the response body after it is read.
                                // Any parse error, such as a non-JSON body or a missing "status",
                                // is caught below and only logged.
                                try (ResponseBody body = response.body()){
                                    hideWaitingDialog();
                                    String text = body.string();
                                    JSONObject json = new JSONObject(text);
                                    // Success needs status true and data.code equal to "10000".
                                    // For example, {"status":true,"data":{"code":"10000"}} shows
                                    // the success toast and finishes. A missing code compares as
                                    // "" and shows the failure toast, and status false shows no
                                    // toast at all.
                                    if (json.getBoolean("status")) {
                                        JSONObject dataJson = json.getJSONObject("data");
                                        if ("10000".equals(dataJson.has("code") ? dataJson.getString("code") : ""))
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UIUtils.showToast(getBaseContext(), getString(R.string.chat_complaint_success));
                                                    finish();
                                                }
                                            });
                                        else
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        UIUtils.showToast(getBaseContext(), getString(R.string.chat_complaint_failure));
                                                    } catch (Exception e) {
                                                        Log.e(TAG, "run: ",e );
                                                    }
                                                }
                                            });
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: ",e );
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Log.e(TAG, "complaintConfirm: ",e );
        }
    }
}
