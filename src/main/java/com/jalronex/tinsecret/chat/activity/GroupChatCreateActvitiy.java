/*
 * Lets the user tick friends in an alphabetically grouped list, then either returns the ticked
 * user ids to the caller or creates a new group chat with them. onCreate runs init first, which
 * picks the mode from the launching intent. It then builds the views and starts a background
 * friend query; the sorted result is bound to the list on the UI thread, and the index bar and
 * buttons are wired. mSelectedContacts is the shared selection: row clicks add or remove ids and
 * update the OK button, and the OK handler reads it. In create mode the server call is
 * asynchronous, and on success a local group session is saved and ChatActivity is opened for it.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.ChatType;
import com.jalronex.tinsecret.chat.ImApi;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.service.SessionService;
import com.jalronex.tinsecret.chat.sql.model.Contact;
import com.jalronex.tinsecret.chat.sql.model.Groups;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.utils.UIUtils;
import com.jalronex.tinsecret.chat.view.QuickIndexBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 创建群聊
 */
public class GroupChatCreateActvitiy extends BaseActivity implements View.OnClickListener {

    public static final String TAG = GroupChatCreateActvitiy.class.getName() + "TAG";
    TextView tvBack;
    TextView tvChatBack;
    TextView tvBtnOk;

    LQRRecyclerView mRvContacts;
    QuickIndexBar mQuickIndexBar;
    TextView mTvLetter;

    /**
     * Rows bound to the adapter, in sorted order; the index-bar search, the letter headers and the
     * divider logic all index into this list by adapter position.
     */
    private List<Contact> mContacts = new ArrayList<>();
    /**
     * Raw friend query result, copied into mContacts before sorting.
     */
    private List<Contact> mFriends = new ArrayList<>();
    private LQRAdapterForRecyclerView<Contact> mAdapter;

    /**
     * User ids, as decimal strings, of the contacts ticked on this screen; in add-member mode, ids
     * of existing members are never added here.
     */
    private List<String> mSelectedContacts = new ArrayList<>();// 已选的Contacts


