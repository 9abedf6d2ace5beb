/*
 * Shows and edits the settings of one group chat: the member grid, group name, announcement, the
 * user's own nickname in the group, and the no-disturb, pin-to-top and mute-all switches. onCreate
 * reads the server id from the intent, binds the views and loads the Groups row from the local
 * store. It then loads up to 46 members on a worker pool and fills the grid on the UI thread.
 * onResume refreshes the name, announcement, nickname and member count each time the screen comes
 * back. Each server-backed setting enqueues an ImApi call, parses a JSON body that has a "status"
 * flag and a "data" field, writes the local model when the reply is accepted, and posts UI changes
 * through a main-looper Handler. Pin to top is saved only locally and announced through
 * IMServicePlatformObservable.
 */
package com.jalronex.tinsecret.chat.activity.eliteActivity;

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
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.chat.activity.ChatAvatarWebViewActivity;
import com.jalronex.tinsecret.chat.activity.GroupAnnouncementEditActivity;
import com.jalronex.tinsecret.chat.activity.GroupChatMoreInfoActivity;
import com.jalronex.tinsecret.chat.activity.GroupChatRemoveMemberActivity;
import com.jalronex.tinsecret.chat.activity.GroupNameSetActivity;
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
import com.jalronex.tinsecret.chat.sdk.observable.IMServicePlatformObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.view.CustomDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Callers must put a non-zero long under GROUP_CHEAT_INFO_SESSION_SERVER_ID. If that extra is
 * missing, or no local Groups row exists for the id, onCreate finishes before any listener is
 * attached. sessionServerId and groups are set before listeners exist, and every handler reads
 * them.
 */
public class EliteGroupChatInfoActivity extends BaseActivity {

    private static final String TAG = "EliteGroupChatInfo";

    /**
     * Intent extra keys read by initParam. The server id key is required. The name key is optional
     * and only serves as the fallback title in onResume when the stored group has no name.
     */
    public static final String GROUP_CHAT_INFO_SESSION_NAME = "sessionName";
    public static final String GROUP_CHEAT_INFO_SESSION_SERVER_ID = "sessionServerId";

    /**
     * Request codes for startActivityForResult. onActivityResult routes on them: REQ_ADD_MEMBERS
     * is sent by addMembers and REQ_REMOVE_MEMBERS by removeMember.
     */
    public static final int REQ_ADD_MEMBERS = 1000;
    public static final int REQ_REMOVE_MEMBERS = 1001;
    /**
     * Result code set just before leaving after the server accepts the quit, so the launching
     * screen can react to the user leaving the group.
     */
    public static final int RESP_QUIT_TEAM = 10000;// 退群

    /**
     * Local Groups row loaded once in initData and again after member changes. A null value stops
     * onCreate. The announcement editor intent carries this object, and the quit and nickname
     * notices take its group id.
     */
    private Groups groups;
    /**
     * Nickname dialog currently shown. It is reset to null whenever it is dismissed, so the
     * delayed network callbacks check it before dismissing and never act on a stale dialog.
     */
    private CustomDialog mDialog;
    private long sessionServerId;
    private String sessionName;

    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced. While mIsManager is true, its last element is a null placeholder for the
     * add-member cell.
     */
    private List<GroupMember> mGroupMemberList = new ArrayList<>();
    private LQRAdapterForRecyclerView mAdapter;
    /**
     * Starts as true. It decides whether the grid shows 44 members plus an add cell or 45 members,
     * and whether tapping the announcement opens the editor or a read-only dialog.
     * GroupNameSetActivity also receives it.
     */
    private boolean mIsManager = true;
    /**
     * Set by initParam when the id is zero and by initData when no Groups row exists. onCreate
     * checks it after each of those steps and finishes.
     */
    private boolean isInterrupt = false;

    /**
     * View references bound in initView. They are null before it runs, so initViewDisPlay,
     * initListener and onResume must come after it.
     */
    LQRRecyclerView mRvMember;
    OptionItemView mOivTeamName;
    TextView mTvAnnouncement;
    View mVLineTeamManage;
    OptionItemView mOivTeamManage;
    OptionItemView mOivNickNameInTeam;
    SwitchButton mSbNoDisturb;
    SwitchButton mSbChatTop;
    SwitchButton msbMuteAll;

    TextView tvTeamInfoMore;
    LinearLayout llAnnouncement;
    LinearLayout llShowMuteAll;


    TextView tvBack; // 返回按钮
    /**
     * Label that shows the chat string followed by the member count in brackets. initToolbar sets
     * it first and onResume sets it again.
     */
    TextView tvChatBack;
    Button btnQuitTeam;

