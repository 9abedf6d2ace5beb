/*
 * Lists the user's normal-type group sessions alphabetically, each row showing a name and a
 * nine-grid of member avatars under letter headers, with a footer giving the count. onCreate sets
 * the layout and views and builds the avatar grid adapter. It then wires the index bar, after
 * which initData queries and sorts sessions on a pool thread and hands them to setAdapter on the
 * UI thread. mMyGroupList is the shared data: the adapter, the header logic and the index-bar
 * search all read it by position. Tapping a row opens ChatActivity for that session and closes
 * this screen.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.ninegridimageview.LQRNineGridImageView;
import com.lqr.ninegridimageview.LQRNineGridImageViewAdapter;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;
import com.jalronex.tinsecret.chat.sdk.observable.IMSessionMember;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.SessionManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.view.QuickIndexBar;

import java.util.ArrayList;
import java.util.List;

public class GroupChatListActivity extends AppCompatActivity {

    public static final String TAG = GroupChatListActivity.class.getName() + "TAG";


    TextView tvBack;
    TextView tvChatBack;

    RelativeLayout mLlContent;
    TextView mTvTip;

    LQRRecyclerView mRvGroupList;
    QuickIndexBar mQuickIndexBar;
    TextView mTvLetter;

    private LQRAdapterForRecyclerView<IMSession> mAdapter;
    /**
     * Shared by every row's nine-grid view; it draws one member's avatar per cell.
     */
    private LQRNineGridImageViewAdapter<IMSessionMember> mNineGridAdapter;
    private TextView mFooterTv;

    /**
     * Sorted group sessions bound to the adapter, cleared and refilled in place on each load so
     * the adapter keeps the same list instance.
     */
    private List<IMSession> mMyGroupList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_list);
        initToolbar();
        initView();
        initHeaderViewAndFooterView();

        // Built before initData starts, since each row bound in setAdapter attaches this adapter
        // to its grid view.
        mNineGridAdapter = new LQRNineGridImageViewAdapter<IMSessionMember>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, IMSessionMember iMSessionMember) {
                // Members with an avatar value have it loaded through ImageLoaderManager; others
                // get the default header image.
                if (! TextUtils.isEmpty(iMSessionMember.getAvatar())){
                    ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(iMSessionMember.getAvatar()), imageView);
                } else{
                    imageView.setImageResource(R.mipmap.default_header);
                }
            }
        };

        initListener();
        initData();
    }

    private void initToolbar() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setText(R.string.str_contact_chat);
        tvChatBack = (TextView) findViewById(R.id.back_chat_text);
        tvChatBack.setText(R.string.str_group_chat);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mLlContent = (RelativeLayout) findViewById(R.id.llContent);
        mTvTip = (TextView) findViewById(R.id.tvTip);
        mRvGroupList = (LQRRecyclerView) findViewById(R.id.rvGroupList);
        mQuickIndexBar = (QuickIndexBar) findViewById(R.id.quickIndexBar);
        mTvLetter = (TextView) findViewById(R.id.tvLetter);
    }

    private void initData() {
        try {
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Only sessions of the normal group type are queried; the query must return a
                    // non-null list, since isEmpty is called on it directly.
                    List<IMSession> list = SessionManager.queryGroupSession(Groups.GroupType.NORMAL.getType());
                    mMyGroupList.clear();
                    if (! list.isEmpty()) {
                        SortUtils.sortIMSession(list);
                        mMyGroupList.addAll(list);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The content area is shown and the tip hidden whether or not any
                            // group was found.
                            mLlContent.setVisibility(View.VISIBLE);
                            mTvTip.setVisibility(View.GONE);

                            setAdapter();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initData: ", e);
        }
    }

    private void initListener() {
        // 字母导航
        mQuickIndexBar.setListener(new QuickIndexBar.OnLetterUpdateListener() {
            @Override
            public void onLetterUpdate(String letter) {
                showLetter(letter);
                // Both special index entries scroll to the top row.
                if ("\u2191".equalsIgnoreCase(letter)) {  //置顶
                    mRvGroupList.moveToPosition(0);
                } else if ("\u2606".equalsIgnoreCase(letter)) { //星标
                    mRvGroupList.moveToPosition(0);
                } else {
                    //根据字母，skip到相应的条目
                    for (int i = 0; i < mMyGroupList.size(); i++) {
                        String contactLetter = "" + mMyGroupList.get(i).getPinyin().charAt(0);
                        if (contactLetter.equalsIgnoreCase(letter)) {
                            mRvGroupList.moveToPosition(i);
                            break;
                        }
                    }
                }
            }
        });

    }


    private void initHeaderViewAndFooterView() {
        mFooterTv = new TextView(this);
        // The footer fills the width and is 50 dp tall (converted to pixels by dip2Px), with its
        // text centred.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2Px(50));
        mFooterTv.setLayoutParams(layoutParams);
        mFooterTv.setGravity(Gravity.CENTER);
    }

    private void setAdapter() {
        // The first call builds and attaches the adapter with its footer; later calls only refresh
        // the inner and wrapping adapters over the same list.
        if (mAdapter == null) {
            mAdapter = new LQRAdapterForRecyclerView<IMSession>(this, R.layout.item_contact_cv, mMyGroupList) {
                @Override
                public void convert(LQRViewHolderForRecyclerView helper, final IMSession item, int position) {
                    // The single avatar and the grid are hidden, and the checkbox is made
                    // INVISIBLE, which keeps its space in the row layout without showing it.
                    helper.setViewVisibility(R.id.ivHeader, View.GONE).setViewVisibility(R.id.ngiv, View.GONE);
                    helper.setViewVisibility(R.id.cb, View.INVISIBLE);

                    LQRNineGridImageView ngiv = helper.getView(R.id.ngiv);
                    List<IMSessionMember> mImList = item.getMemberList();

                    // Without a session name, the members' names are joined with "、", so members
                    // A, B, C give "A、B、C"; the member list must then be non-null.
                    if (! TextUtils.isEmpty(item.getSessionName())) {
                        helper.setText(R.id.tvName, item.getSessionName());
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < mImList.size(); i++) {
                            stringBuilder.append(mImList.get(i).getName());
                            if (i != mImList.size() - 1) {
                                stringBuilder.append("、");
                            }
                        }
                        helper.setText(R.id.tvName, stringBuilder.toString());
                    }

                    // Each bind points the grid at the shared adapter and this session's members.
                    ngiv.setAdapter(mNineGridAdapter);
                    ngiv.setImagesData(mImList);

                    String currentLetter = "" + item.getPinyin().charAt(0);
                    String catalog = "";
                    // Same header and divider rule as the contact list: for letters A, A, B, row 0
                    // gets header A and a divider, row 1 gets neither, and row 2 gets header B.
                    if (position == 0) {
                        catalog = currentLetter;
                        helper.setViewVisibility(R.id.vLine, mMyGroupList.size() > 1 && currentLetter.equalsIgnoreCase("" + mMyGroupList.get(1).getPinyin().charAt(0)) ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        String lastLetter = "" + mMyGroupList.get(position - 1).getPinyin().charAt(0);
                        if (! lastLetter.equalsIgnoreCase(currentLetter)) {
                            catalog = currentLetter;
                        }
                        if ((position + 1) < mMyGroupList.size()) {
                            String nextLetter = "" + mMyGroupList.get(position + 1).getPinyin().charAt(0);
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
                    if (position == mMyGroupList.size() - 1) {
                        helper.setViewVisibility(R.id.vLine, View.GONE);
                    }
                    if (TextUtils.isEmpty(catalog)) {
                        helper.setViewVisibility(R.id.tvIndex, View.GONE);
                    } else {
                        helper.setViewVisibility(R.id.tvIndex, View.VISIBLE);
                        helper.setText(R.id.tvIndex, currentLetter);
                    }

                    // Opens the chat for this session, passing its server id, the group chat type
                    // and its session name (which may be empty), then finishes this screen.
                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(GroupChatListActivity.this, com.jalronex.tinsecret.chat.activity.ChatActivity.class);
                            intent.putExtra("sessionServerId", item.getSessionServerId());
                            intent.putExtra("chatType", ChatType.GROUP.getType());
                            intent.putExtra("sessionName", item.getSessionName());
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            };
            // The footer text is the count followed by 个群聊, so three groups give "3个群聊".
            mFooterTv.setText(mMyGroupList.size() + "个群聊");
            mAdapter.addFooterView(mFooterTv);
            // The list gets the wrapping adapter so the footer is shown.
            mRvGroupList.setAdapter(mAdapter.getHeaderAndFooterAdapter());
        } else {
            mAdapter.notifyDataSetChanged();
            mAdapter.getHeaderAndFooterAdapter().notifyDataSetChanged();
        }
    }

    protected void showLetter(String letter) {
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(letter);

        // Passing null drops every pending callback and message on that handler, so a hide task
        // from an earlier letter cannot cut the new one short.
        UIUtils.getMainThreadHandler().removeCallbacksAndMessages(null);
        UIUtils.postTaskDelay(new Runnable() {
            @Override
            public void run() {
                mTvLetter.setVisibility(View.GONE);
            }
        }, 500);
    }

    public void showQuickIndexBar(boolean show) {
        // GONE also frees the bar's layout space, unlike INVISIBLE.
        mQuickIndexBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mQuickIndexBar.invalidate();// 重绘,会去重新调用onDraw();
    }
}
