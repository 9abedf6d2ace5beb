/*
 * Lists the service platforms passed in the launch intent and lets the user either drill into a
 * level or open a customer-service chat. A row with children starts another instance of this
 * activity with a copy of those children and the row's name as title, so each level is its own
 * screen. A leaf row takes its staff list and shows a tip if the current user is one of the staff.
 * Otherwise it opens the existing local service group chat or, after confirmation, asks the server
 * to create the group. On success the server's session id is used to record a local session (staff
 * plus current user) and to open ChatActivity on the UI thread. An empty or missing list leaves
 * the screen without an adapter or title.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.observable.IMServiceMember;
import com.jalronex.tinsecret.chat.sdk.observable.IMServicePlatform;
import com.jalronex.tinsecret.chat.sdk.service.SessionService;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SubServiceChatActivity extends ChatBaseActivity{

    public static final String TAG = SubServiceChatActivity.class.getName() + "TAG";

    TextView tvBack;
    TextView tvChatBack;
    ImageView ivBackMain;
    LQRRecyclerView mCvSubService;

    private LQRAdapterForRecyclerView<IMServicePlatform> mAdapter;
    private List<IMServicePlatform> mSubServiceList = new ArrayList<>();
    private String serviceName = "";

    /**
     * Extra keys used both by whoever opens this screen and by this screen when it opens itself
     * for a child level.
     */
    public static final String SubServiceName = "SubServiceName";
    public static final String SubServiceList = "SubServiceList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subservice_chat);
        mCvSubService = findViewById(R.id.cvSubService);
        initToolbar();
        // initToolbar must run first: initParam sets the title on tvChatBack, which initToolbar
        // looks up.
        initParam();
    }


    private void initToolbar() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setText(R.string.fallback);
        tvChatBack = (TextView) findViewById(R.id.back_chat_text);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubServiceChatActivity.this.finish();
            }
        });

        ivBackMain = findViewById(R.id.ivBack);
        ivBackMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(SubServiceChatActivity.this, ChatMainActivity.class);
                    // With FLAG_ACTIVITY_SINGLE_TOP an instance already on top of the task is
                    // reused rather than a new one being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initParam() {
        try {
            Intent intent = getIntent();
            // Unchecked cast; an extra of another type throws ClassCastException, which is only
            // logged below.
            mSubServiceList = (List<IMServicePlatform>) intent.getSerializableExtra(SubServiceList);
            serviceName = intent.getStringExtra(SubServiceName);
            // Nothing to show, so neither the adapter nor the title is set.
            if (mSubServiceList == null || mSubServiceList.isEmpty())
                return;
            setAdapter();
            // Title is shortened by StrUtil.shortName with a limit of 12.
            tvChatBack.setText(StrUtil.shortName(serviceName, 12));
        } catch (Exception e) {
            Log.e(TAG, "initParam: ", e);
        }
    }


    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new LQRAdapterForRecyclerView<IMServicePlatform>(this, R.layout.item_service_platform_rv, mSubServiceList) {
                @Override
                public void convert(LQRViewHolderForRecyclerView helper, final IMServicePlatform item, int position) {
                    ImageView ivHeader = helper.getView(R.id.ivHeader);
                    ivHeader.setVisibility(View.VISIBLE);
                    // The default avatar is set first, so a recycled row never keeps an image left
                    // over from another row.
                    ivHeader.setImageResource(R.mipmap.default_service_avatar);
                    if (!StrUtil.isEmpty(item.getAvatar())) {
                        ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(item.getAvatar()), ivHeader);
                    }else {
                        ivHeader.setImageResource(R.mipmap.default_service_avatar);
                    }
                    helper.setText(R.id.tvName, item.getName());
                    helper.setText(R.id.tvMsg, item.getDescription());
                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (item.isHasChild()) {
                                    // Copied into an ArrayList so it can travel as a Serializable
                                    // extra; a null children list makes addAll throw, caught and
                                    // logged below.
                                    List<IMServicePlatform> subServiceList = new ArrayList<>();
                                    subServiceList.addAll(item.getChildren());
                                    if (subServiceList.isEmpty())
                                        return;
                                    Intent intent = new Intent(SubServiceChatActivity.this, SubServiceChatActivity.class);
                                    // The cast selects the Serializable overload of putExtra.
                                    intent.putExtra(SubServiceChatActivity.SubServiceList, (Serializable) subServiceList);
                                    intent.putExtra(SubServiceChatActivity.SubServiceName, item.getName());
                                    SubServiceChatActivity.this.startActivity(intent);
                                } else {

                                    //服务平台对应的客服列表
                                    final List<IMServiceMember> staffs = new ArrayList<>();
                                    // Copy of the platform's staff, so adding the current user
                                    // later changes only this copy and not the item.
                                    staffs.addAll(item.getStaffs());
                                    if (staffs.isEmpty())
                                        return;
                                    // The first staff member's id is later passed as the creator
                                    // id of the local session.
                                    final long createId = staffs.get(0).getId();
                                    final long selfUserId = AppStatusManager.userId;
                                    // Probe object holding only the current user's id and name;
                                    // the contains check below depends on IMServiceMember's
                                    // equals.
                                    final IMServiceMember staff = new IMServiceMember();
                                    staff.setId(AppStatusManager.userId);
                                    staff.setName(AppStatusManager.userName);

                                    // A user who is listed as staff of this platform gets a tip
                                    // and no chat.
                                    if (staffs.contains(staff)) {
                                        UIUtils.showToast(getBaseContext(), getString(R.string.str_kf_tips));
                                        return;
                                    }

                                    // A local group already linked to this service id is reused
                                    // instead of creating a new one.
                                    final Groups groups = Groups.findServiceByServiceId(item.getId());
                                    // Group name is the platform name and user name joined by an
                                    // underscore, e.g. "Billing" and "user1" give "Billing_user1".
                                    final String groupName = item.getName() + "_" + AppStatusManager.userName;
                                    if (groups == null) {
                                        showMaterialDialog("", getString(R.string.str_service_create_tips),
                                                getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            hideMaterialDialog();
                                                            showWaitingDialog(getString(R.string.str_service_create_waiting));
                                                            // The request runs asynchronously through OkHttp;
                                                            // the platform id is narrowed from Long to int for
                                                            // this call.
                                                            ImApi.postNewServiceGroup(selfUserId,
                                                                    groupName, item.getId().intValue(), staffs)
                                                                    .enqueue(new Callback() {
                                                                        @Override
                                                                        public void onFailure(Call call, IOException e) {
                                                                            // A network failure closes the waiting dialog and shows
                                                                            // the creation failure message.
                                                                            hideWaitingDialog();
                                                                            Log.e(TAG, "onFailure: ", e);
                                                                            UIUtils.showToast(SubServiceChatActivity.this.getBaseContext(),
                                                                                    SubServiceChatActivity.this.getString(R.string.str_create_group_fail));
                                                                        }

                                                                        @Override
                                                                        public void onResponse(Call call, Response response) throws IOException {
                                                                            // The waiting dialog is closed before parsing, so it
                                                                            // disappears whatever the outcome.
                                                                            hideWaitingDialog();
                                                                            ResponseBody body = response.body();
                                                                            try {
                                                                                // Reads the whole body; a null body throws, which is
                                                                                // only logged, and the finally block then skips
                                                                                // close.
                                                                                String json = body.string();
                                                                                JSONObject reponseJsonObject = new JSONObject(json);

                                                                                // The reply must be JSON with a boolean "status"
                                                                                // and, on success, a long "data"; a missing key
                                                                                // throws JSONException, which is logged without a
                                                                                // toast.
                                                                                boolean status = reponseJsonObject.getBoolean("status");
                                                                                if (status) {//创建成功，回调本地

                                                                                    final long sessionServerId = reponseJsonObject.getLong("data");
                                                                                    // A session id of 0 or less counts as failure.
                                                                                    if (sessionServerId > 0) {
                                                                                        // The current user joins the member list only after
                                                                                        // the server confirms, so the local session holds
                                                                                        // both staff and user.
                                                                                        staffs.add(staff);
                                                                                        SessionService.createServiceSession(createId, groupName, item.getId(), sessionServerId,
                                                                                                staffs, Groups.GroupType.SERVICE_PLATFORM.getType(), ChatType.SERVICE_PLATFORM.getType());

                                                                                        // Starting the chat screen is moved to the UI thread
                                                                                        // because this callback runs on an OkHttp thread.
                                                                                        runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                try {
                                                                                                    Intent intent = new Intent(SubServiceChatActivity.this, ChatActivity.class);
                                                                                                    intent.putExtra("sessionServerId", sessionServerId);
                                                                                                    intent.putExtra("chatType", ChatType.SERVICE_PLATFORM.getType());
                                                                                                    intent.putExtra("sessionName", item.getName());
                                                                                                    SubServiceChatActivity.this.startActivity(intent);
                                                                                                } catch (Exception e) {
                                                                                                    Log.e(TAG, "run: ", e);
                                                                                                }
                                                                                            }
                                                                                        });
                                                                                    } else {
                                                                                        // Success status but no usable session id shows the
                                                                                        // same failure toast as a false status.
                                                                                        UIUtils.showToast(SubServiceChatActivity.this.getBaseContext(),
                                                                                                SubServiceChatActivity.this.getString(R.string.str_create_group_fail));
                                                                                    }

                                                                                } else {
                                                                                    UIUtils.showToast(SubServiceChatActivity.this.getBaseContext(),
                                                                                            SubServiceChatActivity.this.getString(R.string.str_create_group_fail));
                                                                                }

                                                                            } catch (Exception e) {
                                                                                Log.e(TAG, "onResponse: ", e);
                                                                            } finally {
                                                                                // Closing in finally releases the response even when
                                                                                // parsing fails.
                                                                                if (body != null) {
                                                                                    body.close();
                                                                                }
                                                                            }
                                                                        }
                                                                    });

                                                        } catch (Exception e) {
                                                            Log.e(TAG, "onClick: ", e);
                                                        }
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Cancel only dismisses the dialog; no request is
                                                        // sent.
                                                        SubServiceChatActivity.this.hideMaterialDialog();
                                                    }
                                                });

                                    } else {
                                        Intent intent = new Intent(SubServiceChatActivity.this, ChatActivity.class);
                                        // The existing group's id serves as the session id, with
                                        // the same extras as the newly created case.
                                        intent.putExtra("sessionServerId", groups.getGroupId());
                                        intent.putExtra("chatType", ChatType.SERVICE_PLATFORM.getType());
                                        intent.putExtra("sessionName", item.getName());
                                        SubServiceChatActivity.this.startActivity(intent);
                                    }
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "onClick: ", e);
                            }
                        }
                    });
                }
            };
            mCvSubService.setAdapter(mAdapter);
        } else {
            // Later calls reattach the existing adapter and redraw it from mSubServiceList.
            mCvSubService.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }
}
