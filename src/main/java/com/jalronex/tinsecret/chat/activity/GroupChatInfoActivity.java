/*
 * Shows and edits the settings of one group chat, whose server id comes from the launching intent.
 * Startup reads the id, loads the local group row and the caller's manager flag, and then queries
 * members on a worker thread to fill a grid. For managers the grid ends with add and remove tiles.
 * The no-disturb and mute-all switches call the server first and write the local row only on a
 * success code, and roll the switch back otherwise. Pin-to-top and nickname display change only
 * local rows and notify observers, while onResume re-reads local rows to refresh the labels after
 * each change.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.optionitemview.OptionItemView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.MemberQuitNotice;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ModifyGroupNicknameNotice;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.MuteAllNotice;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.UnMuteAllNotice;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;
import com.jalronex.tinsecret.chat.sdk.observable.IMSessionObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMShowNickNameObservable;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.view.CustomDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * All UI work runs on the main thread. The OkHttp callbacks and the member query run on other
 * threads and hand their results back through runOnUiThread or a main-looper Handler. Fields are
 * shared across these paths: mGroupMemberList backs the adapter, mIsManager decides its shape, and
 * groups holds the row loaded by initData.
 */
public class GroupChatInfoActivity extends ChatBaseActivity {
    private static final String TAG = "GroupChatInfoActivity";

    /**
     * Intent extra keys read by initParam. The id extra is read as a long with default 0, so a
     * launch without it, or with 0, ends the screen before any data loads. The name extra is only
     * a fallback label that onResume uses when the group row has no name.
     */
    public static final String GROUP_CHEAT_INFO_SESSION_SERVER_ID = "sessionServerId";  //群ID
    public static final String GROUP_CHAT_INFO_SESSION_NAME = "sessionName";  //群名


    /**
     * Request codes for the two member picker screens. onActivityResult switches on them to decide
     * whether the returned id list is for adding or removing members.
     */
    public static final int REQ_ADD_MEMBERS = 1000;
    public static final int REQ_REMOVE_MEMBERS = 1001;
    /**
     * Result code set just before leaving after a successful quit, so the screen that started this
     * one can tell that the group was left.
     */
    public static final int RESP_QUIT_TEAM = 10000;

    /**
     * View references bound in initView from activity_group_chat_info and used by every later
     * step.
     */
    LQRRecyclerView mRvMember;
    LinearLayout llAnnouncement;  //群公告
    OptionItemView oivGroupId;
    OptionItemView mOivTeamName;  //群组名称
    OptionItemView mOivTeamManage;
    OptionItemView mOivNickNameInTeam;  //群昵称
    SwitchButton mSbNoDisturb;
    SwitchButton mSbChatTop;
    SwitchButton msbMuteAll;
    SwitchButton msbShowNickName;
    TextView tvTeamInfoMore;
    LinearLayout llShowMuteAll;
    Button btnQuitTeam;  //退出群

    TextView mTvAnnouncement;  //群公告描述
    View mVLineTeamManage;
    /**
     * Server id of the group, used as the key for every local query and API call on this screen.
     * It is fixed once initParam has run.
     */
    private long sessionServerId;
    private String sessionName;
    /**
     * Group row loaded by initData and reloaded each time initData runs. The setting handlers look
     * the row up again rather than use this copy, but the announcement editor and the notice
     * senders use this field.
     */
    private Groups groups;

    /**
     * True when the current user manages this group, as GroupMember.isManager reports in initData.
     * It decides whether the grid gets the two trailing action tiles, whether the announcement
     * opens an editor, and whether the mute-all row is visible.
     */
    private boolean mIsManager;


    /**
     * The nickname dialog on screen, or null. It is set when the dialog opens and set back to null
     * wherever the dialog is dismissed, so each later path checks it before dismissing.
     */
    private CustomDialog mDialog;
    /**
     * Backing list handed to the adapter once. It is only cleared and refilled, never replaced,
     * because the adapter keeps this same list object and notifyDataSetChanged relies on that. For
     * managers its last two entries are null placeholders for the add and remove tiles.
     */
    private List<GroupMember> mGroupMemberList = new ArrayList<>();
    private LQRAdapterForRecyclerView mAdapter;
    /**
     * Set by initParam or initData when the screen has nothing to show. onCreate checks it after
     * each of them and finishes early.
     */
    private boolean isInterrupt = false;
    TextView tvBack;
    TextView tvChatBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the parameter check, so even a launch that aborts creates
        // its views before finishing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_info);
        // Order matters here. The id must be read before anything queries by it, views must be
        // bound before the UI callback in initData fills the grid, and initViewDisPlay needs the
        // groups row that initData loads.
        initParam();
        if (isInterrupt) {
            finish();
            return;
        }

