/*
 * Shows a group's members in a list that pages in batches of 40 and opens a web profile page when
 * a member is tapped. onCreate reads the group's server id from the intent and finishes at once if
 * it is missing. Otherwise it builds the toolbar and views and then loads the first page. That
 * first page comes from an asynchronous query in initData. Later pages come from the refresh
 * layout's load-more callback, which queries on a pool thread, starting from the last loaded
 * member's user id, and applies the result on the UI thread. Both paths write into
 * mTeamMemberList, the list the adapter is built over, so setAdapter creates the adapter once and
 * afterwards only notifies it.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.fragment.header.CircleHeaderView;
import com.jalronex.tinsecret.chat.fragment.header.FootView;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.powerRefresh.OnRefreshListener;
import com.jalronex.tinsecret.chat.powerRefresh.PowerRefreshLayout;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;

public class GroupChatMoreInfoActivity extends ChatBaseActivity {
    public static final String TAG = "GrpChatMrInfoAct";
    /**
     * The key is the simple class name followed by "sessionServerId", so callers must use this
     * constant rather than a literal to put the id in the intent.
     */
    public static final String GROUP_MORINFO_SESSION_SERVER_ID = GroupChatMoreInfoActivity.class.getSimpleName() + "sessionServerId";
    PowerRefreshLayout powerRefreshLayout;
    LQRRecyclerView mRvMember;
    private List<GroupMember> mTeamMemberList = new ArrayList<>();
    LQRAdapterForRecyclerView mAdapter;
    TextView tvBack, tvChatBack;

    /**
     * Set by initParam when no usable id arrived; onCreate then finishes before any view is
     * touched.
     */
    private boolean isInterrupt = false;
    private long sessionServerId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_moreinfo);
        // Must run before the view and data setup, because initData and the load-more query both
        // read sessionServerId.
        initParam();
        if (isInterrupt) {
            finish();
            return;
        }
        initToolBar();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The adapter holds this same list instance, so clearing it here drops the member
        // references when the screen is destroyed.
        if (mTeamMemberList != null && !mTeamMemberList.isEmpty()) {
            mTeamMemberList.clear();
        }
        super.onDestroy();
    }

    private void initParam() {
        try {
            // A missing extra yields the default 0L, so an id of 0 is treated the same as no id
            // and aborts the screen.
            sessionServerId = getIntent().getLongExtra(GROUP_MORINFO_SESSION_SERVER_ID, 0L);
            if (sessionServerId == 0L) {
                isInterrupt = true;
            }
        } catch (Exception e) {
            Log.e(TAG,"initParam: ",e );
        }
    }

    private void initData() {
        try {
            // Loads the first 40 members. An empty result leaves both the list and the adapter
            // untouched, so no adapter is ever attached and the grid stays blank. Clearing before
            // adding keeps a repeated call from duplicating rows.
            GroupMember.findAsyncByGroupId(Long.valueOf(sessionServerId), 40, "userId", new FindMultiCallback() {
                @Override
                public <T> void onFinish(List<T> t) {
                    if (!t.isEmpty()) {
                        mTeamMemberList.clear();
                        mTeamMemberList.addAll((List<GroupMember>) t);
                        setAdapter();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG,"initData: ",e );
        }
    }


    private void LoadMore() {


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAdapter.getItemCount() <= 0) {
                        return;
                    }
                    GroupMember lastMember = (GroupMember) mAdapter.getLastItem();
                    if (lastMember == null) {
                        return;
                    }
                    GroupMember.findAsyncByGroupId(sessionServerId, lastMember.getUserId(), 40, "userId", new FindMultiCallback() {
                        @Override
                        public <T> void onFinish(List<T> t) {
                            if (!t.isEmpty()) {
                                mTeamMemberList.addAll((List<GroupMember>) t);
                                setAdapter();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "LoadMore: ",e );
                }
            }
        }, 100);
    }


    private void initView() {
        try {
            mRvMember = (LQRRecyclerView) findViewById(R.id.rvMember);
            powerRefreshLayout = (PowerRefreshLayout) findViewById(R.id.refresh_layout);
            powerRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {

                }

                @Override
                public void onLoadMore() {
                    // findByGroupId is the synchronous query, so it runs on a pool thread, and
                    // every list or view change is posted back with runOnUiThread.
                    ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                        @Override
                        public void run() {

                            // With nothing loaded yet there is no cursor, so the query is skipped
                            // and only the stop-loading call below is posted.
                            if (!mTeamMemberList.isEmpty()) {
                                GroupMember lastGroupMember = mTeamMemberList.get(mTeamMemberList.size() - 1);
                                if (lastGroupMember != null) {
                                    // Uses the last member's user id as the starting point for the
                                    // next page of 40. For example, with 40 rows loaded, the id of
                                    // row 39 is passed.
                                    final List<GroupMember> list = GroupMember.findByGroupId(sessionServerId, lastGroupMember.getUserId(), 40, "userId");
                                    // An empty page turns further load-more off. A full or partial
                                    // page keeps it enabled, so one more empty query is needed
                                    // before it stops.
                                    final boolean loadable = !list.isEmpty();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadable) {
                                                // The append happens on the UI thread because the
                                                // adapter reads this list while binding rows.
                                                mTeamMemberList.addAll(list);
                                                setAdapter();
                                            }
                                            powerRefreshLayout.setLoadEnable(loadable);
                                        }
                                    });
                                }
                            }


                            // This is posted on every path, including the empty and null cases.
                            // Both posts come from the same thread, so when there is a page the
                            // list update above runs before the loading indicator is stopped.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    powerRefreshLayout.stopLoadMore(true);
                                }
                            });
                        }
                    });
                }
            });

            powerRefreshLayout.setOnChildScrollUpCallback(new PowerRefreshLayout.OnChildScrollUpCallback() {
                @Override
                public boolean canChildScrollUp(PowerRefreshLayout parent, View child) {
                    return child != null && child.getScrollY() == 0;
                }
            });

            CircleHeaderView headerView = new CircleHeaderView(this);
            powerRefreshLayout.addHeader(headerView);

            FootView footView = new FootView(this);
            powerRefreshLayout.addFooter(footView);
            powerRefreshLayout.setAutoLoadMore(true);
            initRefreshLayout();
        } catch (Exception e) {
            Log.e(TAG,"initView: ",e );
        }

    }

    private void initToolBar() {
        try {
            tvBack = (TextView) findViewById(R.id.tvBack);
            tvChatBack = (TextView) findViewById(R.id.back_chat_text);

            tvBack.setVisibility(View.VISIBLE);

            tvChatBack.setVisibility(View.VISIBLE);
            tvChatBack.setText(R.string.str_groupMember);
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (Exception e) {
            Log.e(TAG,"initToolbar: ",e );
        }
    }




    private void initListener() {
        mRvMember.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) { //当RecyclerView停止滑动时

                        GridLayoutManager linearLayoutManager = (GridLayoutManager) mRvMember.getLayoutManager();

                        if (linearLayoutManager.findLastVisibleItemPosition() >= 39) { //判断是否滑动到了最后一个item，如果是则加载下一页
                            if (linearLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                                LoadMore();
                            }
                        }
                    }

                    super.onScrollStateChanged(recyclerView, newState);
                } catch (Exception e) {
                    Log.e(TAG,"onScrollStateChanged:",e  );
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    private void setAdapter() {

        if (mAdapter == null) {
            // The adapter keeps a reference to mTeamMemberList itself, which is why later appends
            // only need notifyDataSetChanged.
            mAdapter = new LQRAdapterForRecyclerView(this, R.layout.item_member_info_group_cheat_rv, mTeamMemberList) {
                @Override
                public void convert(LQRViewHolderForRecyclerView helper, Object data, int position) {
                    try {
                        ImageView ivHeader = helper.getView(R.id.ivHeader);
                        final GroupMember item = (GroupMember) data;
                        helper.setText(R.id.tvName, GroupMember.getNickName(item));

                        // The avatar is looked up per bind from the local contact record. The
                        // default header is used when there is no contact or its avatar is blank.
                        Contact contact = Contact.findByUserId(item.getUserId());
                        if (contact != null && !StringUtil.isBlank(contact.getAvatar())) {
                            String avater = ImApi.getAvatar(contact.getAvatar());
                            ImageLoaderManager.LoadAvatarNetImage(avater, ivHeader);
                        } else {
                            ivHeader.setImageResource(R.mipmap.default_header);
                        }
                        // The listener is replaced on every bind, so a recycled cell always opens
                        // the profile of the member it currently shows.
                        helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The profile page address is built from the member's user id
                                // alone and passed to the web view screen under the "url" extra.
                                String url = ImApi.getChatAvatarH5Info(item.getUserId());
                                Intent intent = new Intent(GroupChatMoreInfoActivity.this, ChatAvatarWebViewActivity.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG,"setAdapter: ",e );
                    }

                }
            };
            mRvMember.setAdapter(mAdapter);

        } else {
            mAdapter.notifyDataSetChanged();
        }

    }


    private void initRefreshLayout() {
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(this, true);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.bga_refresh_moooc);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.imoocstyle);
    }


}
