/*
 * Lets the user pick one group member to mention and hands the choice back to the caller as an
 * activity result. onCreate reads the session id and chat type from the launching intent and
 * finishes before building any views if the id is missing. Otherwise it sets up the toolbar, the
 * list and the letter index bar. Each onResume reloads the members on a pool thread and decides
 * whether the "all members" header shows, then on the UI thread sorts the shared list and rebuilds
 * the adapter. Tapping a row or the header ends the activity with an id and a name under
 * TAG_USERID and TAG_USERNAME.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.GroupMemberManager;
import com.jalronex.tinsecret.chat.sdk.db.immodel.IMGroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.view.QuickIndexBar;

import java.util.ArrayList;
import java.util.List;

public class AitContactSelectActivity extends ChatBaseActivity {
    View mHeaderView;
    LinearLayout mLlAllGroupMembers;
    LQRRecyclerView mRvContacts;
    QuickIndexBar mQuickIndexBar;
    TextView mTvLetter;
    private static final String TAG = AitContactSelectActivity.class.getSimpleName() + "TAG";

    /**
     * Intent extra keys the caller must set; a missing or zero SESSION_SERVER_ID makes onCreate
     * finish at once, and a missing CHAT_TYPE reads as 0.
     */
    public static final String SESSION_SERVER_ID = "SessionServerId";
    public static final String CHAT_TYPE = "ChatType";

    private long sessionServerId;
    private int chatType;

    /**
     * 是否是群管理员
     */
    private boolean mIsManager = false;

    private LQRAdapterForRecyclerView<IMGroupMember> mAdapter;

    /**
     * Backing list shared by the adapter, the index-bar lookup and row binding; it is only cleared
     * and refilled in place on the UI thread, so every adapter built from it sees the same
     * reference.
     */
    private List<IMGroupMember> mGroupMembers = new ArrayList<>();
    /**
     * Main-looper handler used only to hide the floating letter; its queue is emptied on every
     * letter change.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView tvBack;
    private TextView tvBackText;
    /**
     * Set by initParam when the intent holds no usable session id; onCreate checks it before
     * touching any views.
     */
    private boolean interrupt = false;
    /**
     * Loop counter for the index-bar scan, kept as a field rather than a local.
     */
    private int i;

    public static final String TAG_USERID = "Tag_userId";
    public static final String TAG_USERNAME = "Tag_userName";

    /**
     * Request code callers can use when starting this screen for a result.
     */
    public static final int REQ_AIT_CONTACT_SELECT = 6556;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ait_contact_select);
        // initParam must run first, because toolbar, views and listeners are skipped entirely when
        // it flags interrupt.
        initParam();
        if (interrupt) {
            finish();
            return;
        }
        initToolbar();
        initView();
        initListener();
    }

    private void initParam() {
        try {
            // A missing extra defaults to 0, which is treated the same as an invalid id.
            sessionServerId = getIntent().getLongExtra(SESSION_SERVER_ID, 0);
            chatType = getIntent().getIntExtra(CHAT_TYPE, 0);
            if (sessionServerId == 0) {
                interrupt = true;
            }
        } catch (Exception e) {
            interrupt = true;
            Log.e(TAG, "initParam: ", e);
        }
    }

    private void initToolbar() {
        tvBack = findViewById(R.id.tvBack);
        tvBackText = findViewById(R.id.back_chat_text);
        tvBackText.setText(R.string.str_ait_member);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mRvContacts = findViewById(R.id.rvContacts);
        mQuickIndexBar = findViewById(R.id.quickIndexBar);
        mTvLetter = findViewById(R.id.tvLetter);
        // The header is only inflated here; setAdapter attaches it to each new adapter later.
        initHeaderView();
    }

    private void initHeaderView() {
        mHeaderView = View.inflate(this, R.layout.header_ait_contacts_rv, null);
        mLlAllGroupMembers = mHeaderView.findViewById(R.id.llAllGroupMembers);
        mLlAllGroupMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header returns the id -1 with the localized "all group members" label
                // instead of a real member's id and name.
                setResultAndFinishActivity(String.valueOf(-1), getString(R.string.str_all_group_member));
            }
        });
    }

    public void initListener() {
        mQuickIndexBar.setListener(new QuickIndexBar.OnLetterUpdateListener() {
            @Override
            public void onLetterUpdate(String letter) {
                showLetter(letter);
                // Both the ↑ and ☆ entries scroll to position 0, the header slot.
                if ("↑".equalsIgnoreCase(letter)) {
                    mRvContacts.moveToPosition(0);
                } else if ("☆".equalsIgnoreCase(letter)) {
                    mRvContacts.moveToPosition(0);
                } else {
                    // Scans for the first member whose pinyin starts with the touched letter and
                    // scrolls to i + 1, because the header occupies adapter position 0; e.g. a
                    // first "B" member at list index 3 scrolls to position 4. With no match
                    // nothing scrolls.
                    for (i = 0; i < mGroupMembers.size(); i++) {
                        // charAt(0) requires every member to have a non-empty pinyin.
                        String pinyin = "" + mGroupMembers.get(i).getPinyin().charAt(0);
                        if (pinyin.equalsIgnoreCase(letter)) {
                            mRvContacts.moveToPosition(i + 1);
                            return;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refreshes the list each time the screen comes back to the front, not
        // just on creation.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGroupMembers != null || !mGroupMembers.isEmpty()) {
            mGroupMembers.clear();
        }
    }

    public void initData() {
        try {
            // The role check and member query run on a pool thread so database work stays off the
            // UI thread.
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Service-platform chats skip the role lookup and count as manager, so the
                    // all-members header always shows for them.
                    if (ChatType.SERVICE_PLATFORM.getType() == chatType) {
                        mIsManager = true;
                    } else {
                        mIsManager = GroupMember.isManager(sessionServerId, AppStatusManager.userId);
                    }

                    final List<IMGroupMember> tempGroupMembers = GroupMemberManager.findGroupMemberByGroupIdNotSelf(sessionServerId);
                    // The list mutation and view updates are posted back to the UI thread because
                    // the adapter and header are views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing before adding replaces the previous load, so repeated
                            // onResume calls do not duplicate members.
                            mGroupMembers.clear();
                            if (!tempGroupMembers.isEmpty()) {
                                mGroupMembers.addAll(tempGroupMembers);
                            }
                            setHeaderViewVisible();
                            setDataAndUpdateView();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initData: ", e);
        }
    }

    private void setDataAndUpdateView() {
        if (mGroupMembers != null && !mGroupMembers.isEmpty()) {
            // Sorted in place before binding, because section labels, divider lines and the
            // index-bar scan all compare neighbouring initials.
            SortUtils.sortIMGroupMember(mGroupMembers);
        }
        setAdapter();
    }

    private void setHeaderViewVisible() {
        if (mIsManager) {
            mHeaderView.setVisibility(View.VISIBLE);
        } else {
            mHeaderView.setVisibility(View.GONE);
        }
    }

    private void setAdapter() {
        // A new adapter is built on every load, wrapping the same mGroupMembers list.
        mAdapter = new LQRAdapterForRecyclerView<IMGroupMember>(this, R.layout.item_contact_cv, mGroupMembers) {
            @Override
            public void convert(LQRViewHolderForRecyclerView helper, final IMGroupMember item, final int position) {
                helper.setText(R.id.tvName, item.getNickName());
                // The checkbox is hidden because a single tap selects and returns at once.
                helper.setViewVisibility(R.id.cb, View.INVISIBLE);

                // Avatar fallback: a blank member avatar triggers a contact lookup by user id; a
                // found avatar is loaded and stored on the item so later binds skip the lookup,
                // otherwise the default header image is shown.
                if (StringUtil.isBlank(item.getAvatar()) || StrUtil.isNull(item.getAvatar())) {
                    String avatarByUserId = Contact.getAvatarByUserId(item.getUserId());
                    if (StringUtil.isBlank(avatarByUserId) || StrUtil.isNull(avatarByUserId)) {
                        helper.setImageResource(R.id.ivHeader, R.mipmap.default_header);
                    } else {
                        ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(avatarByUserId), (ImageView) helper.getView(R.id.ivHeader));
                        item.setAvatar(avatarByUserId);
                    }
                } else {
                    ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(item.getAvatar()), (ImageView) helper.getView(R.id.ivHeader));
                }

                // letter stays empty unless this row starts a new initial; only then is the
                // tvIndex section label shown.
                String letter = "";
                String currentLetter = "" + item.getPinyin().charAt(0);
                // Trace with pinyin "an", "ai", "bo": row 0 shows "a" and a visible line since row
                // 1 shares it; row 1 shows no label and hides the line since row 2 differs; row 2
                // shows "b" and, as the last row, gets GONE below.
                if (position == 0) {
                    letter = currentLetter;
                    helper.setViewVisibility(R.id.vLine, position + 1 < mGroupMembers.size() && ("" + mGroupMembers.get(position + 1).getPinyin().charAt(0)).equalsIgnoreCase(currentLetter) ? View.VISIBLE : View.INVISIBLE);
                } else {
                    String pinyin = "" + mGroupMembers.get(position - 1).getPinyin().charAt(0);
                    // 与上一项的首字母不同时显示索引
                    if (!pinyin.equalsIgnoreCase(currentLetter)) {
                        letter = currentLetter;
                    }
                    /**
                     * 如果索引的下一个与当前的索引值不同
                     * 即当前索引为该索引值的最后一个，则进行竖线隐藏操作
                     */
                    if (position + 1 < mGroupMembers.size()) {
                        String nextpinyin = "" + mGroupMembers.get(position + 1).getPinyin().charAt(0);
                        if (!nextpinyin.equalsIgnoreCase(currentLetter)) {
                            helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                        } else {
                            helper.setViewVisibility(R.id.vLine, View.VISIBLE);
                        }
                    } else {
                        helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                    }
                }

                /**
                 * 最后一项将竖线设置成GONE
                 */
                if (position == mGroupMembers.size() - 1) {
                    // Runs after the branches above and overrides whatever they set for the final
                    // row.
                    helper.setViewVisibility(R.id.vLine, View.GONE);
                }

                if (TextUtils.isEmpty(letter)) {
                    helper.setViewVisibility(R.id.tvIndex, View.GONE);
                } else {
                    helper.setViewVisibility(R.id.tvIndex, View.VISIBLE);
                    // The label shows the row's own initial; letter only decides whether it
                    // appears.
                    helper.setText(R.id.tvIndex, currentLetter);
                }

                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tap returns the member's numeric user id as a string together with
                        // the nickname.
                        setResultAndFinishActivity(String.valueOf(item.getUserId()), item.getNickName());
                    }
                });
            }
        };
        // The header is added to each new adapter, and the header-and-footer wrapper is what the
        // list shows, which is why list positions sit one below adapter positions.
        mAdapter.addHeaderView(mHeaderView);
        if (mRvContacts != null) {
            mRvContacts.setAdapter(mAdapter.getHeaderAndFooterAdapter());
        }
    }

    /**
     * Packs the chosen id and name under TAG_USERID and TAG_USERNAME and returns RESULT_OK to the
     * caller.
     */
    private void setResultAndFinishActivity(String userId, String userName) {
        Intent intent = new Intent();
        intent.putExtra(TAG_USERID, userId);
        intent.putExtra(TAG_USERNAME, userName);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void showLetter(final String letter) {
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(letter);
        // Removing pending callbacks restarts the 500 ms hide delay, so the letter stays up while
        // the user drags along the index bar.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvLetter.setVisibility(View.GONE);
            }
        }, 500);
    }
}
