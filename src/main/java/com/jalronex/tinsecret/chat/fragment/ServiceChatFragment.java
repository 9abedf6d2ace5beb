package com.jalronex.tinsecret.chat.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.ninegridimageview.LQRNineGridImageView;
import com.lqr.ninegridimageview.LQRNineGridImageViewAdapter;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.activity.ChatActivity;
import com.jalronex.tinsecret.chat.activity.ChatMainActivity;
import com.jalronex.tinsecret.chat.activity.SubServiceChatActivity;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.SessionManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.observable.IMServiceMember;
import com.jalronex.tinsecret.chat.sdk.observable.IMServicePlatform;
import com.jalronex.tinsecret.chat.sdk.observable.IMServicePlatformObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMServicePlatformObserver;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;
import com.jalronex.tinsecret.chat.sdk.observable.IMSessionMember;
import com.jalronex.tinsecret.chat.sdk.service.SessionService;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.utils.TimeUtils;
import com.jalronex.tinsecret.chat.viewPage.SwipeItemLayout;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the service platforms in a header row above the recent service chat sessions, and keeps
 * those sessions in step with IMServicePlatformObservable.
 */
public class ServiceChatFragment extends  BaseFragment {


    public static final String TAG = ServiceChatFragment.class.getName() + "TAG";

    ChatMainActivity activity;
    LQRRecyclerView mCvMessage;

    LQRRecyclerView mCvService;
    private LQRAdapterForRecyclerView<IMSession> mAdapter;