    /**
     * 添加群成员模式
     */
    public static final String ADD_GROUPS_MEMBER = "add_group_member";
    /**
     * Set even when the extra is an empty list; the same key carries the existing member ids in
     * and the newly ticked ids back out.
     */
    private boolean isAddTeamMemberMode = false; // 根据是否传入群成员列表判定是否为"添加群成员"模式
    /**
     * User ids already in the group; their rows are shown ticked and locked, and clicks on them
     * are ignored.
     */
    private List<String> mSelectedTeamMemberAccounts = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first so the mode and the existing-member list are set before any row is
        // bound; initView must come before initListener and initEvent, which attach to the views
        // it looks up.
        init();
        initView();
        initData();
        initListener();
        initEvent();
    }

    private void initView() {
        setContentView(R.layout.activity_group_chat_create);
        mRvContacts = (LQRRecyclerView) findViewById(R.id.rvContacts);
        mQuickIndexBar = (QuickIndexBar) findViewById(R.id.quickIndexBar);
        mTvLetter = (TextView) findViewById(R.id.tvLetter);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvChatBack = (TextView) findViewById(R.id.back_chat_text);
        tvBtnOk = (TextView) findViewById(R.id.btnOk);

        tvBack.setVisibility(View.VISIBLE);
        tvChatBack.setVisibility(View.VISIBLE);
        tvBtnOk.setVisibility(View.VISIBLE);
        tvChatBack.setText(R.string.str_select_contact);
        // The OK button stays disabled until a row click leaves at least one contact selected.
        tvBtnOk.setEnabled(false);
    }

    private void initEvent() {
        tvBack.setOnClickListener(this);
        tvBtnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.btnOk:
                // With no contact ticked there is nothing to return or submit.
                if (mSelectedContacts.size() == 0) return;

                // Snapshot of the selection, so row clicks made while the request runs cannot
                // change what is sent or returned.
                final ArrayList<String> contacts = new ArrayList<>(mSelectedContacts.size());
                contacts.addAll(mSelectedContacts);

                if (isAddTeamMemberMode) {
                    // 添加群成员模式，直接返回联系人列表
                    Intent intent = new Intent();
                    // Only the newly ticked ids go back; the member ids passed in are not
                    // included.
                    intent.putStringArrayListExtra(ADD_GROUPS_MEMBER, contacts);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }

                showWaitingDialog(getString(R.string.str_starting_group_chat));
                try {
                    // Each id string is parsed to a Long for the local session record, while the
                    // request itself is sent with the string list.
                    final List<Long> finalAccounts = new ArrayList<>();
                    for (String account: contacts) {
                        finalAccounts.add(Long.valueOf(account));
                    }
                    // Requests a new group with an empty name, the ticked ids and the current
                    // user's id; OkHttp runs the callbacks on its own worker thread once the call
                    // completes.
                    ImApi.postNewGroup("", contacts, AppStatusManager.userId).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            hideWaitingDialog();
                            UIUtils.showToast(getString(R.string.str_create_group_fail));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            hideWaitingDialog();
                            try (ResponseBody body = response.body()) {
                                String jsonStr = body.string();
                                JSONObject json = new JSONObject(jsonStr);
                                // A success reply is a JSON object whose boolean status is true
                                // and whose data field holds the new session's server id; for
                                // example status true with data 42 opens session 42, while status
                                // false or data 0 shows the failure toast.
                                if (json.getBoolean("status")) {
                                    final long sessionServerId = json.getLong("data");
                                    if (sessionServerId > 0) {
                                        // 保存群会话
                                        SessionService.createSession(sessionServerId, finalAccounts, Groups.GroupType.NORMAL.getType(), ChatType.GROUP.getType());
                                        // Starting the next activity and finishing are posted to
                                        // the UI thread because this callback does not run there.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(GroupChatCreateActvitiy.this, com.jalronex.tinsecret.chat.activity.ChatActivity.class);
                                                intent.putExtra("sessionServerId", sessionServerId);
                                                intent.putExtra("chatType", ChatType.GROUP.getType());
                                                intent.putExtra("sessionName", getString(R.string.str_group_chat));
                                                startActivity(intent);
                                                // RESULT_OK tells the caller that a group was
                                                // created before this screen closes.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                                    } else {
                                        UIUtils.showToast(getString(R.string.str_create_group_fail));
                                    }
                                } else {
                                    UIUtils.showToast(getString(R.string.str_create_group_fail));
                                }
                            } catch (Exception e) {
                                // Malformed JSON or missing fields end up here, are logged and
                                // show the failure toast.
                                Log.e(TAG, "onResponse: ", e);
                                UIUtils.showToast(getString(R.string.str_create_group_fail));
                            }
                        }
                    });
                } catch (Exception e) {}
                break;
        }
    }

    private void init() {
        // A null extra means create mode; any list, even an empty one, means add-member mode.
        ArrayList<String> uAccounts = getIntent().getStringArrayListExtra(ADD_GROUPS_MEMBER);
        if (uAccounts == null) {
            isAddTeamMemberMode = false;
        } else {
            isAddTeamMemberMode = true;
        }

        if (uAccounts != null && ! uAccounts.isEmpty()) {
            mSelectedTeamMemberAccounts.addAll(uAccounts);
        }
    }


    /**
     * Loop index for the index bar's letter search; no other method reads it, and
     * setDataAndUpdateView uses its own local i.
     */
    private int i;
    public void initData() {
        try {
            // Friends are read off the UI thread, and binding is posted back to it; both lists are
            // cleared first so that a repeated call does not duplicate rows.
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    mFriends.clear();
                    mContacts.clear();
                    List<Contact> friends = Contact.queryFriends();
                    // A null or empty query result leaves mFriends empty, which yields an empty
                    // list rather than an error.
                    if (! CollectionUtils.isEmpty(friends)) {
                        mFriends.addAll(friends);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDataAndUpdateView();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initData: ", e);
        }
    }

    private void initListener() {
        mQuickIndexBar.setListener(new QuickIndexBar.OnLetterUpdateListener() {
            @Override
            public void onLetterUpdate(String letter) {
                showLetter(letter);
                // Both special index entries scroll to the top row.
                if ("\u2191".equalsIgnoreCase(letter)) {//置顶
                    mRvContacts.moveToPosition(0);
                } else if ("\u2606".equalsIgnoreCase(letter)) {//星标
                    mRvContacts.moveToPosition(0);
                } else {
                    //根据字母，skip到相应的条目
                    for (i = 0; i < mContacts.size(); i++) {
                        String contactLetter = "" + mContacts.get(i).getPinyin().charAt(0);
                        if (contactLetter.equalsIgnoreCase(letter)) {
                            mRvContacts.moveToPosition(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置联系人数据并更新界面
     */
    private void setDataAndUpdateView() {

        if (mFriends != null) {
            for (int i = 0; i < mFriends.size(); i++) {
                mContacts.add(mFriends.get(i));
            }

            // Sorting fixes the order that the letter headers, dividers and index-bar search all
            // rely on.
            SortUtils.sortContacts(mContacts);
        }
        // A new adapter is created and attached on every call.
        setContactsAdapter();
    }

    private void setContactsAdapter() {
        mAdapter = new LQRAdapterForRecyclerView<Contact>(this, R.layout.item_contact_cv, mContacts) {
            @Override
            public void convert(LQRViewHolderForRecyclerView helper, final Contact item, int position) {

                String name = TextUtils.isEmpty(item.getName()) ? item.getName() : item.getName();
                helper.setText(R.id.tvName, name);

                if (! TextUtils.isEmpty(item.getAvatar())) {
                    // A stored avatar value is passed through ImApi.getAvatar and loaded by
                    // ImageLoaderManager; an empty one falls back to the default header image.
                    ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(item.getAvatar()), (ImageView) helper.getView(R.id.ivHeader));
                } else {
                    helper.setImageResource(R.id.ivHeader, R.mipmap.default_header);
                }

                String currentLetter = "" + item.getPinyin().charAt(0);
                // 根据position获取首字母作为目录catalog
                String catalog = "";

                // The letter header shows on the first row and wherever the letter changes from
                // the row above, and the divider under a row shows only when the next row has the
                // same letter. For letters A, A, B: row 0 gets header A and a divider, row 1 gets
                // no header and no divider, and row 2 gets header B.
                if (position == 0) {
                    catalog = currentLetter;
                    helper.setViewVisibility(R.id.vLine, mContacts.size() > 1 && currentLetter.equalsIgnoreCase("" + mContacts.get(1).getPinyin().charAt(0)) ? View.VISIBLE : View.INVISIBLE);
                } else {
                    String lastLetter = "" + mContacts.get(position - 1).getPinyin().charAt(0);
                    if (! lastLetter.equalsIgnoreCase(currentLetter)) {
                        catalog = currentLetter;
                    }
                    if ((position + 1) < mContacts.size()) {
                        String nextLetter = "" + mContacts.get(position + 1).getPinyin().charAt(0);
                        if (! nextLetter.equalsIgnoreCase(currentLetter)) {
                            helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                        } else {
                            helper.setViewVisibility(R.id.vLine, View.VISIBLE);
                        }
                    } else {
                        helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                    }
                }

                // The last row's divider is removed outright, overriding the choice above.
                if (position == mContacts.size() - 1) {
                    helper.setViewVisibility(R.id.vLine, View.GONE);
                }

                if (TextUtils.isEmpty(catalog)) {
                    helper.setViewVisibility(R.id.tvIndex, View.GONE);
                } else {
                    helper.setViewVisibility(R.id.tvIndex, View.VISIBLE);
                    // currentLetter equals catalog whenever catalog is non-empty.
                    helper.setText(R.id.tvIndex, currentLetter);
                }

                final CheckBox cb = helper.getView(R.id.cb);
                helper.setViewVisibility(R.id.cb, View.VISIBLE);
                // Check state is set on every bind because row views are recycled and would
                // otherwise keep another contact's state.
                if (isAddTeamMemberMode) { // 标记已是群成员的联系人
                    if (mSelectedTeamMemberAccounts.contains(String.valueOf(item.getUserId()))) {
                        cb.setEnabled(false);
                        cb.setChecked(true); // 已是群成员，勾选且不可更改
                    } else {
                        cb.setEnabled(true);
                        cb.setChecked(mSelectedContacts.contains(String.valueOf(item.getUserId())));
                    }
                } else {
                    cb.setChecked(mSelectedContacts.contains(String.valueOf(item.getUserId())));
                }

                // Clicks go to the whole row; the checkbox and mSelectedContacts are toggled
                // together so they stay in step.
                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAddTeamMemberMode) {
                            if (mSelectedTeamMemberAccounts.contains(String.valueOf(item.getUserId()))) {
                                return; // 如果是添加群成员模式，群成员是不能点击的
                            }
                        }
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                            mSelectedContacts.remove(String.valueOf(item.getUserId()));
                        } else {
                            cb.setChecked(true);
                            mSelectedContacts.add(String.valueOf(item.getUserId()));
                        }

                        // With two contacts ticked, the label becomes the confirm text followed by
                        // "(2)"; with none, it is the bare text and the button is disabled.
                        tvBtnOk.setEnabled(! mSelectedContacts.isEmpty());
                        tvBtnOk.setText(getString(R.string.confirm)
                                + (mSelectedContacts.size() > 0 ? "(" + mSelectedContacts.size() + ")" : ""));
                    }
                });
            }
        };

        if (mRvContacts != null) {
            // The list gets the wrapping header-and-footer adapter, not mAdapter itself.
            mRvContacts.setAdapter(mAdapter.getHeaderAndFooterAdapter());
        }

    }

    protected void showLetter(String letter) {
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(letter);
        // Passing null drops every pending callback and message on that handler, so a hide task
        // from an earlier letter cannot cut the new one short.
        UIUtils.getMainThreadHandler().removeCallbacksAndMessages(null);
        // Schedules the overlay to hide after a delay of 500; each new letter restarts this wait.
        UIUtils.postTaskDelay(new Runnable() {
            @Override
            public void run() {
                mTvLetter.setVisibility(View.GONE);
            }
        }, 500);
    }
}