    /**
     * Order matters. Parameters are checked before any lookup, the toolbar count comes from the
     * member table directly, groups must be loaded before the switches are set, and listeners come
     * last. If setChecked ran after the checked-change listener was attached, it would save and
     * broadcast the pin state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elite_group_chat_info);
        initParam();
        // A zero id means the extra was absent. Finishing from onCreate skips the rest of setup,
        // and Android does not go on to onResume for an activity finished here.
        if (isInterrupt) {
            finish();
            return;
        }
        initView();
        initToolbar();
        initData();
        // initData returns before queuing the member load when the Groups row is missing, so
        // finishing here leaves no background work pending.
        if (isInterrupt) {
            finish();
            return;
        }
        // Must run before initListener. mSbChatTop uses a checked-change listener, and that
        // listener would otherwise fire for this initial setChecked.
        initViewDisPlay();
        initListener();


    }

    /**
     * Empties the shared member list that the adapter also references. The null check and isEmpty
     * check only avoid calling clear on an empty or unset list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mGroupMemberList != null && !mGroupMemberList.isEmpty())
            mGroupMemberList.clear();
    }

    /**
     * getLongExtra falls back to 0 when the extra is absent, and 0 is treated as "no group".
     * sessionName may stay null, and onResume then falls back to the unnamed string.
     */
    private void initParam() {
        try {
            sessionServerId = getIntent().getLongExtra(GROUP_CHEAT_INFO_SESSION_SERVER_ID, 0);
            if (sessionServerId == 0) {
                isInterrupt = true;
            }
            sessionName = getIntent().getStringExtra(GROUP_CHAT_INFO_SESSION_NAME);
        } catch (Exception e) {
            Log.e(TAG, "initParam: ", e);
        }
    }

    /**
     * Looks up the widgets of activity_elite_group_chat_info. tvBack and tvChatBack are bound
     * separately in initToolbar. Any exception is only logged, so setup continues with whatever
     * was bound.
     */
    private void initView() {
        try {
            mRvMember = findViewById(R.id.rvMember);
            mOivTeamName = findViewById(R.id.oivTeamName);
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
        } catch (Exception e) {
            Log.e(TAG, "initView: ", e);
        }
    }

    /**
     * Copies the stored no-disturb, top and mute flags onto the three switches. With groups null,
     * each switch is shown unchecked.
     */
    private void initViewDisPlay() {

        try {
            mSbNoDisturb.setChecked(groups != null ? groups.isNoDisturb() : false);
            mSbChatTop.setChecked(groups != null ? groups.isTop() : false);
            msbMuteAll.setChecked(groups != null ? groups.isMute() : false);
        } catch (Exception e) {
            Log.e(TAG, "initViewDisPlay: ", e);
        }

    }

