package com.jalronex.tinsecret.chat.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.activity.ChatActivity;
import com.jalronex.tinsecret.chat.activity.ChatMainActivity;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.SessionManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;
import com.jalronex.tinsecret.chat.sdk.observable.IMSessionMember;
import com.jalronex.tinsecret.chat.sdk.observable.IMSessionObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMSessionObserver;
import com.jalronex.tinsecret.chat.sdk.service.SessionService;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.utils.TimeUtils;
import com.jalronex.tinsecret.chat.viewPage.SwipeItemLayout;
import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.ninegridimageview.LQRNineGridImageView;
import com.lqr.ninegridimageview.LQRNineGridImageViewAdapter;
import com.lqr.recyclerview.LQRRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Message tab of the chat home: the recent private and group chats (pinned first), kept up to
 * date from IMSessionObservable; tap opens the chat, swipe offers delete. The total unread count
 * goes to the tab badge.
 */
public class MessageChatFragment extends BaseFragment {

    public static final String TAG = MessageChatFragment.class.getName() + "TAG";

    private ChatMainActivity activity;
    private LQRRecyclerView mCvMessage;
    private LQRAdapterForRecyclerView<IMSession> mAdapter;
    private final List<IMSession> mRecentMessageList = new ArrayList<>();
    private LQRNineGridImageViewAdapter<IMSessionMember> mNineGridAdapter;
    private IMSessionObserver<List<IMSession>> mSessionObserver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (ChatMainActivity) context;
    }

    @Override
    public void init() {
        observeIMSession();
    }

    @Override
    public View initView() {
        View inflate = View.inflate(getActivity(), R.layout.fragment_message_chat, null);
        mCvMessage = inflate.findViewById(R.id.cvMessage);
        mCvMessage.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        mNineGridAdapter = new LQRNineGridImageViewAdapter<IMSessionMember>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, IMSessionMember member) {
                if (!TextUtils.isEmpty(member.getAvatar())) {
                    ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(member.getAvatar()), imageView);
                } else {
                    imageView.setImageResource(R.mipmap.default_header);
                }
            }
        };
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSessions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMSessionObservable.getInstance().deleteObserver(mSessionObserver);
    }

    private void loadSessions() {
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<IMSession> sessions = SessionManager.queryChatIMSessionList();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecentMessageList.clear();
                            mRecentMessageList.addAll(sessions);
                            setAdapter();
                            updateTotalUnReadCount();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "loadSessions: ", e);
                }
            }
        });
    }

    private void setAdapter() {
        if (mAdapter != null) {
            // The view may have been rebuilt (pager page recreated): bind the kept adapter again.
            if (mCvMessage.getAdapter() != mAdapter) {
                mCvMessage.setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();
            return;
        }
        mAdapter = new LQRAdapterForRecyclerView<IMSession>(getActivity(), R.layout.item_slide_message_rv, mRecentMessageList) {
            @Override
            public void convert(LQRViewHolderForRecyclerView helper, final IMSession item, int position) {
                ImageView ivHeader = helper.getView(R.id.ivHeader);
                LQRNineGridImageView ngivHeader = helper.getView(R.id.ngiv);
                if (item.getChatType() == ChatType.P2P.getType()) {
                    ivHeader.setVisibility(View.VISIBLE);
                    ngivHeader.setVisibility(View.GONE);
                    Contact contact = Contact.findByUserId(item.getSessionServerId());
                    if (contact != null && !TextUtils.isEmpty(contact.getAvatar())) {
                        ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(contact.getAvatar()), ivHeader);
                    } else {
                        ivHeader.setImageResource(R.mipmap.default_header);
                    }
                    helper.setText(R.id.tvName, item.getSessionName());
                } else {
                    ivHeader.setVisibility(View.GONE);
                    ngivHeader.setVisibility(View.VISIBLE);
                    ngivHeader.setAdapter(mNineGridAdapter);
                    if (item.getMemberList().isEmpty()) {
                        item.getMemberList().add(new IMSessionMember());
                    }
                    ngivHeader.setImagesData(item.getMemberList());
                    helper.setText(R.id.tvName, StrUtil.isEmpty(item.getSessionName()) ?
                            getString(R.string.str_group_chat) : item.getSessionName());
                }
                helper.setText(R.id.tvMsg, item.getLastMsg())
                        .setText(R.id.tvTime, TimeUtils.getMsgFormatTime(item.getTs()));
                helper.setViewVisibility(R.id.tvUnread, item.getUnReadCount() > 0 ? View.VISIBLE : View.GONE)
                        .setText(R.id.tvUnread, String.valueOf(item.getUnReadCount() <= 99 ? item.getUnReadCount() : 99));
                helper.setViewVisibility(R.id.ivNoDisturb, item.isNoDisturb() ? View.VISIBLE : View.INVISIBLE);
                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatActivity.startChat(getActivity(), item.getSessionServerId(), item.getChatType(), item.getSessionName());
                    }
                });
                helper.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdapter.getData().indexOf(item) > -1) {
                            mAdapter.removeItem(item);
                        }
                        SessionService.deleteServiceChat(item.getSessionServerId(), item.getChatType());
                        updateTotalUnReadCount();
                    }
                });
            }
        };
        mCvMessage.setAdapter(mAdapter);
    }

    private void observeIMSession() {
        if (mSessionObserver != null) {
            return;
        }
        mSessionObserver = new IMSessionObserver<List<IMSession>>() {
            @Override
            public void update(Observable observable, Object data) {
                final List<IMSession> imSessions = (List<IMSession>) data;
                if (activity == null || imSessions == null || imSessions.isEmpty()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter == null) {
                            return;
                        }
                        for (IMSession imSession : imSessions) {
                            int index = -1;
                            for (int i = 0; i < mAdapter.getData().size(); i++) {
                                IMSession row = mAdapter.getData().get(i);
                                if (imSession.getSessionServerId() == row.getSessionServerId()
                                        && imSession.getChatType() == row.getChatType()) {
                                    index = i;
                                    break;
                                }
                            }
                            if (imSession.isRefreshUnReadCount() && index >= 0) {
                                IMSession item = mAdapter.getItem(index);
                                item.setUnReadCount(0);
                                item.setAudioUnread(imSession.isAudioUnread());
                                mAdapter.notifyItemChanged(index);
                            } else if (imSession.isRefreshNoDisturb() && index >= 0) {
                                mAdapter.getItem(index).setNoDisturb(true);
                                mAdapter.notifyItemChanged(index);
                            } else if (imSession.isRefreshDisturb() && index >= 0) {
                                mAdapter.getItem(index).setNoDisturb(false);
                                mAdapter.notifyItemChanged(index);
                            } else if (imSession.isRefreshDeleteAndQuit()) {
                                if (index >= 0) {
                                    mAdapter.removeItem(index);
                                }
                            } else if ((imSession.isRefreshTop() || imSession.isRefreshCancelTop()) && index >= 0) {
                                IMSession item = mAdapter.getItem(index);
                                item.setTop(imSession.isRefreshTop());
                                mAdapter.removeItem(index);
                                addFirstItem(item);
                            } else if (!imSession.isRefreshTop() && !imSession.isRefreshCancelTop()
                                    && !imSession.isRefreshNoDisturb() && !imSession.isRefreshDisturb()
                                    && !imSession.isRefreshUnReadCount()) {
                                if (index >= 0) {
                                    mAdapter.removeItem(index);
                                }
                                addFirstItem(imSession);
                            }
                        }
                        updateTotalUnReadCount();
                    }
                });
            }
        };
        IMSessionObservable.getInstance().addObserver(mSessionObserver);
    }

    /**
     * Pinned sessions go first; others go in front of the first unpinned row.
     */
    private void addFirstItem(IMSession imSession) {
        if (imSession.isTop()) {
            mAdapter.addFirstItem(imSession);
            return;
        }
        List<IMSession> sessions = mAdapter.getData();
        for (int i = 0; i < sessions.size(); i++) {
            if (!sessions.get(i).isTop()) {
                mAdapter.addItem(i, imSession);
                return;
            }
        }
        mAdapter.addLastItem(imSession);
    }

    private void updateTotalUnReadCount() {
        if (activity == null || activity.mTvMessageCount == null) {
            return;
        }
        int total = 0;
        if (mAdapter != null) {
            for (IMSession s : mAdapter.getData()) {
                total += s.getUnReadCount();
            }
        }
        activity.mTvMessageCount.setText(String.valueOf(total <= 99 ? total : 99));
        activity.mTvMessageCount.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
    }
}