    // 最近聊天
    private List<IMSession> mRecentMessageList = new ArrayList<>();
    private List<IMServicePlatform> mServiceList = new ArrayList<>();
    private LQRAdapterForRecyclerView<IMServicePlatform> mServiceAdapter;
    private LQRNineGridImageViewAdapter<IMSessionMember> mNineGridAdapter;
    private IMServicePlatformObserver<List<IMSession>> mMessageObserver;
    private View mHeaderView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ChatMainActivity; attaching to any other activity throws
        // ClassCastException here. The unread badge and userRole are read from it later.
        this.activity = (ChatMainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void init() {
        observeIMSession();
    }

    @Override
    public View initView() {
        View inflate = View.inflate(getActivity(), R.layout.fragment_service_platform, null);
        mCvMessage = inflate.findViewById(R.id.cvMessage);
        mCvMessage.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        mNineGridAdapter = new LQRNineGridImageViewAdapter<IMSessionMember>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, IMSessionMember userInfo) {
                // Members with an empty avatar, including the placeholder member, get the default
                // header image.
                if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                    ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(
                            userInfo.getAvatar()), imageView);
                } else {
                    imageView.setImageResource(R.mipmap.default_header);
                }
            }
        };


        initHeaderView();
        return inflate;
    }
    private void initHeaderView() {
        // The header is inflated here but attached to the message list only in setAdapter, so the
        // service row scrolls above the recent sessions.
        mHeaderView = View.inflate(getActivity(), R.layout.header_service_rv, null);
        mCvService = mHeaderView.findViewById(R.id.cvService);
    }
    @Override
    public void initData() {
        initServiceData();
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing drops the session objects held by the adapter's shared list.
        if (mRecentMessageList != null && !mRecentMessageList.isEmpty()) {
            mRecentMessageList.clear();
        }
        // Unregistering stops the observable from calling update on a detached fragment, where
        // getActivity() would return null.
        IMServicePlatformObservable.getInstance().deleteObserver(mMessageObserver);
    }

    private void setAdapter() {
        try {
            if (mAdapter == null) {
                mAdapter = new LQRAdapterForRecyclerView<IMSession>(getActivity(), R.layout.item_slide_message_rv,
                        mRecentMessageList) {
                    @Override
                    public void convert(final LQRViewHolderForRecyclerView helper, final IMSession item, int position) {
                        ImageView ivHeader = helper.getView(R.id.ivHeader);
                        final LQRNineGridImageView ngivHeader = helper.getView(R.id.ngiv);
                        //如果是单聊
                        if (item.getChatType() == ChatType.P2P.getType()) {
                            ivHeader.setVisibility(View.VISIBLE);
                            ngivHeader.setVisibility(View.GONE);
                            // For one-to-one chats the avatar comes from the local contact whose
                            // user id equals the session's server id; with no contact or an empty
                            // avatar, the default image is used.
                            Contact contact = Contact.findByUserId(item.getSessionServerId());
                            if (contact != null && !TextUtils.isEmpty(contact.getAvatar())) {
                                ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(
                                        contact.getAvatar()), ivHeader);
                            } else {
                                ivHeader.setImageResource(R.mipmap.default_header);
                            }
                            helper.setText(R.id.tvName, item.getSessionName());
                        } else {
                            ivHeader.setVisibility(View.GONE);
                            ngivHeader.setVisibility(View.VISIBLE);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ngivHeader.setAdapter(mNineGridAdapter);
                                    // A session with no members gets one empty placeholder member,
                                    // so the grid shows a single default avatar. The placeholder
                                    // is added to the session's own member list and stays there.
                                    if (item.getMemberList().isEmpty()) {
                                        IMSessionMember member = new IMSessionMember();
                                        item.getMemberList().add(member);
                                    }
                                    ngivHeader.setImagesData(item.getMemberList());
                                }
                            });
                            // Group sessions without a name fall back to the generic group chat
                            // title.
                            helper.setText(R.id.tvName, StrUtil.isEmpty(item.getSessionName()) ?
                                    getString(R.string.str_group_chat) : item.getSessionName());
                        }

                        helper.setText(R.id.tvMsg, item.getLastMsg())
                                .setText(R.id.tvTime, TimeUtils.getMsgFormatTime(item.getTs()));
                        helper.setTextColor(R.id.tvMsg, item.isAudioUnread() ? R.color.red5 : R.color.gray3);
                        // The badge is hidden when the count is zero or less, and the text is
                        // capped at 99. For example, 150 unread shows "99".
                        helper.setViewVisibility(R.id.tvUnread, item.getUnReadCount() > 0 ? View.VISIBLE : View.GONE)
                                .setText(R.id.tvUnread,
                                        String.valueOf(item.getUnReadCount() <= 99 ? item.getUnReadCount() : 99));
                        // INVISIBLE keeps the icon's space, so the row layout does not shift when
                        // the mute state changes.
                        helper.setViewVisibility(R.id.ivNoDisturb, item.isNoDisturb() ? View.VISIBLE : View.INVISIBLE);
                        helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), ChatActivity.class);
                                intent.putExtra("sessionServerId", item.getSessionServerId());
                                intent.putExtra("chatType", item.getChatType());
                                intent.putExtra("sessionName", item.getSessionName());
                                startActivity(intent);
                            }
                        });
                        helper.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The row is removed only if it is still present. The stored
                                    // service chat is deleted either way.
                                    if (mAdapter != null && mAdapter.getData().indexOf(item) > -1) {
                                        mAdapter.removeItem(item);
                                    }
                                    SessionService.deleteServiceChat(item.getSessionServerId(), item.getChatType());
                                } catch (Exception e) {
                                    Log.e(TAG, "onClick: ", e);
                                }
                            }
                        });
                    }
                };
                // The header is attached only when the adapter is first created. Later calls
                // rebind and refresh the same adapter, so the header is not added twice.
                mAdapter.addHeaderView(mHeaderView);
                mCvMessage.setAdapter(mAdapter.getHeaderAndFooterAdapter());
            } else {
                mCvMessage.setAdapter(mAdapter.getHeaderAndFooterAdapter());
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "setAdapter: ", e);
        }
    }

    private void setMServiceAdapter() {
        if (mServiceAdapter == null) {
            mServiceAdapter = new LQRAdapterForRecyclerView<IMServicePlatform>(getActivity(), R.layout.item_service_platform_rv,
                    mServiceList) {
                @Override
                public void convert(final LQRViewHolderForRecyclerView helper, final IMServicePlatform item, int position) {
                    try {
                        ImageView ivHeader = helper.getView(R.id.ivHeader);
                        ivHeader.setVisibility(View.VISIBLE);
                        if (!StrUtil.isEmpty(item.getAvatar())) {
                            ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(item.getAvatar()), ivHeader);
                        } else {
                            ivHeader.setImageResource(R.mipmap.default_service_avatar);
                        }
                        helper.setText(R.id.tvName, item.getName());
                        helper.setText(R.id.tvMsg, item.getDescription());
                        helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (item.isHasChild()) {
                                        // The children are copied into an ArrayList so the extra
                                        // carries a Serializable list of its own. A platform with
                                        // no children opens nothing.
                                        List subServiceList = new ArrayList<>();
                                        subServiceList.addAll(item.getChildren());
                                        if (subServiceList.isEmpty()) {
                                            return;
                                        }
                                        Intent intent = new Intent(getActivity(), SubServiceChatActivity.class);
                                        // The cast relies on ArrayList being Serializable.
                                        intent.putExtra("SubServiceList", (Serializable) subServiceList);
                                        intent.putExtra("SubServiceName", item.getName());
                                        startActivity(intent);
                                    } else {
                                        final List<IMServiceMember> staffs = new ArrayList<>();
                                        staffs.addAll(item.getStaffs());
                                        if (staffs.isEmpty()) {
                                            return;
                                        }
                                        // The first staff member becomes the sponsor of a newly
                                        // created service session.
                                        final long sponsor = staffs.get(0).getId();
                                        final long creator = AppStatusManager.userId;
                                        // This member is built only to test whether the current
                                        // user is one of the platform's staff. The contains check
                                        // depends on how IMServiceMember defines equality. A staff
                                        // member is shown a tip instead of opening a chat with
                                        // their own platform.
                                        final IMServiceMember creatorMember = new IMServiceMember();
                                        creatorMember.setId(AppStatusManager.userId);
                                        creatorMember.setName(AppStatusManager.userName);
                                        if (staffs.contains(creatorMember)) {
                                            UIUtils.showToast(getContext(), getString(R.string.str_kf_tips));
                                            return;
                                        }
                                        // If a local group already exists for this service, it is
                                        // opened directly. Otherwise the user is asked to confirm
                                        // before a group is created on the server.
                                        Groups groups = Groups.findServiceByServiceId(item.getId());
                                        // For example, platform "Help" and user name "user1" give
                                        // "Help_user1".
                                        final String groupName = item.getName() + "_" + AppStatusManager.userName;
                                        if (groups == null) {
                                            showMaterialDialog("", getString(R.string.str_service_create_tips),
                                                    getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                hideMaterialDialog();
                                                                showWaitingDialog(getString(R.string.str_service_create_waiting));
                                                                ImApi.postNewServiceGroup(creator, groupName,
                                                                        item.getId().intValue(), staffs).enqueue(new Callback() {
                                                                    @Override
                                                                    public void onFailure(Call call, IOException e) {
                                                                        // A network failure only closes the waiting dialog;
                                                                        // no message is shown.
                                                                        hideWaitingDialog();
                                                                    }

                                                                    @Override
                                                                    public void onResponse(Call call, Response response) throws IOException {
                                                                        // The dialog is closed before parsing, so it closes
                                                                        // on every response path, including parse errors.
                                                                        hideWaitingDialog();
                                                                        ResponseBody body = response.body();
                                                                        try {
                                                                            String json = body.string();
                                                                            JSONObject o = new JSONObject(json);
                                                                            if (o.getBoolean("status")) {
                                                                                final long groupServerId = o.getLong("data");
                                                                                // A successful status with a group id of zero or
                                                                                // less is treated as a failed creation.
                                                                                if (groupServerId > 0) {
                                                                                    // The current user is added to the member list only
                                                                                    // after the server returns a positive group id. The
                                                                                    // request itself sends the staff list without the
                                                                                    // creator.
                                                                                    staffs.add(creatorMember);
                                                                                    SessionService.createServiceSession(sponsor,
                                                                                            groupName, item.getId(), groupServerId, staffs,
                                                                                            Groups.GroupType.SERVICE_PLATFORM.getType(),
                                                                                            ChatType.SERVICE_PLATFORM.getType());
                                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            Intent intent = new Intent(getContext(), ChatActivity.class);
                                                                                            intent.putExtra("sessionServerId", groupServerId);
                                                                                            intent.putExtra("chatType", ChatType.SERVICE_PLATFORM.getType());
                                                                                            intent.putExtra("sessionName", item.getName());
                                                                                            startActivity(intent);
                                                                                        }
                                                                                    });
                                                                                } else {
                                                                                    UIUtils.showToast(getContext(), getString(R.string.str_create_group_fail));
                                                                                }
                                                                            } else {
                                                                                UIUtils.showToast(getContext(), getString(R.string.str_create_group_fail));
                                                                            }
                                                                        } catch (Exception e) {
                                                                            Log.e(TAG, "onResponse: ", e);
                                                                        } finally {
                                                                            // The body is closed in finally whether parsing
                                                                            // succeeded or threw.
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
                                                            hideMaterialDialog();
                                                        }
                                                    });
                                        } else {
                                            Intent intent = new Intent(getContext(), ChatActivity.class);
                                            intent.putExtra("sessionServerId", groups.getGroupId());
                                            intent.putExtra("chatType", ChatType.SERVICE_PLATFORM.getType());
                                            intent.putExtra("sessionName", item.getName());
                                            startActivity(intent);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onClick: ", e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "convert: ", e);
                    }
                }
            };
            mCvService.setAdapter(mServiceAdapter);
        } else {
            mCvService.setAdapter(mServiceAdapter);
            mServiceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 监听会话列表
     */
    private void observeIMSession() {
        mMessageObserver = new IMServicePlatformObserver<List<IMSession>>() {
            @Override
            public void update(Observable observable, Object data) {
                // The observable delivers a list of session change events, each carrying the flag
                // that says what changed.
                final List<IMSession> imSessions = (List<IMSession>) data;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imSessions == null || imSessions.size() <= 0) {
                            return;
                        }
                        // Events that arrive before the first local load are dropped; the later
                        // database query supplies the current state instead.
                        if (mAdapter == null) {
                            return;
                        }
                        for (final IMSession imSession : imSessions) {
                            int index = -1;
                            for (int i = 0; i < mAdapter.getData().size(); i++) {
                                // A row matches only when both the server id and the chat type are
                                // equal, so the same id under two chat types gives two separate
                                // rows.
                                if (imSession.getSessionServerId() == mAdapter.getData().get(i).getSessionServerId()
                                        && imSession.getChatType() == mAdapter.getData().get(i).getChatType()) {
                                    index = i;
                                    break;
                                }
                            }
                            // The change flags are checked in this order and only the first match
                            // applies. A flag event whose session is not in the list falls through
                            // to the last branch and gets inserted. Delete-and-quit is the
                            // exception, because its branch does not test the index.
                            if (imSession.isRefreshUnReadCount() && index >= 0) {
                                IMSession item = mAdapter.getItem(index);
                                // A read event resets the count to zero rather than copying a
                                // count from the event.
                                item.setUnReadCount(0);
                                item.setAudioUnread(imSession.isAudioUnread());
                                mAdapter.notifyItemChangedWrapper(index);
                            } else if (imSession.isRefreshNoDisturb() && index >= 0) {
                                IMSession item = mAdapter.getItem(index);
                                item.setNoDisturb(true);
                                mAdapter.notifyItemChangedWrapper(index);
                            } else if (imSession.isRefreshDisturb() && index >= 0) {
                                IMSession item = mAdapter.getItem(index);
                                item.setNoDisturb(false);
                                mAdapter.notifyItemChangedWrapper(index);
                            } else if (imSession.isRefreshDeleteAndQuit()) {
                                if (index >= 0) {
                                    mAdapter.removeItem(index);
                                }
                            } else if (imSession.isRefreshTop() && index >= 0) {
                                IMSession item = mAdapter.getItem(index);
                                item.setTop(true);
                                // Pinning and unpinning remove the row and reinsert it through
                                // addFirstItem, so it moves into the right block instead of
                                // changing in place.
                                mAdapter.removeItem(index);
                                addFirstItem(item);
                            } else if (imSession.isRefreshCancelTop() && index >= 0) {
                                IMSession item = mAdapter.getItem(index);
                                item.setTop(false);
                                mAdapter.removeItem(index);
                                addFirstItem(item);
                            } else {
                                // Any other event, such as a new message, replaces the existing
                                // row with the incoming object and moves it to the front of its
                                // block.
                                if (index >= 0) {
                                    mAdapter.removeItem(index);
                                }
                                addFirstItem(imSession);
                            }
                        }
                        // The total is recomputed once per batch of events, after every session in
                        // it has been applied.
                        updateTotalUnReadCount();
                    }
                });
            }

        };
        IMServicePlatformObservable.getInstance().addObserver(mMessageObserver);
    }

    /**
     * Keeps pinned sessions in a block at the top. A pinned session goes to index 0. An unpinned
     * one goes in front of the first unpinned row, which is just after the pinned block. For
     * example, with [top, top, plain] a new plain session lands at index 2. If every row is pinned
     * it is appended; if the list is empty it becomes the first row.
     */
    public void addFirstItem(IMSession imSession) {
        if (imSession.isTop()) {
            mAdapter.addFirstItem(imSession);
        } else {
            final List<IMSession> sessions = mAdapter.getData();
            if (!sessions.isEmpty()) {
                boolean flag = false;
                for (int i = 0; i < sessions.size(); i++) {
                    if (!sessions.get(i).isTop()) {
                        flag = true;
                        mAdapter.addItem(i, imSession);
                        break;
                    }
                }
                if (!flag) {
                    mAdapter.addLastItem(imSession);
                }
            } else {
                mAdapter.addFirstItem(imSession);
            }
        }
    }

    private void getRemoteServicePlatformData() {
        ImApi.getAllServicePlatformByUid(AppStatusManager.userId)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "onFailure: ", e);
                        getLocalRecentData();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        boolean loaded = false;
                        try {
                            String json = body.string();
                            JSONObject o = new JSONObject(json);
                            if (o.getBoolean("status")) {
                                JSONObject meta = o.getJSONObject("data");
                                String code = meta.has("code") ? meta.getString("code") : "";
                                // Platforms are shown only when status is true and the code is
                                // "10000". A missing code becomes "" and the response is ignored
                                // without any message.
                                if ("10000".equals(code)) {
                                    final List<IMServicePlatform> services = new ArrayList<>();
                                    JSONArray array = meta.getJSONArray("res");
                                    for (int i = 0; i < array.length(); i++) {
                                        IMServicePlatform platform = IMServicePlatform.parseJson(array.getJSONObject(i));
                                        services.add(platform);
                                    }
                                    SortUtils.sortIMService(services);
                                    // The list is refilled in place because the service adapter
                                    // holds this same list object.
                                    loaded = true;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mServiceList.clear();
                                            mServiceList.addAll(services);
                                            setMServiceAdapter();
                                            // Recent sessions are loaded only after the platform
                                            // row is bound, so this path fetches platforms first
                                            // and sessions second.
                                            getLocalRecentData();
                                        }
                                    });

                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "getOpenedChatRoom: ", e);
                        } finally {
                            if (body != null) {
                                body.close();
                            }
                            if (!loaded) {
                                getLocalRecentData();
                            }
                        }
                    }
                });
    }

    private void getLocalRecentData() {
        try{

            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    final List<IMSession> recentMsg = SessionManager.queryServiceIMSessionList();
                    // The list is refilled in place on the UI thread because the message adapter
                    // was built around this same list object.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecentMessageList.clear();
                            mRecentMessageList.addAll(recentMsg);
                            setAdapter();
                            updateTotalUnReadCount();
                        }
                    });

                }
            });
        }catch (Exception e){

            Log.e(TAG, "getLocalRecentData: ", e );
        }
    }
    /**
     * Sums unread counts over the rows currently in the adapter. The main activity badge shows at
     * most 99, for example 230 becomes "99", and is hidden at zero.
     */
    private void updateTotalUnReadCount() {
        int total = 0;
        if (mAdapter != null) {
            for (IMSession s : mAdapter.getData()) {
                total += s.getUnReadCount();
            }
        }
        // The badge view belongs to the activity and may not exist, so it is checked for null.
        if (activity.mTvServiceCount != null) {
            if (total > 0) {
                activity.mTvServiceCount.setVisibility(View.VISIBLE);
                activity.mTvServiceCount.setText(String.valueOf(total > 99 ? 99 : total));
            } else {
                activity.mTvServiceCount.setVisibility(View.GONE);
            }
        }
    }

    public void initServiceData() {
        try {
            // Only userRole 1 fetches service platforms. Other roles load local sessions only, and
            // the header row never gets an adapter.
            if (activity != null && activity.userRole == 1) {
                getRemoteServicePlatformData();
            } else {
                getLocalRecentData();
            }
        } catch (Exception e) {
            Log.e(TAG, "initServiceData: ", e);
        }
    }
}