    /**
     * Makes both back labels visible and writes the member count taken straight from the local
     * member table. For example, 12 rows gives str_chat_msg followed by "(12)". The back label
     * simply finishes the activity.
     */
    private void initToolbar() {
        try {
            tvBack = findViewById(R.id.tvBack);
            tvChatBack = findViewById(R.id.back_chat_text);
            tvBack.setVisibility(View.VISIBLE);
            tvChatBack.setVisibility(View.VISIBLE);
            int count = GroupMember.getCountByGroupId(sessionServerId);
            tvChatBack.setText(this.getString(R.string.str_chat_msg) + "(" + count + ")");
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

    /**
     * Reloads groups on the calling thread, then fetches members on the normal thread pool.
     * Besides onCreate, it is called again on the main thread after members are added or removed,
     * to rebuild the grid.
     */
    private void initData() {
        try {
            groups = Groups.findByGroupId(sessionServerId);
            if (groups == null) {
                isInterrupt = true;
                return;
            }
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    // The limit of 46 is one more than the largest grid (45 members), so a result
                    // longer than the visible slots shows that more members exist. The database
                    // orders by memberType descending, then userId.
                    final List groupMembers = GroupMember.findByGroupId(sessionServerId, 46, " memberType desc,userId asc ");
                    // With no local members, the method returns without touching the UI. On the
                    // first load that means no adapter is ever set. On a reload the grid keeps its
                    // previous contents.
                    if (groupMembers.size() == 0) return;
                    // Sorting happens on the worker thread so the UI thread only copies the ready
                    // list.
                    SortUtils.sortGroupMembers(groupMembers);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Cleared and refilled in place because the adapter holds this
                                // exact list.
                                mGroupMemberList.clear();
                                if (mIsManager) {
                                    // Manager case, worked through: a 60-member group returns 46
                                    // rows, the first 44 are shown plus the add cell (45 cells),
                                    // and "more" becomes visible. A 44-member group shows all 44
                                    // plus the add cell, and "more" is hidden.
                                    if (groupMembers.size() > 44) {
                                        mGroupMemberList.addAll(groupMembers.subList(0, 44));
                                        tvTeamInfoMore.setVisibility(View.VISIBLE);
                                    } else {
                                        mGroupMemberList.addAll(groupMembers);
                                        tvTeamInfoMore.setVisibility(View.GONE);
                                    }

                                    // The null entry becomes the add-member cell. convert in
                                    // setAdapter recognises it by position and never reads its
                                    // fields.
                                    mGroupMemberList.add(null);
                                } else {
                                    // Non-manager case: up to 45 members with no add cell. With 46
                                    // returned rows, 45 are shown and "more" becomes visible.
                                    if (groupMembers.size() > 45) {
                                        mGroupMemberList.addAll(groupMembers.subList(0, 45));
                                        tvTeamInfoMore.setVisibility(View.VISIBLE);
                                    } else {
                                        mGroupMemberList.addAll(groupMembers);
                                        tvTeamInfoMore.setVisibility(View.GONE);
                                    }
                                }
                                // Creates the adapter on the first fill and only notifies it on
                                // later reloads.
                                setAdapter();
                            } catch (Exception e) {
                                Log.e(TAG, "run: ", e);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initData: ", e);
        }
    }

    /**
     * No-disturb and mute-all use click listeners, which fire only on a user tap, so the
     * setChecked calls in their network callbacks do not send new requests. Pin to top uses a
     * checked-change listener, so any setChecked on it is saved and broadcast.
     */
    private void initListener() {

        mSbNoDisturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // By the time onClick runs, the tap has already toggled the switch, so this is the
                // state the user asked for.
                boolean isChecked = mSbNoDisturb.isChecked();
                // If the group row is gone, no request is made and no dialog is shown, and the
                // switch keeps its toggled state.
                Groups team = Groups.findByGroupId(sessionServerId);
                if (team != null) {
                    // Both callbacks of either request hide this dialog: onFailure on the main
                    // thread, onResponse before parsing.
                    showWaitingDialog(getString(R.string.str_waiting));

                    if (isChecked) {
                        // Turns no-disturb on for the current user with the GROUP chat type.
                        // OkHttp runs the callbacks on its own threads, so the UI work inside is
                        // posted to the main looper.
                        ImApi.putNoDisturb(AppStatusManager.userId, sessionServerId, ChatType.GROUP.getType()).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, final IOException e) {
                                // Network failure: the posted runnable closes the dialog, shows a
                                // retry toast and inverts the switch. That returns the switch to
                                // its state before the tap, for example from checked back to
                                // unchecked.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            hideWaitingDialog();
                                            UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail_try));
                                            mSbNoDisturb.setChecked(!mSbNoDisturb.isChecked());
                                        } catch (Exception ex) {
                                            Log.e(TAG, "run: ", ex);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body can be read only once. It is closed in finally on every
                                // path, including parse errors.
                                ResponseBody body = response.body();
                                try {
                                    hideWaitingDialog();
                                    String responseBody = body.string();
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    // getBoolean throws when "status" is absent or not a boolean.
                                    // The catch below then resets the switch.
                                    if (jsonObject.getBoolean("status")) {
                                        JSONObject object = jsonObject.getJSONObject("data");
                                        String code = "";
                                        // code defaults to "", so a missing code takes the
                                        // rejection branch.
                                        if (object.has("code")) code = object.getString("code");
                                        // Only the code string "10000" updates local state. On
                                        // this path the switch keeps the value the user chose.
                                        if ("10000".equals(code)) {
                                            // The group is fetched again rather than reusing the
                                            // row from the click. The flag is saved, and observers
                                            // receive an IMSession marked to refresh no-disturb,
                                            // keyed by the id with the SERVICE_PLATFORM type.
                                            Groups team = Groups.findByGroupId(sessionServerId);
                                            if (team != null) {
                                                team.setNoDisturb(true);
                                                team.save();
                                                IMSession session = IMSession.init(sessionServerId, ChatType.SERVICE_PLATFORM.getType());
                                                session.setRefreshNoDisturb(true);
                                                List<IMSession> list = new ArrayList<>();
                                                list.add(session);
                                                IMServicePlatformObservable.getInstance().notifyDataChange(list);
                                            }
                                        } else {
                                            // msg defaults to "". Which of the two reset routes
                                            // runs depends on whether it has content.
                                            String msg = "";
                                            if (object.has("msg")) msg = object.getString("msg");
                                            // The toast is shown only when the server supplied a
                                            // non-empty msg. The switch is reset either way.
                                            if (!StrUtil.isEmpty(msg)) {
                                                final String finalMsg = msg;
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            UIUtils.showToast(getBaseContext(), finalMsg);
                                                            // Sets unchecked explicitly, restoring the state
                                                            // before the user tried to turn no-disturb on.
                                                            mSbNoDisturb.setChecked(false);
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "run: ", e);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // revertNoDisturb posts to the main looper, because
                                                // this code runs on an OkHttp thread.
                                                revertNoDisturb(false);
                                            }
                                        }

                                    } else {
                                        // status false also resets the switch to unchecked.
                                        revertNoDisturb(false);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: ", e);
                                    // Any parse failure, such as non-JSON text or a missing
                                    // "data", puts the switch back to unchecked.
                                    revertNoDisturb(false);
                                } finally {
                                    if (body != null) body.close();
                                }
                            }
                        });

                    } else {
                        // Mirror of the enable branch for turning no-disturb off. Every rejection
                        // or error sets the switch back to checked.
                        ImApi.putCancelNoDisturb(AppStatusManager.userId, sessionServerId, ChatType.GROUP.getType()).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, final IOException e) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            hideWaitingDialog();
                                            UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail_try));
                                            mSbNoDisturb.setChecked(!mSbNoDisturb.isChecked());
                                        } catch (Exception ex) {
                                            Log.e(TAG, "run: ", ex);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                ResponseBody body = response.body();
                                try {
                                    hideWaitingDialog();
                                    String responseBody = body.string();
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    if (jsonObject.getBoolean("status")) {
                                        JSONObject object = jsonObject.getJSONObject("data");
                                        String code = "";
                                        if (object.has("code")) code = object.getString("code");
                                        if ("10000".equals(code)) {
                                            Groups team = Groups.findByGroupId(sessionServerId);
                                            if (team != null) {
                                                team.setNoDisturb(false);
                                                team.save();

                                                IMSession session = IMSession.init(sessionServerId, ChatType.SERVICE_PLATFORM.getType());
                                                // The cancel path marks the IMSession with
                                                // setRefreshDisturb, while the enable path uses
                                                // setRefreshNoDisturb.
                                                session.setRefreshDisturb(true);
                                                List<IMSession> list = new ArrayList<>();
                                                list.add(session);
                                                IMServicePlatformObservable.getInstance().notifyDataChange(list);
                                            }
                                        } else {
                                            String msg = "";
                                            if (object.has("msg")) msg = object.getString("msg");
                                            if (!StrUtil.isEmpty(msg)) {
                                                final String finalMsg = msg;
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            UIUtils.showToast(getBaseContext(), finalMsg);
                                                            // Restores checked, the state before the user tried
                                                            // to turn no-disturb off.
                                                            mSbNoDisturb.setChecked(true);
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "run: ", e);
                                                        }
                                                    }
                                                });
                                            } else {
                                                revertNoDisturb(true);
                                            }
                                        }
                                    } else {
                                        // status false resets the switch to checked.
                                        revertNoDisturb(true);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: ", e);
                                    revertNoDisturb(true);
                                } finally {
                                    if (body != null) body.close();
                                }
                            }
                        });
                    }

                }
            }
        });

        // Pin to top involves no server call. It writes the flag to the Groups row and to the
        // SERVICE_PLATFORM Session, skipping either if absent, then broadcasts the change.
        mSbChatTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    Groups team = Groups.findByGroupId(sessionServerId);
                    if (team != null) {
                        team.setTop(isChecked);
                        team.save();
                    }
                    Session s = Session.findBySessionServerIdAndChatType(sessionServerId, ChatType.SERVICE_PLATFORM.getType());
                    if (s != null) {
                        s.setTop(isChecked);
                        s.save();
                    }
                    // The IMSession carries exactly one refresh flag, top or cancel-top, matching
                    // the new state so observers know which way to move the session.
                    IMSession session = IMSession.init(sessionServerId, ChatType.SERVICE_PLATFORM.getType());
                    if (isChecked) {
                        session.setRefreshTop(true);
                    } else {
                        session.setRefreshCancelTop(true);
                    }
                    List<IMSession> list = new ArrayList<>();
                    list.add(session);
                    IMServicePlatformObservable.getInstance().notifyDataChange(list);
                } catch (Exception e) {
                    Log.e(TAG, "onCheckedChanged: ", e);
                }
            }
        });

        // Mute-all follows the no-disturb pattern, but the switch is flipped back only on network
        // failure or on a rejected code that has a non-empty msg. After a status-false reply or a
        // parse error, the switch keeps the tapped state.
        msbMuteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    boolean isChecked = msbMuteAll.isChecked();
                    Groups team = Groups.findByGroupId(sessionServerId);
                    if (team != null) {
                        // Both callbacks of either mute request call hideWaitingDialog, so the
                        // dialog does not stay open.
                        showWaitingDialog(getString(R.string.str_waiting));

                        if (isChecked) {
                            // putMuteGroup takes the group id first and the user id second, the
                            // reverse order of the no-disturb calls.
                            ImApi.putMuteGroup(sessionServerId, AppStatusManager.userId).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, final IOException e) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                hideWaitingDialog();
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail_try));
                                                // Inverting the current state undoes the tap. For
                                                // example, a switch that became checked goes back to
                                                // unchecked.
                                                msbMuteAll.setChecked(!msbMuteAll.isChecked());
                                            } catch (Exception ex) {
                                                Log.e(TAG, "run: ", ex);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    ResponseBody body = response.body();
                                    try {
                                        // The dialog is closed before the body is read, so it
                                        // closes even if parsing throws.
                                        hideWaitingDialog();
                                        String responseBody = body.string();
                                        JSONObject jsonObject = new JSONObject(responseBody);
                                        if (jsonObject.getBoolean("status")) {
                                            JSONObject object = jsonObject.getJSONObject("data");
                                            String code = "";
                                            if (object.has("code")) code = object.getString("code");
                                            // Only code "10000" saves the flag, after which the
                                            // group is told through a MuteAllNotice sent to the
                                            // group's own id.
                                            if ("10000".equals(code)) {
                                                Groups team = Groups.findByGroupId(sessionServerId);

                                                if (team != null) {
                                                    team.setMute(true);
                                                    team.save();


                                                    MuteAllNotice notice = new MuteAllNotice();
                                                    notice.setType(NoticeType.MuteAll);
                                                    notice.sendNoticeMsg(team.getGroupId());
                                                }

                                            } else {
                                                String msg = "";
                                                if (object.has("msg")) msg = object.getString("msg");
                                                if (!StrUtil.isEmpty(msg)) {
                                                    final String finalMsg = msg;
                                                    Handler handler = new Handler(Looper.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                UIUtils.showToast(getBaseContext(), finalMsg);
                                                                // Flips the switch back to its pre-tap state and
                                                                // shows the server's msg text.
                                                                msbMuteAll.setChecked(!msbMuteAll.isChecked());
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "run: ", e);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Parse errors are only logged here, and the switch stays
                                        // as tapped.
                                        Log.e(TAG, "onResponse: ", e);
                                    } finally {
                                        if (body != null) body.close();
                                    }

                                }
                            });
                        } else {
                            // Unmute mirror: on "10000" it clears the flag and sends an
                            // UnMuteAllNotice. The other paths behave like the mute branch.
                            ImApi.putUnmuteGroup(sessionServerId, AppStatusManager.userId).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, final IOException e) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                hideWaitingDialog();
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail_try));
                                                msbMuteAll.setChecked(!msbMuteAll.isChecked());
                                            } catch (Exception ex) {
                                                Log.e(TAG, "run: ", ex);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    ResponseBody body = response.body();
                                    try {
                                        hideWaitingDialog();
                                        String responseBody = body.string();
                                        JSONObject jsonObject = new JSONObject(responseBody);
                                        if (jsonObject.getBoolean("status")) {
                                            JSONObject object = jsonObject.getJSONObject("data");
                                            String code = "";
                                            if (object.has("code")) code = object.getString("code");
                                            if ("10000".equals(code)) {
                                                Groups team = Groups.findByGroupId(sessionServerId);

                                                if (team != null) {
                                                    team.setMute(false);
                                                    team.save();

                                                    UnMuteAllNotice notice = new UnMuteAllNotice();
                                                    notice.setType(NoticeType.UnMuteAll);
                                                    notice.sendNoticeMsg(team.getGroupId());
                                                }
                                            } else {
                                                String msg = "";
                                                if (object.has("msg")) msg = object.getString("msg");
                                                if (!StrUtil.isEmpty(msg)) {
                                                    final String finalMsg = msg;
                                                    Handler handler = new Handler(Looper.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                UIUtils.showToast(getBaseContext(), finalMsg);
                                                                msbMuteAll.setChecked(!msbMuteAll.isChecked());
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "run: ", e);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "onResponse: ", e);
                                    } finally {
                                        if (body != null) body.close();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onCheckedChanged: msbMuteAll", e);
                }
            }
        });

        // Opens the nickname dialog, and any exception while building it is only logged.
        mOivNickNameInTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showChangeNickNameDialog();
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }
            }
        });

        // Passes the id and the manager flag to the rename screen. When the user returns, onResume
        // reads the name again, so no result code is needed.
        mOivTeamName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(EliteGroupChatInfoActivity.this, GroupNameSetActivity.class);
                    intent.putExtra(GroupNameSetActivity.GROUP_ID, sessionServerId);
                    intent.putExtra(GroupNameSetActivity.GROUP_ISMANANGER, mIsManager);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }
            }
        });

        // Managers get the editor, which receives the whole groups object as an extra. Others see
        // a one-button dialog with the announcement string, an empty negative label and no
        // negative listener.
        llAnnouncement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mIsManager) {
                        Intent intent = new Intent(EliteGroupChatInfoActivity.this, GroupAnnouncementEditActivity.class);
                        intent.putExtra(GroupAnnouncementEditActivity.GROUP, groups);
                        startActivity(intent);
                    } else {
                        showMaterialDialog("", getString(R.string.str_chat_announcement), getString(R.string.str_known_msg),
                                "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideMaterialDialog();
                                    }
                                }, null);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }
            }
        });

        // Shown by initData only when more members exist than the grid holds. It opens the full
        // member list for the same id.
        tvTeamInfoMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(EliteGroupChatInfoActivity.this, GroupChatMoreInfoActivity.class);
                    intent.putExtra(GroupChatMoreInfoActivity.GROUP_MORINFO_SESSION_SERVER_ID, sessionServerId);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "onClick: tvTeamInfoMore", e);
                }
            }
        });

        // Asks for confirmation first. Confirm closes the dialog and sends the quit request, and
        // cancel just closes it.
        btnQuitTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showMaterialDialog("", getString(R.string.str_quit_group_dialog), getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMaterialDialog();
                            ImApi.deleteQuitGroup(sessionServerId, AppStatusManager.userId).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_quit_group_fail));
                                            } catch (Exception e) {
                                                Log.e(TAG, "run: ", e);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    ResponseBody body = response.body();
                                    try {
                                        // Parsing starts without a waiting dialog, because the
                                        // quit flow never shows one.
                                        String json = body.string();
                                        JSONObject jsonObject = new JSONObject(json);
                                        // A reply with status false shows nothing, and the screen
                                        // stays open.
                                        if (jsonObject.getBoolean("status")) {
                                            // The quit counts as accepted only when "data" is
                                            // present and is a string. Anything else shows the
                                            // quit-failed toast.
                                            if (jsonObject.has("data") && jsonObject.get("data") instanceof String) {
                                                // The session is looked up with the service-platform
                                                // chat type of this screen. When no local session
                                                // exists, nothing is cleared, no notice is sent and
                                                // the screen stays open.
                                                Session session = Session.findBySessionServerIdAndChatType(sessionServerId, ChatType.SERVICE_PLATFORM.getType());
                                                if (session != null) {
                                                    // Marks the local session deleted instead of
                                                    // removing it, and update writes the change under
                                                    // the session's own id.
                                                    session.setDeleted(true);
                                                    session.update(session.getId());
                                                    Message.updateMsgUnRead(sessionServerId, ChatType.SERVICE_PLATFORM.getType());  // 退群后把未读数清空

                                                    // Tells the group that this member left, using the
                                                    // group id of the row loaded in initData.
                                                    MemberQuitNotice notice = new MemberQuitNotice();
                                                    notice.setType(NoticeType.MemberQuit);
                                                    notice.sendNoticeMsg(groups.getGroupId());
                                                    Handler handler = new Handler(Looper.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // The result must be set before onBackPressed
                                                                // finishes the activity, or the caller receives no
                                                                // RESP_QUIT_TEAM.
                                                                setResult(RESP_QUIT_TEAM);
                                                                onBackPressed();
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "run: ", e);
                                                            }
                                                        }
                                                    });
                                                }

                                            } else {
                                                // "data" is missing or not a string, so the
                                                // quit-failed toast is posted to the main thread.
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            UIUtils.showToast(getBaseContext(), getString(R.string.str_quit_group_fail));
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "run: ", e);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "onResponse: ", e);
                                    } finally {
                                        if (body != null) body.close();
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
                    Log.e(TAG, "onClick: ", e);
                }

            }
        });
    }

    /**
     * Only delegates. The quit path calls it to close the screen after setting the result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Both member flows show the waiting dialog, read the chosen ids as strings, send them to the
     * server and, once accepted, update the local member table and rebuild the grid. super is
     * called after the switch for every request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_ADD_MEMBERS:
                // A cancelled picker leaves the group unchanged.
                if (resultCode == RESULT_OK) {
                    showWaitingDialog(getString(R.string.str_waiting));
                    // The picker returns ids under the same key that addMembers used to send the
                    // current members.
                    ArrayList<String> result = data.getStringArrayListExtra("add_group_member");
                    if (result == null || result.isEmpty()) {
                        hideWaitingDialog();
                        break;
                    }
                    // An empty or missing list closes the dialog and breaks out before any
                    // request. Otherwise each entry must parse as a long with Long.valueOf, so
                    // "42" becomes 42L.
                    final List<Long> ids = new ArrayList<>();
                    for (String member : result) {
                        ids.add(Long.valueOf(member));
                    }
                    try {
                        // Adding requires status true and "data" as a string. On acceptance, the
                        // local member table gains the same ids before the grid reloads.
                        ImApi.putAddGroupUser(sessionServerId, AppStatusManager.userId, ids).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Network failure leaves the local member table untouched.
                                UIUtils.showToast(getBaseContext(), getString(R.string.str_add_member_fail));
                                hideWaitingDialog();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                ResponseBody body = response.body();
                                try {
                                    String s = body.string();
                                    JSONObject jsonObject = new JSONObject(s);
                                    if (jsonObject.getBoolean("status")) {
                                        // A reply without a string "data" counts as a failure and
                                        // returns after the toast and closing the dialog.
                                        if (!jsonObject.has("data") || !(jsonObject.get("data") instanceof String)) {
                                            UIUtils.showToast(getBaseContext(), getString(R.string.str_add_member_fail));
                                            hideWaitingDialog();
                                            return;
                                        }
                                        // The local table is updated first, so the initData posted
                                        // next already reads the new members.
                                        GroupMember.addMembers(sessionServerId, ids);
                                        hideWaitingDialog();
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // initData rebuilds the grid and the "more" label.
                                                    // onResume refreshes the name, nickname and the
                                                    // member count in the back label.
                                                    initData();
                                                    onResume();
                                                } catch (Exception e) {
                                                    Log.e(TAG, "run: ", e);
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    try {
                                        UIUtils.showToast(getBaseContext(), getString(R.string.str_add_member_fail));
                                        hideWaitingDialog();
                                    } catch (Exception ex) {
                                        Log.e(TAG, "onResponse: ", ex);
                                    }
                                    Log.e(TAG, "onResponse: ", e);
                                } finally {
                                    if (body != null) body.close();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "onActivityResult: ", e);
                    }

                }
                break;
            case REQ_REMOVE_MEMBERS:
                // Remove flow: the ids come back under "remove_group_member" and go to
                // putDeleteGroupUser.
                if (resultCode == RESULT_OK) {
                    showWaitingDialog(getString(R.string.str_waiting));
                    ArrayList<String> result = data.getStringArrayListExtra("remove_group_member");
                    if (result == null || result.isEmpty()) {
                        hideWaitingDialog();
                        break;
                    }
                    final List<Long> ids = new ArrayList<>();
                    for (String member : result) {
                        ids.add(Long.valueOf(member));
                    }
                    try {
                        // A separate copy of the ids is kept for the local kickout after the
                        // response arrives.
                        final List targetUseIds = new ArrayList<>(ids);
                        ImApi.putDeleteGroupUser(sessionServerId, AppStatusManager.userId, ids).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                UIUtils.showToast(getBaseContext(), getString(R.string.str_delete_member_fail));
                                hideWaitingDialog();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                ResponseBody body = response.body();
                                // Unlike the add flow, the dialog is closed before the body is
                                // parsed.
                                hideWaitingDialog();
                                try {
                                    String json = body.string();
                                    JSONObject jsonObject = new JSONObject(json);
                                    if (jsonObject.getBoolean("status")) {
                                        if (jsonObject.has("data")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            // Removal is accepted only when "data" is an object
                                            // with code "10000", while adding checks for a string
                                            // "data".
                                            if (data.has("code") && "10000".equals(data.getString("code"))) {
                                                // The local rows are removed before the grid reload
                                                // is posted, so initData no longer sees them.
                                                GroupMember.kickoutMembers(sessionServerId, targetUseIds);
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            initData();
                                                            onResume();
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "run: ", e);
                                                        }
                                                    }
                                                });

                                            } else {
                                                // A rejected code shows the delete-failed toast, and
                                                // the local members stay as they were.
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_delete_member_fail));
                                            }
                                        } else {
                                            UIUtils.showToast(getBaseContext(), getString(R.string.str_delete_member_fail));
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: ", e);
                                } finally {
                                    if (body != null) body.close();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "onActivityResult: ", e);
                    }

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a dialog that cannot be cancelled, so it closes only through its cancel button or
     * after a server reply that carries a message.
     */
    private void showChangeNickNameDialog() {
        View promptView = View.inflate(this, R.layout.dialog_team_nick_change, null);
        mDialog = new CustomDialog(this, promptView, R.style.dialog);
        mDialog.setCancelable(false);
        mDialog.show();
        final EditText etName = promptView.findViewById(R.id.etName);

        // Pre-fills the field with the stored nickname for this user in this group.
        String oldMyNickName = GroupMember.getNickName(sessionServerId, AppStatusManager.userId);
        etName.setText(oldMyNickName);

        // Puts the cursor after the last character; for "abc" the selection is 3.
        if (!TextUtils.isEmpty(oldMyNickName) && oldMyNickName.length() > 0) {
            etName.setSelection(oldMyNickName.length());
        }
        // Cancel dismisses the dialog and clears the field so later callbacks skip it.
        promptView.findViewById(R.id.tvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        // OK sends the trimmed text. The dialog stays open until a reply arrives.
        promptView.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newMyNickName = etName.getText().toString().trim();

                // Input that is empty or only spaces sends nothing, and the dialog stays open.
                if (!TextUtils.isEmpty(newMyNickName)) {
                    try {
                        // The nickname applies to the current user only, and newMyNickName is
                        // captured for the local save after the reply.
                        ImApi.putSetNickName(sessionServerId, AppStatusManager.userId, newMyNickName).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, final IOException e) {
                                try {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_update_fail));
                                            } catch (Exception ex) {
                                                Log.e(TAG, "run: ", ex);
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    Log.e(TAG, "onFailure: putSetNickName", e);
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                ResponseBody body = response.body();
                                try {
                                    String s = body.string();
                                    JSONObject baseRsp = new JSONObject(s);
                                    if (baseRsp.getBoolean("status")) {
                                        // The accepted path needs "data" as a JSON object.
                                        // Otherwise it returns silently and leaves the dialog
                                        // open.
                                        if (!baseRsp.has("data") || !(baseRsp.get("data") instanceof JSONObject)) {
                                            return;
                                        }
                                        JSONObject data = baseRsp.getJSONObject("data");
                                        String msg = "";
                                        if (data.has("msg")) msg = data.getString("msg");
                                        // A missing code compares as "", so only an explicit
                                        // "10000" saves the name.
                                        if ("10000".equals(data.has("code") ? data.getString("code") : "")) {
                                            // The local member row is updated under its own id.
                                            // The notice and success toast follow only if update
                                            // returns a positive id.
                                            GroupMember team = GroupMember.getByGroupIdAndUserId(sessionServerId, AppStatusManager.userId);
                                            if (team != null) {
                                                team.setNickName(newMyNickName);
                                                long id = team.update(team.getId());
                                                if (id > 0) {
                                                    ModifyGroupNicknameNotice notice = new ModifyGroupNicknameNotice();
                                                    notice.setType(NoticeType.ModifyGroupNickName);
                                                    notice.setNickName(newMyNickName);
                                                    notice.sendNoticeMsg(groups.getGroupId());

                                                    Handler handler = new Handler(Looper.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                UIUtils.showToast(getBaseContext(), getString(R.string.str_update_success));
                                                                if (mDialog != null) {
                                                                    mDialog.dismiss();
                                                                    mDialog = null;
                                                                }
                                                                // Calling onResume re-reads the nickname into the
                                                                // option row and refreshes the other labels.
                                                                onResume();
                                                            } catch (Exception ex) {
                                                                Log.e(TAG, "run: ", ex);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        } else if (!StrUtil.isEmpty(msg)) {
                                            // Another code with a non-empty msg shows the generic
                                            // failure string, not the msg itself, then closes the
                                            // dialog. An empty msg changes nothing.
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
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
                                                        Log.e(TAG, "run: ", e);
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        // When status is false, "data" is read as an object.
                                        // getJSONObject throws if it is not one, and the outer
                                        // catch only logs it.
                                        if (baseRsp.has("data")) {
                                            JSONObject data = baseRsp.getJSONObject("data");
                                            String msg = "";
                                            if (data.has("msg")) msg = data.getString("msg");
                                            // The failure toast and dialog dismissal happen only
                                            // when the server sent a msg.
                                            if (!StrUtil.isEmpty(msg)) {
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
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
                                                            Log.e(TAG, "run: ", e);
                                                        }
                                                    }
                                                });
                                            }
                                        }

                                    }

                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: putSetNickName", e);
                                } finally {
                                    if (body != null) body.close();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "onClick: ", e);
                    }
                }
            }
        });
    }

    /**
     * Runs on every return to the screen, and directly from the member and nickname callbacks. It
     * reloads everything that other screens may have changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-queried each time, because GroupNameSetActivity and GroupAnnouncementEditActivity
            // save to the same table.
            Groups team = Groups.findByGroupId(sessionServerId);


            if (team != null) {
                // The stored name wins, shortened with StrUtil.shortName to 12. Without one, the
                // intent's sessionName is used, and if that also ends up empty the unnamed string
                // is shown.
                if (!StrUtil.isEmpty(team.getName())) {
                    mOivTeamName.setRightText(StrUtil.shortName(team.getName(), 12));
                } else {
                    String newName = StrUtil.shortName(sessionName, 12);
                    mOivTeamName.setRightText(StrUtil.isEmpty(newName) ? getString(R.string.unname) : newName);
                }
            } else {
                String newName = StrUtil.shortName(sessionName, 12);
                mOivTeamName.setRightText(StrUtil.isEmpty(newName) ? getString(R.string.unname) : newName);
            }

            // Without a group row, the announcement text is empty.
            mTvAnnouncement.setText(team != null ? team.getAnnouncement() : "");


            mOivNickNameInTeam.setRightText(GroupMember.getNickName(sessionServerId, AppStatusManager.userId));

            // The count is re-read so the back label reflects members added or removed since
            // initToolbar.
            int count = GroupMember.getCountByGroupId(sessionServerId);
            tvChatBack.setText(getString(R.string.str_chat_msg) + "(" + count + ")");

            // On each resume the announcement text is shown and the mute-all row is hidden.
            mTvAnnouncement.setVisibility(View.VISIBLE);
            llShowMuteAll.setVisibility(View.GONE);

        } catch (Exception e) {
            Log.e(TAG, "onResume: ", e);
        }
    }

    /**
     * Binds mGroupMemberList to the grid. The first call creates the adapter and later calls only
     * notify, because the list is refilled in place.
     */
    private void setAdapter() {

        if (mAdapter == null) {
            // The adapter receives the field itself, which is why initData must not assign a new
            // list.
            mAdapter = new LQRAdapterForRecyclerView<GroupMember>(this, R.layout.item_member_info_group_cheat_rv, mGroupMemberList) {
                @Override
                public void convert(LQRViewHolderForRecyclerView helper, GroupMember item, int position) {
                    try {
                        final ImageView ivHeader = helper.getView(R.id.ivHeader);
                        // For managers, the last position holds the null placeholder. With 45
                        // entries, positions 0 to 43 are members and 44 is the add cell.
                        if (mIsManager && position >= mGroupMemberList.size() - 1) {
                            // Only the exact last position gets the add icon and a click that
                            // opens the member picker.
                            if (position == mGroupMemberList.size() - 1) {
                                ivHeader.setImageResource(R.mipmap.ic_add_team_member);
                                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addMembers();

                                    }
                                });
                            }
                            // The add cell has no caption.
                            helper.setText(R.id.tvName, "");
                        } else {
                            // A member cell opens that member's avatar web page in
                            // ChatAvatarWebViewActivity, using the URL built by
                            // ImApi.getChatAvatarH5Info.
                            helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = ImApi.getChatAvatarH5Info(item.getUserId());
                                    Intent intent = new Intent(EliteGroupChatInfoActivity.this, ChatAvatarWebViewActivity.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                }
                            });
                            // The caption comes from GroupMember.getNickName for this row.
                            helper.setText(R.id.tvName, GroupMember.getNickName(item));
                            // 读取本地联系人头像
                            Contact contact = Contact.findByUserId(item.getUserId());
                            // The avatar is loaded from the URL stored on the local contact.
                            // Without a contact, or when isBlank holds for its avatar, the default
                            // header image is shown.
                            if (contact != null && !StringUtil.isBlank(contact.getAvatar())) {
                                String url = contact.getAvatar();
                                ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(url), ivHeader);
                            } else {
                                ivHeader.setImageResource(R.mipmap.default_header);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "convert: ", e);
                    }
                }
            };
            // The adapter is attached only once.
            mRvMember.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the no-disturb switch on the main looper, because its callers run on OkHttp threads.
     * The switch has a click listener, so this causes no new request.
     */
    private void revertNoDisturb(final boolean checked) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mSbNoDisturb.setChecked(checked);
            }
        });
    }

    private void addMembers() {
        // The current members are sent to the picker as id strings.
        ArrayList<String> list = GroupMember.queryMembersInGroup(sessionServerId);
        Intent intent = new Intent(EliteGroupChatInfoActivity.this, EliteGroupChatAddActivity.class);
        // The result comes back under this same key, as read in onActivityResult.
        intent.putStringArrayListExtra("add_group_member", list);
        startActivityForResult(intent, REQ_ADD_MEMBERS);
    }

    /**
     * Opens the removal picker with the group id as a string under "groupId". The result is read
     * under "remove_group_member".
     */
    private void removeMember() {
        Intent intent = new Intent(EliteGroupChatInfoActivity.this, GroupChatRemoveMemberActivity.class);
        intent.putExtra("groupId", String.valueOf(sessionServerId));
        startActivityForResult(intent, REQ_REMOVE_MEMBERS);
    }

}