        initView();
        initToolbar();
        initData();
        // initData sets the flag when no local group row exists for the id, so the switches are
        // never set up from a missing row.
        if (isInterrupt) {
            finish();
            return;
        }
        // The switches are set before any listener is attached. Because of this, these first
        // setChecked calls cannot trigger the pin-to-top and nickname-display listeners, which
        // would write the same values back.
        initViewDisPlay();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the member list that the adapter holds when the screen is destroyed.
        if (mGroupMemberList != null && !mGroupMemberList.isEmpty()) {
            mGroupMemberList.clear();
        }
    }

    private void initParam() {
        try {
            // getLongExtra returns 0 when the extra is absent, so 0 also means "no group". For
            // example, an intent carrying sessionServerId 123 lets startup continue, while an
            // intent without the key sets isInterrupt.
            sessionServerId = getIntent().getLongExtra(GROUP_CHEAT_INFO_SESSION_SERVER_ID, 0);
            if (sessionServerId == 0) {
                isInterrupt = true;
            }
            // A null name is allowed here. onResume then falls back to the built-in unnamed label.
            sessionName = getIntent().getStringExtra(GROUP_CHAT_INFO_SESSION_NAME);
        } catch (Exception e) {
            Log.e(TAG, "initParam: ", e);
        }
    }

    private void initView() {
        try {
            // Bound before initToolbar and initData, because both of them use these views.
            mRvMember = findViewById(R.id.rvMember);
            mOivTeamName = findViewById(R.id.oivTeamName);
            oivGroupId = findViewById(R.id.oivGroupId);
            mTvAnnouncement = findViewById(R.id.tvAnnouncement);
            mVLineTeamManage = findViewById(R.id.vLineTeamManage);
            mOivTeamManage = findViewById(R.id.oivTeamManage);
            mOivNickNameInTeam = findViewById(R.id.oivNickNameInTeam);
            mSbNoDisturb = findViewById(R.id.sbNoDisturb);
            mSbChatTop = findViewById(R.id.sbChatTop);
            msbMuteAll = findViewById(R.id.sbMuteAll);
            tvTeamInfoMore = findViewById(R.id.teamChatInfoMore);
            llAnnouncement = findViewById(R.id.llAnnouncement);
            llShowMuteAll = findViewById(R.id.llShowMuteAll);
            btnQuitTeam = findViewById(R.id.btnQuitTeam);
            msbShowNickName = findViewById(R.id.sbShowNickName);
        } catch (Exception e) {
            Log.e(TAG, "initView: ", e);
        }

    }

    private void initViewDisPlay() {
        try {
            // Each switch mirrors a flag of the local group row. With no row, the defaults are
            // off, off, off and shown. Nickname display is the inverse of the stored hide flag, so
            // hideNickName false shows that switch as on.
            mSbNoDisturb.setChecked(groups != null ? groups.isNoDisturb() : false);
            mSbChatTop.setChecked(groups != null ? groups.isTop() : false);
            msbMuteAll.setChecked(groups != null ? groups.isMute() : false);
            msbShowNickName.setChecked(groups != null ? !groups.isHideNickName() : true);
        } catch (Exception e) {
            Log.e(TAG, "initViewDisPlay: ", e);
        }

    }

    private void initToolbar() {
        try {
            // tvBack closes the screen. tvChatBack shows the title together with the member count.
            tvBack = findViewById(R.id.tvBack);
            tvChatBack = findViewById(R.id.back_chat_text);
            tvBack.setVisibility(View.VISIBLE);
            tvChatBack.setVisibility(View.VISIBLE);
            // Member count comes from the local database. onResume refreshes it after adding or
            // removing members.
            int groupMemberCount = GroupMember.getCountByGroupId(sessionServerId);
            // The title is the localized chat label followed by the count in parentheses; for
            // example, a count of 12 gives the label plus "(12)". onResume builds the same string
            // again.
            String title_count = this.getString(R.string.str_chat_msg) + "(" + groupMemberCount + ")";
            tvChatBack.setText(title_count);
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initToolbar: ", e);
        }


    }

    private void initData() {
        try {
            // The manager flag is read before the member query starts, so the UI callback below
            // can size the list by it.
            mIsManager = GroupMember.isManager(sessionServerId, AppStatusManager.userId);
            // A missing group row aborts the screen through isInterrupt, and the member query is
            // never started.
            groups = Groups.findByGroupId(sessionServerId);
            if (groups == null) {
                isInterrupt = true;
                return;
            }
            // The query runs on the normal thread pool so the database read stays off the main
            // thread.
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Rows are requested with 46 and an order clause of member type descending,
                    // then user id ascending. SortUtils.sortGroupMembers then re-sorts them, and
                    // that final order is the one shown. An empty result returns without touching
                    // the current list or the adapter.
                    final List<GroupMember> groupMembers = GroupMember.findByGroupId(sessionServerId, 46, " memberType desc,userId asc ");
                    if (groupMembers.size() == 0) return;
                    SortUtils.sortGroupMembers(groupMembers);
                    // List and view changes move to the main thread, because the adapter and
                    // tvTeamInfoMore must only be changed there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mGroupMemberList.clear();
                                // Managers get at most 43 members plus two null placeholders, and
                                // non-managers get at most 45 members, so either grid holds up to
                                // 45 cells. For example, 46 rows for a manager give 43 members,
                                // two placeholders and a visible "more" link, while 30 rows give
                                // all 30 plus the placeholders and hide the link.
                                if (mIsManager) {
                                    if (groupMembers.size() > 43) {
                                        mGroupMemberList.addAll(groupMembers.subList(0, 43));
                                        tvTeamInfoMore.setVisibility(View.VISIBLE);
                                    } else {
                                        mGroupMemberList.addAll(groupMembers);
                                        tvTeamInfoMore.setVisibility(View.GONE);
                                    }
                                    // The two nulls must come last. The adapter treats positions
                                    // size-2 and size-1 as the add and remove tiles and never
                                    // reads item fields at those positions.
                                    mGroupMemberList.add(null);
                                    mGroupMemberList.add(null);
                                } else {
                                    if (groupMembers.size() > 45) {
                                        mGroupMemberList.addAll(groupMembers.subList(0, 45));
                                        tvTeamInfoMore.setVisibility(View.VISIBLE);
                                    } else {
                                        mGroupMemberList.addAll(groupMembers);
                                        tvTeamInfoMore.setVisibility(View.GONE);
                                    }
                                }
                                // Creates the adapter on the first load. When initData runs again
                                // after a member change, this only notifies the existing adapter.
                                setAdapter();
                            } catch (Exception e) {
                                Log.e(TAG, "run: ",e );
                            }

                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initData: ", e);
        }

    }

    private void initListener() {
        // Uses a click listener rather than a checked-change listener, so the setChecked calls in
        // the failure paths revert the switch without starting another request.
        mSbNoDisturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置免打扰
                boolean isChecked = mSbNoDisturb.isChecked();
                // Read after the click has toggled the switch, so isChecked holds the state the
                // user asked for. Nothing is sent and no dialog is shown unless the group row
                // still exists locally.
                Groups groups = Groups.findByGroupId(sessionServerId);
                if (groups != null) {
                    // The waiting dialog is hidden in each callback path: network failure, success
                    // and rejection.
                    showWaitingDialog(getString(R.string.str_waiting));
                    if (isChecked) {
                        //显示屏蔽
                        ImApi.putNoDisturb(AppStatusManager.userId, sessionServerId, ChatType.GROUP.getType()).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // OkHttp calls onFailure off the main thread, so the dialog, the
                                // toast and the switch are handled through a main-looper Handler.
                                // Flipping the current state undoes the user's toggle, which here
                                // sets it back to off.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            hideWaitingDialog();
                                            UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail_try));
                                            mSbNoDisturb.setChecked(!mSbNoDisturb.isChecked());
                                        } catch (Exception e) {
                                            Log.e(TAG, "run: ",e );
                                        }

                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                ResponseBody body = response.body();
                                try {
                                    // The local row is written only after the reply is parsed.
                                    // Status must be true and data.code must equal the string
                                    // "10000". Any other code, a false status or a parse error
                                    // puts the switch back to off.
                                    hideWaitingDialog();
                                    String data = body.string();
                                    JSONObject result = new JSONObject(data);
                                    if (result.getBoolean("status")) {
                                        JSONObject jsonData = result.getJSONObject("data");
                                        if ("10000".equals(jsonData.has("code") ? jsonData.getString("code") : "")) {
                                            // The row is fetched again rather than reused, so the
                                            // flag is set on the latest local copy before saving.
                                            Groups groups = Groups.findByGroupId(sessionServerId);
                                            if (groups != null) {
                                                groups.setNoDisturb(true);
                                                groups.save();
                                                // Observers of IMSessionObservable receive a
                                                // one-item list for this group with the no-disturb
                                                // refresh flag set, so other screens that show this
                                                // session can update.
                                                IMSession session = IMSession.init(sessionServerId, ChatType.GROUP.getType());
                                                session.setRefreshNoDisturb(true);
                                                List<IMSession> sessions = new ArrayList<>();
                                                sessions.add(session);
                                                IMSessionObservable.getInstance().notifyDataChange(sessions);
                                            }
                                        } else {
                                            String msg = "";
                                            if (jsonData.has("msg")) {
                                                msg = jsonData.getString("msg");
                                            }
                                            // On rejection the switch is rolled back. The server's
                                            // message is shown when it supplied one.
                                            if (!StrUtil.isEmpty(msg)) {
                                                final String finalMsg = msg;
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            UIUtils.showToast(getBaseContext(), finalMsg);
                                                            mSbNoDisturb.setChecked(false);
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "run: ",e );
                                                        }

                                                    }
                                                });
                                            } else {
                                                // With no server message, rollbackSwitch shows the
                                                // generic retry toast and sets the switch to off.
                                                rollbackSwitch(mSbNoDisturb, false);
                                            }
                                        }
                                    } else {
                                        rollbackSwitch(mSbNoDisturb, false);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: ",e );
                                    rollbackSwitch(mSbNoDisturb, false);
                                } finally {
                                    if (body != null) {
                                        body.close();
                                    }
                                }
                            }

                        });
                    } else {
                        //取消屏蔽
                        ImApi.putCancelNoDisturb(AppStatusManager.userId, sessionServerId, ChatType.GROUP.getType()).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            hideWaitingDialog();
                                            UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail_try));
                                            mSbNoDisturb.setChecked(!mSbNoDisturb.isChecked());
                                        } catch (Exception e) {
                                            Log.e(TAG, "run: ",e );
                                        }

                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                ResponseBody body = response.body();
                                try {
                                    hideWaitingDialog();
                                    String data = body.string();
                                    JSONObject result = new JSONObject(data);
                                    if (result.getBoolean("status")) {
                                        JSONObject jsonData = result.getJSONObject("data");
                                        if ("10000".equals(jsonData.has("code") ? jsonData.getString("code") : "")) {
                                            Groups groups = Groups.findByGroupId(sessionServerId);
                                            if (groups != null) {
                                                groups.setNoDisturb(false);
                                                groups.save();
                                                IMSession session = IMSession.init(sessionServerId, ChatType.GROUP.getType());
                                                session.setRefreshDisturb(true);
                                                List<IMSession> sessions = new ArrayList<>();
                                                sessions.add(session);
                                                IMSessionObservable.getInstance().notifyDataChange(sessions);
                                            }
                                        } else {
                                            String msg = "";
                                            if (jsonData.has("msg")) {
                                                msg = jsonData.getString("msg");
                                            }
                                            if (!StrUtil.isEmpty(msg)) {
                                                final String finalMsg = msg;
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            UIUtils.showToast(getBaseContext(), finalMsg);
                                                            mSbNoDisturb.setChecked(true);
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "run: ",e );
                                                        }

                                                    }
                                                });
                                            } else {
                                                // With no server message, rollbackSwitch shows the
                                                // generic retry toast and sets the switch back to
                                                // on.
                                                rollbackSwitch(mSbNoDisturb, true);
                                            }
                                        }
                                    } else {
                                        rollbackSwitch(mSbNoDisturb, true);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: ",e );
                                    rollbackSwitch(mSbNoDisturb, true);
                                } finally {
                                    if (body != null) {
                                        body.close();
                                    }
                                }
                            }

                        });
                    }
                }
            }
        });

        // Pin-to-top is local only, with no server call, so the change applies at once. The group
        // row and the session row both carry the flag and are both saved. A missing row is skipped
        // without stopping the other one.
        mSbChatTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    final Groups groups = Groups.findByGroupId(sessionServerId);
                    if (groups != null) {
                        groups.setTop(isChecked);
                        groups.save();
                    }
                    Session session = Session.findBySessionServerIdAndChatType(sessionServerId, ChatType.GROUP.getType());
                    if (session != null) {
                        session.setTop(isChecked);
                        session.save();
                    }
                    // Observers receive one session entry carrying either the pin or the unpin
                    // refresh flag, chosen by the new state.
                    IMSession imSession = IMSession.init(sessionServerId, ChatType.GROUP.getType());
                    if (isChecked) {
                        imSession.setRefreshTop(true);
                    } else {
                        imSession.setRefreshCancelTop(true);
                    }
                    List<IMSession> sessions = new ArrayList<>();
                    sessions.add(imSession);
                    IMSessionObservable.getInstance().notifyDataChange(sessions);
                } catch (Exception e) {
                    Log.e(TAG, "onCheckedChanged: ",e );
                }

            }
        });


        // Nickname display is also local. The switch means "shown" while the row stores "hidden",
        // which is why the value is negated: turning the switch on saves hideNickName false.
        msbShowNickName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    final Groups groups = Groups.findByGroupId(sessionServerId);
                    if (groups != null) {
                        groups.setHideNickName(!isChecked);
                        groups.save();
                        //更新会话界面是否显示群成员昵称,true显示，false不显示
                        IMShowNickNameObservable.getInstance().notifyDataChange(isChecked);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onCheckedChanged: ",e );
                }

            }
        });


        // Mute-all follows the same request, parse and rollback steps as no-disturb, but on
        // success it also sends a group notice. The row holding this switch is visible only to
        // managers, as onResume decides.
        msbMuteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //设置是否开启禁言模式
                    boolean isChecked = msbMuteAll.isChecked();
                    // As with no-disturb, isChecked is the requested state, and nothing happens
                    // unless the local group row exists.
                    Groups groups = Groups.findByGroupId(sessionServerId);
                    if (groups != null) {
                        showWaitingDialog(getString(R.string.str_waiting));
                        if (isChecked) {
                            //显示屏蔽
                            ImApi.putMuteGroup(sessionServerId, AppStatusManager.userId).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                hideWaitingDialog();
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail_try));
                                                // On network failure the current state is inverted,
                                                // which undoes the user's toggle.
                                                msbMuteAll.setChecked(!msbMuteAll.isChecked());
                                            } catch (Exception e) {
                                                Log.e(TAG, "run: ",e );
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    ResponseBody body = response.body();
                                    try {
                                        hideWaitingDialog();
                                        String data = body.string();
                                        JSONObject result = new JSONObject(data);
                                        if (result.getBoolean("status")) {
                                            JSONObject jsonData = result.getJSONObject("data");
                                            // Success requires data.code "10000". Only then is the
                                            // mute flag saved and a MuteAllNotice sent to the
                                            // group id taken from the freshly read local row.
                                            if ("10000".equals(jsonData.has("code") ? jsonData.getString("code") : "")) {
                                                Groups groups = Groups.findByGroupId(sessionServerId);
                                                if (groups != null) {
                                                    groups.setMute(true);
                                                    groups.save();
                                                    MuteAllNotice muteAllNotice = new MuteAllNotice();
                                                    muteAllNotice.setType(NoticeType.MuteAll);
                                                    muteAllNotice.sendNoticeMsg(groups.getGroupId());
                                                }
                                            } else {
                                                String msg = "";
                                                if (jsonData.has("msg")) {
                                                    msg = jsonData.getString("msg");
                                                }
                                                if (!StrUtil.isEmpty(msg)) {
                                                    final String finalMsg = msg;
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                UIUtils.showToast(getBaseContext(), finalMsg);
                                                                // When the server sends a message, the switch is
                                                                // inverted from its current state. The other
                                                                // rejection paths below set it explicitly to off.
                                                                msbMuteAll.setChecked(!msbMuteAll.isChecked());
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "run: ",e );
                                                            }

                                                        }
                                                    });
                                                } else {
                                                    rollbackSwitch(msbMuteAll, false);
                                                }
                                            }
                                        } else {
                                            rollbackSwitch(msbMuteAll, false);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "onResponse: ",e );
                                        rollbackSwitch(msbMuteAll, false);
                                    } finally {
                                        if (body != null) {
                                            body.close();
                                        }
                                    }
                                }
                            });
                        } else {
                            //取消屏蔽
                            ImApi.putUnmuteGroup(sessionServerId, AppStatusManager.userId).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                hideWaitingDialog();
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail_try));
                                                msbMuteAll.setChecked(!msbMuteAll.isChecked());
                                            } catch (Exception e) {
                                                Log.e(TAG, "run: ",e );
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    ResponseBody body = response.body();
                                    try {
                                        hideWaitingDialog();
                                        String data = body.string();
                                        JSONObject result = new JSONObject(data);
                                        if (result.getBoolean("status")) {
                                            JSONObject jsonData = result.getJSONObject("data");
                                            if ("10000".equals(jsonData.has("code") ? jsonData.getString("code") : "")) {
                                                Groups groups = Groups.findByGroupId(sessionServerId);
                                                if (groups != null) {
                                                    groups.setMute(false);
                                                    groups.save();
                                                    UnMuteAllNotice unMuteAllNotice = new UnMuteAllNotice();
                                                    unMuteAllNotice.setType(NoticeType.UnMuteAll);
                                                    unMuteAllNotice.sendNoticeMsg(groups.getGroupId());
                                                }
                                            } else {
                                                String msg = "";
                                                if (jsonData.has("msg")) {
                                                    msg = jsonData.getString("msg");
                                                }
                                                if (!StrUtil.isEmpty(msg)) {
                                                    final String finalMsg = msg;
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                UIUtils.showToast(getBaseContext(), finalMsg);
                                                                msbMuteAll.setChecked(!msbMuteAll.isChecked());
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "run: ",e );
                                                            }

                                                        }
                                                    });
                                                } else {
                                                    rollbackSwitch(msbMuteAll, true);
                                                }
                                            }
                                        } else {
                                            rollbackSwitch(msbMuteAll, true);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "onResponse: ",e );
                                        rollbackSwitch(msbMuteAll, true);
                                    } finally {
                                        if (body != null) {
                                            body.close();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onCheckedChanged: msbMuteAll",e );
                }
            }
        });

        // Opens the nickname dialog. The request and the local update are handled in
        // showChangeNickNameDialog.
        mOivNickNameInTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //组内设置
                    showChangeNickNameDialog();
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ",e );
                }

            }
        });

        // The name editor receives the group id and the manager flag. Its result is not awaited
        // here; the name label is refreshed when this screen resumes.
        mOivTeamName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //群名修改
                    Intent intent = new Intent(GroupChatInfoActivity.this, GroupNameSetActivity.class);
                    intent.putExtra(GroupNameSetActivity.GROUP_ID, sessionServerId);
                    intent.putExtra(GroupNameSetActivity.GROUP_ISMANANGER, mIsManager);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ",e );
                }

            }
        });

        // Managers open the announcement editor and get the group row loaded by initData. Other
        // users see a one-button notice dialog instead.
        llAnnouncement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //群公告
                    if (mIsManager) {
                        Intent intent = new Intent(GroupChatInfoActivity.this, GroupAnnouncementEditActivity.class);
                        intent.putExtra(GroupAnnouncementEditActivity.GROUP, groups);
                        startActivity(intent);
                    } else {
                        showMaterialDialog("", getString(R.string.str_chat_announcement), getString(R.string.str_known_msg), "", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideMaterialDialog();
                            }
                        }, null);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ",e );
                }

            }
        });
        // This link is visible only when initData cut the member list short. It opens the full
        // member screen for this group.
        tvTeamInfoMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(GroupChatInfoActivity.this, GroupChatMoreInfoActivity.class);
                    intent.putExtra(GroupChatMoreInfoActivity.GROUP_MORINFO_SESSION_SERVER_ID, sessionServerId);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "onClick: tvTeamInfoMore",e );
                }

            }
        });

        // Quitting asks for confirmation first. The request is sent only from the confirm button,
        // and cancel just closes the dialog.
        btnQuitTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showMaterialDialog("", getString(R.string.str_quit_group_dialog), getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMaterialDialog();
                            ImApi.deleteQuitGroup(sessionServerId, AppStatusManager.userId).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // A network failure only shows a toast, and nothing local
                                    // changes.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_quit_group_fail));
                                            } catch (Exception e) {
                                                Log.e(TAG, "run: ",e );
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    ResponseBody body = response.body();
                                    try {
                                        String data = body.string();
                                        JSONObject result = new JSONObject(data);
                                        // A true status with a string data field counts as
                                        // success. The local session is then marked deleted,
                                        // Message.updateMsgUnRead runs for it, and a member-quit
                                        // notice goes to the group. After that, the main thread
                                        // sets RESP_QUIT_TEAM and leaves.
                                        if (result.getBoolean("status")) {
                                            if (result.has("data") && result.get("data") instanceof String) {
                                                Session session = Session.findBySessionServerIdAndChatType(sessionServerId, ChatType.GROUP.getType());
                                                if (session != null) {
                                                    session.setDeleted(true);
                                                    session.update(session.getId());
                                                    Message.updateMsgUnRead(sessionServerId, ChatType.GROUP.getType());
                                                    MemberQuitNotice memberQuitNotice = new MemberQuitNotice();
                                                    memberQuitNotice.setType(NoticeType.MemberQuit);
                                                    memberQuitNotice.sendNoticeMsg(groups.getGroupId());
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // The result is set before onBackPressed, so the
                                                                // caller receives RESP_QUIT_TEAM when the activity
                                                                // finishes.
                                                                setResult(RESP_QUIT_TEAM);
                                                                onBackPressed();
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "run: ",e );
                                                            }

                                                        }
                                                    });
                                                }
                                            } else {
                                                // A true status whose data is not a string is shown
                                                // as a failed quit.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            UIUtils.showToast(getBaseContext(), getString(R.string.str_quit_group_fail));
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "run: ",e );
                                                        }

                                                    }
                                                });
                                            }

                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "onResponse: ",e );
                                    } finally {
                                        if (body != null) {
                                            body.close();
                                        }
                                    }
                                }
                            });
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMaterialDialog();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ",e );
                }

            }
        });
    }

    /**
     * Only delegates to the default behaviour. The quit flow calls it to close the screen after
     * setting the result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from the two member pickers. The base implementation runs after the
        // switch for every request code.
        switch (requestCode) {
            case REQ_ADD_MEMBERS:
                // Only an OK result is acted on, so a cancelled picker leaves the group unchanged.
                if (resultCode == RESULT_OK) {
                    showWaitingDialog(getString(R.string.str_waiting));
                    // The picker returns user ids as strings under the same key used to launch it.
                    // An empty or absent list hides the dialog again and stops.
                    ArrayList<String> selectedCreateIds = data.getStringArrayListExtra("add_group_member");
                    if (selectedCreateIds == null || selectedCreateIds.isEmpty()) {
                        hideWaitingDialog();
                        break;
                    }
                    final List<Long> userIds = new ArrayList<>();
                    // Each id string is parsed as a long for the API; for example, ["12", "34"]
                    // becomes [12, 34].
                    for (String createId : selectedCreateIds) {
                        userIds.add(Long.valueOf(createId));
                    }
                    try {
                        // The server call adds the users. The local member table changes only
                        // after a success reply.
                        ImApi.putAddGroupUser(sessionServerId, AppStatusManager.userId, userIds).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                try {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_add_member_fail));
                                                hideWaitingDialog();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                ResponseBody body = response.body();
                                try {
                                    String data = body.string();
                                    JSONObject result = new JSONObject(data);
                                    if (result.getBoolean("status")) {
                                        // Success means status true and a string data field. The
                                        // new members are then written locally, and initData and
                                        // onResume run again on the main thread to refresh the
                                        // grid, the manager-dependent layout and the member count
                                        // in the title.
                                        if (result.has("data") && result.get("data") instanceof String) {
                                            GroupMember.addMembers(sessionServerId, userIds);
                                            hideWaitingDialog();
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        initData();
                                                        onResume();
                                                    } catch (Exception e) {
                                                        Log.e(TAG, "run: ",e );
                                                    }

                                                }
                                            });
                                        } else {
                                            // A true status without a string data field counts as
                                            // a failed add.
                                            UIUtils.showToast(getBaseContext(), getString(R.string.str_add_member_fail));
                                            hideWaitingDialog();
                                        }

                                    }
                                } catch (Exception e) {
                                    try {
                                        UIUtils.showToast(getBaseContext(), getString(R.string.str_add_member_fail));
                                        hideWaitingDialog();
                                    } catch (Exception e1) {
                                        Log.e(TAG, "onResponse: ",e1 );
                                    }

                                    Log.e(TAG, "onResponse: ",e );
                                } finally {
                                    if (body != null) {
                                        body.close();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "onActivityResult: ",e );
                    }
                }
                break;
            case REQ_REMOVE_MEMBERS:
                if (resultCode == RESULT_OK) {
                    showWaitingDialog(getString(R.string.str_waiting));
                    ArrayList<String> selectedCreateIds = data.getStringArrayListExtra("remove_group_member");
                    if (selectedCreateIds == null || selectedCreateIds.isEmpty()) {
                        hideWaitingDialog();
                        break;
                    }
                    final List<Long> userIds = new ArrayList<>();
                    for (String createId : selectedCreateIds) {
                        userIds.add(Long.valueOf(createId));
                    }
                    try {
                        // A separate copy of the ids is kept for the local kick-out after the
                        // reply, apart from the list passed to the request.
                        final List<Long> finalUserIds = new ArrayList<>(userIds);
                        ImApi.putDeleteGroupUser(sessionServerId, AppStatusManager.userId, userIds).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                try {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_delete_member_fail));
                                                hideWaitingDialog();
                                            } catch (Exception e) {
                                                Log.e(TAG, "run: ",e );
                                            }

                                        }
                                    });
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                ResponseBody body = response.body();
                                // The waiting dialog is hidden as soon as any reply arrives,
                                // before the reply is parsed.
                                hideWaitingDialog();
                                try {
                                    String data = body.string();
                                    JSONObject result = new JSONObject(data);
                                    if (result.getBoolean("status")) {
                                        if (result.has("data")) {
                                            JSONObject jsonData = result.getJSONObject("data");
                                            // Unlike adding, removal expects data to be an object
                                            // whose code is "10000". Only then are the users
                                            // removed locally and the screen reloaded the same way
                                            // as after adding.
                                            if (jsonData.has("code") && "10000".equals(jsonData.getString("code"))) {
                                                GroupMember.kickoutMembers(sessionServerId, finalUserIds);
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            initData();
                                                            onResume();
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "run: ",e );
                                                        }

                                                    }
                                                });
                                            } else {
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_delete_member_fail));
                                            }
                                        } else {
                                            UIUtils.showToast(getBaseContext(), getString(R.string.str_delete_member_fail));
                                        }

                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: ",e );
                                } finally {
                                    if (body != null) {
                                        body.close();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "onActivityResult: ",e );
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a dialog from dialog_team_nick_change that cannot be cancelled, prefilled with the
     * caller's current nickname in this group. Only its two buttons close it: cancel dismisses it,
     * and confirm sends the trimmed name and closes it once a reply is handled.
     */
    private void showChangeNickNameDialog() {
        final View view = View.inflate(this, R.layout.dialog_team_nick_change, null);
        mDialog = new CustomDialog(this, view, R.style.dialog);
        mDialog.setCancelable(false);
        mDialog.show();
        final EditText etName = view.findViewById(R.id.etName);
        final String nickName = GroupMember.getNickName(sessionServerId, AppStatusManager.userId);
        etName.setText(nickName);
        // The cursor moves to the end of the prefilled name. An empty or null name leaves it at
        // the start.
        if (!TextUtils.isEmpty(nickName) && nickName.length() > 0) {
            etName.setSelection(nickName.length());
        }
        view.findViewById(R.id.tvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        view.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first. A blank result sends nothing and leaves the dialog
                // open.
                final String finalNickName = etName.getText().toString().trim();
                if (!TextUtils.isEmpty(finalNickName)) {
                    try {
                        ImApi.putSetNickName(sessionServerId, AppStatusManager.userId, finalNickName).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                try {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail));
                                            } catch (Exception e) {
                                                Log.e(TAG, "run: ",e );
                                            }

                                        }
                                    });
                                } catch (Exception e1) {
                                    Log.e(TAG, "onFailure: putSetNickName",e );
                                }
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                ResponseBody body = response.body();
                                try {
                                    String data = body.string();
                                    JSONObject result = new JSONObject(data);
                                    if (result.getBoolean("status")) {
                                        // Needs a true status and an object data field. Code
                                        // "10000" writes the new nickname to the local member row.
                                        // Only when that update reports at least one changed row
                                        // are the notice sent, the success toast shown, the dialog
                                        // closed and the labels refreshed through onResume.
                                        if (result.has("data") && result.get("data") instanceof JSONObject) {
                                            JSONObject jsonData = result.getJSONObject("data");
                                            String msg = jsonData.has("msg") ? jsonData.getString("msg") : "";
                                            if ("10000".equals(jsonData.has("code") ? jsonData.getString("code") : "")) {
                                                GroupMember groupMember = GroupMember.getByGroupIdAndUserId(sessionServerId, AppStatusManager.userId);
                                                if (groupMember != null) {
                                                    groupMember.setNickName(finalNickName);
                                                    int updated = groupMember.update(groupMember.getId());
                                                    if (updated > 0) {
                                                        ModifyGroupNicknameNotice modifyGroupNicknameNotice = new ModifyGroupNicknameNotice();
                                                        modifyGroupNicknameNotice.setType(NoticeType.ModifyGroupNickName);
                                                        modifyGroupNicknameNotice.setNickName(finalNickName);
                                                        // The notice carries the new nickname and goes to
                                                        // the group id from the row that initData loaded.
                                                        modifyGroupNicknameNotice.sendNoticeMsg(groups.getGroupId());
                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    UIUtils.showToast(getBaseContext(), getString(R.string.str_update_success));
                                                                    if (mDialog != null) {
                                                                        mDialog.dismiss();
                                                                        mDialog = null;
                                                                    }
                                                                    onResume();
                                                                } catch (Exception e) {
                                                                    Log.e(TAG, "run: ",e );
                                                                }

                                                            }
                                                        });
                                                    }
                                                }
                                            } else {
                                                // A rejected code with a server message shows the
                                                // generic failure toast, not the message itself,
                                                // then closes the dialog and refreshes the labels.
                                                // Without a message, nothing visible happens.
                                                if (!StrUtil.isEmpty(msg)) {
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail));
                                                                if (mDialog != null) {
                                                                    mDialog.dismiss();
                                                                    mDialog = null;
                                                                }
                                                                onResume();
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "run: ",e );
                                                            }

                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    } else if (result.has("data")) {
                                        // A false status is reported the same way, but only when
                                        // data carries a non-empty msg.
                                        JSONObject jsonData = result.getJSONObject("data");
                                        String msg = jsonData.has("msg") ? jsonData.getString("msg") : "";
                                        if (!StrUtil.isEmpty(msg)) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail));
                                                        if (mDialog != null) {
                                                            mDialog.dismiss();
                                                            mDialog = null;
                                                        }
                                                        onResume();
                                                    } catch (Exception e) {
                                                        Log.e(TAG, "run: ",e );
                                                    }

                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: putSetNickName",e );
                                } finally {
                                    if (body != null) {
                                        body.close();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "onClick: ",e );
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Re-reads the local group and member rows each time the screen is shown. It is also
        // called directly after member and nickname changes to refresh the labels.
        super.onResume();
        try {
            Groups groups = Groups.findByGroupId(sessionServerId);
            if (groups != null) {
                // The displayed name falls back from the stored group name to the name passed in
                // the intent, and then to the unnamed string. Both names go through
                // StrUtil.shortName with a limit of 12.
                oivGroupId.setRightText(String.valueOf(groups.getGroupId()));
                if (!StrUtil.isEmpty(groups.getName())) {
                    mOivTeamName.setRightText(StrUtil.shortName(groups.getName(), 12));
                } else {
                    String name = StrUtil.shortName(sessionName, 12);
                    mOivTeamName.setRightText(StrUtil.isEmpty(name) ? getString(R.string.unname) : name);
                }
            } else {
                String name = StrUtil.shortName(sessionName, 12);
                mOivTeamName.setRightText(StrUtil.isEmpty(name) ? getString(R.string.unname) : name);
            }
            // With no group row, the announcement text is set to empty, yet it is still made
            // visible below.
            mTvAnnouncement.setText(groups != null ? groups.getAnnouncement() : "");
            String nickName = GroupMember.getNickName(sessionServerId, AppStatusManager.userId);
            // The nickname label and the member count come straight from the local member table,
            // so they show any change already saved there.
            mOivNickNameInTeam.setRightText(nickName);
            tvChatBack.setText(getString(R.string.str_chat_msg) + "(" + GroupMember.getCountByGroupId(sessionServerId) + ")");
            mTvAnnouncement.setVisibility(View.VISIBLE);
            // The mute-all row is shown only to managers, using the flag from the most recent
            // initData run.
            llShowMuteAll.setVisibility(mIsManager ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Log.e(TAG, "onResume: ",e );
        }

    }

    /**
     * The adapter is built once over mGroupMemberList. Later calls reuse it and only notify, which
     * works because the list object itself is never replaced.
     */
    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new LQRAdapterForRecyclerView<GroupMember>(GroupChatInfoActivity.this, R.layout.item_member_info_group_cheat_rv, mGroupMemberList) {
                @Override
                public void convert(final LQRViewHolderForRecyclerView helper, final GroupMember item, int position) {
                    try {
                        ImageView ivAvatar = helper.getView(R.id.ivHeader);
                        // For managers, the last two positions hold the null placeholders: size-2
                        // becomes the add tile and size-1 the remove tile. For example, with 45
                        // cells, position 43 adds and position 44 removes. Non-managers never
                        // reach this branch, so every item there is a member.
                        if (mIsManager && position >= mGroupMemberList.size() - 2) {
                            if (position == mGroupMemberList.size() - 2) {
                                ivAvatar.setImageResource(R.mipmap.ic_add_team_member);
                                // Click listeners are set on every bind because views are
                                // recycled, so a cell that showed a member may later show a tile,
                                // and the reverse.
                                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addMembers();
                                    }
                                });
                            } else {
                                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        removeMember();
                                    }
                                });
                                ivAvatar.setImageResource(R.mipmap.ic_remove_team_member);
                            }
                            // The name is cleared so a recycled cell does not keep a member's name
                            // under a tile.
                            helper.setText(R.id.tvName, "");
                        } else {
                            helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping a member opens a web view with the page URL that
                                    // ImApi builds for that user id.
                                    String url = ImApi.getChatAvatarH5Info(item.getUserId());
                                    Intent intent = new Intent(GroupChatInfoActivity.this, ChatAvatarWebViewActivity.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                }
                            });

                            // 头像相关逻辑
                            helper.setText(R.id.tvName, GroupMember.getNickName(item));
                            // The avatar comes from the contact row for this user. A missing
                            // contact or a blank avatar falls back to the default header image.
                            Contact contact = Contact.findByUserId(item.getUserId());
                            if (contact != null && !StringUtil.isBlank(contact.getAvatar())) {
                                ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(contact.getAvatar()), ivAvatar);
                            } else {
                                ivAvatar.setImageResource(R.mipmap.default_header);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "convert: ",e );
                    }

                }
            };
            mRvMember.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the ids that GroupMember.queryFriendsAndLinearInGroup returns for this group to the
     * create screen, under the same key that the result is read from, and waits for
     * REQ_ADD_MEMBERS.
     */
    private void addMembers() {
        ArrayList<String> groupUserLinearIds = GroupMember.queryFriendsAndLinearInGroup(sessionServerId);
        Intent intent = new Intent(this, GroupChatCreateActivity.class);
        intent.putStringArrayListExtra("add_group_member", groupUserLinearIds);
        startActivityForResult(intent, REQ_ADD_MEMBERS);
    }

    /**
     * The remove screen receives the group id as a string, unlike the other screens, and replies
     * under REQ_REMOVE_MEMBERS.
     */
    private void removeMember() {
        Intent intent = new Intent(this, GroupChatRemoveMemberActivity.class);
        intent.putExtra("groupId", String.valueOf(sessionServerId));
        startActivityForResult(intent, REQ_REMOVE_MEMBERS);
    }

    /**
     * Called from OkHttp callbacks, so the toast and the switch change are posted to the main
     * looper. The switch is set to the given state rather than inverted, so repeated calls give
     * the same result.
     */
    private void rollbackSwitch(final SwitchButton switchButton, final boolean checked) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail_try));
                    switchButton.setChecked(checked);
                } catch (Exception e) {
                    Log.e(TAG, "run: ",e );
                }
            }
        });
    }
}
