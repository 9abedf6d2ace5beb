/*
 * Lets the user pick contacts from a letter-indexed checklist, either to hand extra members back
 * to a calling screen or to create a new group chat on the server. onCreate first runs init, which
 * reads the intent extra and chooses the mode. It then builds the views, loads friends on a worker
 * pool and passes them back to the UI thread to be sorted and bound, and finally wires up the
 * index bar and buttons. Row taps add or remove user id strings in mSelectedContacts, and the OK
 * handler later reads that list. In creation mode, the session id from the server reply is used to
 * create a local session and open the chat screen.
 */
package com.jalronex.tinsecret.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.service.SessionService;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.view.QuickIndexBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class GroupChatCreateActivity extends ChatBaseActivity implements View.OnClickListener {

    public final static String TAG = GroupChatCreateActivity.class.getName() + "TAG";
    /**
     * The same key is used for the incoming extra, whose mere presence switches to add-member
     * mode, and for the extra in the result returned to the caller.
     */
    public final static String ADD_GROUPS_MEMBER = "add_group_member";

    LQRRecyclerView mRvContacts;
    QuickIndexBar mQuickIndexBar;
    TextView mTvLetter;

    /**
     * mContacts is the list the adapter is bound to by reference; mFriends only holds the raw
     * query result, which is copied into it.
     */
    private List<Contact> mContacts = new ArrayList<>();
    private List<Contact> mFriends = new ArrayList<>();
    private LQRAdapterForRecyclerView<Contact> mAdapter;

    TextView tvBack, tvBtnOk, tvChatBack;
    /**
     * Holds user ids as decimal strings built with String.valueOf(getUserId()), so every contains,
     * add and remove compares the same text form.
     */
    private List<String> mSelectedContacts = new ArrayList<>();
    private boolean isAddTeamMemberMode = false;
    private List<String> mSelectedTeamMemberAccounts = new ArrayList<>(); // 传进来时已有的群成员
    /**
     * Bound to the main looper, so the delayed hide of the letter overlay always runs on the UI
     * thread.
     */
    private final Handler mLetterHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView calls setContentView and looks up the views, and the later steps
        // (the data callback, the index listener and the click wiring) all dereference those
        // views.
        super.onCreate(savedInstanceState);
        init();
        initView();
        initData();
        initListener();
        initEvent();
    }

    private void initView() {
        setContentView(R.layout.activity_group_chat_create);

        mRvContacts = (LQRRecyclerView) this.findViewById(R.id.rvContacts);
        mQuickIndexBar = (QuickIndexBar) this.findViewById(R.id.quickIndexBar);
        mTvLetter = (TextView) this.findViewById(R.id.tvLetter);

        tvBack = (TextView) this.findViewById(R.id.tvBack);
        tvChatBack = (TextView) this.findViewById(R.id.back_chat_text);
        tvBtnOk = (TextView) this.findViewById(R.id.btnOk);

        tvBack.setVisibility(View.VISIBLE);
        tvChatBack.setVisibility(View.VISIBLE);
        tvBtnOk.setVisibility(View.VISIBLE);
        tvChatBack.setText(R.string.str_select_contact);
        // OK starts disabled; only the row click handler enables it, once at least one contact is
        // picked.
        tvBtnOk.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvBack:
                finish();
                break;
            case R.id.btnOk:
                // With nothing picked, the tap is ignored and no request is made.
                if (mSelectedContacts.size() == 0) {
                    return;
                }
                // A snapshot of the picks is sent, so later edits to mSelectedContacts cannot
                // change what was submitted.
                final ArrayList<String> membersAccounts = new ArrayList<>(mSelectedContacts.size());
                membersAccounts.addAll(mSelectedContacts);

                // In add-member mode no request is made: the picked ids go back to the caller with
                // RESULT_OK. Existing members are never in the list, because their rows ignore
                // taps.
                if (isAddTeamMemberMode) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(ADD_GROUPS_MEMBER, membersAccounts);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }
                // 创建群
                showWaitingDialog(getString(R.string.str_starting_group_chat));
                try {
                    // The ids are parsed to Long for the local session, while the server request
                    // takes the string list. A non-numeric id throws before the request is
                    // enqueued, and the outer catch receives it.
                    final List<Long> finalAccounts = new ArrayList<>();
                    for (String s : membersAccounts) {
                        finalAccounts.add(Long.valueOf(s));
                    }
                    // The request is enqueued asynchronously. The OkHttp callbacks run on a
                    // background thread, which is why the navigation to the chat screen is posted
                    // with runOnUiThread.
                    ImApi.postNewGroup("", membersAccounts, AppStatusManager.userId).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Reached on a transport-level failure, such as no connection; there
                            // is no response body to read.
                            hideWaitingDialog();
                            UIUtils.showToast(getBaseContext(), getString(R.string.str_create_group_fail));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The waiting dialog is dismissed first, whatever the outcome of
                            // parsing.
                            hideWaitingDialog();
                            ResponseBody body = response.body();
                            try {
                                String s = body.string();
                                JSONObject jsonObject = new JSONObject(s);
                                // The reply must be JSON with a boolean "status" and, on success,
                                // a long "data" holding the server session id. A missing key
                                // throws, is logged and shows the failure toast.
                                boolean status = jsonObject.getBoolean("status");
                                if (status){
                                    final long sessionServerId = jsonObject.getLong("data");
                                    // Only a positive id counts as success. A zero or negative id
                                    // shows the failure toast, even when status is true.
                                    if (sessionServerId > 0) {

                                        // The local session is created with the numeric member ids
                                        // and the normal group and group chat types before the
                                        // chat screen opens.
                                        SessionService.createSession(sessionServerId, finalAccounts,
                                                Groups.GroupType.NORMAL.getType(), ChatType.GROUP.getType());

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // ChatActivity receives the server session id, the
                                                // group chat type and the generic group-chat string
                                                // as its title.
                                                Intent intent = new Intent(GroupChatCreateActivity.this, ChatActivity.class);
                                                intent.putExtra("sessionServerId", sessionServerId);
                                                intent.putExtra("chatType", ChatType.GROUP.getType());
                                                intent.putExtra("sessionName", getString(R.string.str_group_chat));
                                                startActivity(intent);

                                                // RESULT_OK without data tells the caller that a
                                                // group was created before this screen closes.
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            }
                                        });
                                    } else {
                                        UIUtils.showToast(getBaseContext(), getString(R.string.str_create_group_fail));
                                    }
                                }
                                else {
                                    UIUtils.showToast(getBaseContext(), getString(R.string.str_create_group_fail));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onResponse: ",e );
                                UIUtils.showToast(getBaseContext(), getString(R.string.str_create_group_fail));
                            }finally {
                                // The body is closed in finally on every path, including JSON
                                // parse errors and the failure branches.
                                if (body != null) {
                                    body.close();
                                }
                            }
                        }
                    });
                } catch (Exception e) {

                }
                break;
        }
    }


    private void init() {
        // The mode depends only on whether the extra exists. An empty list still selects
        // add-member mode, just with no locked members.
        ArrayList<String> members = getIntent().getStringArrayListExtra(ADD_GROUPS_MEMBER);
        if (members == null) {
            isAddTeamMemberMode = false;
        } else {
            isAddTeamMemberMode = true;
        }

        if (members != null && !members.isEmpty()) {
            mSelectedTeamMemberAccounts.addAll(members);
        }
    }

    public void initData() {
        try {
            // The database query runs on a pooled thread. Only the adapter construction is posted
            // back to the UI thread, because it touches views.
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Both lists are cleared so that a repeated load does not duplicate entries;
                    // mContacts is refilled later, in setDataAndUpdateView.
                    mFriends.clear();
                    mContacts.clear();
                    List<Contact> friends = Contact.queryFriendsAndLinear();
                    if (!friends.isEmpty()){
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
            // This catch covers only a failure to submit the task; exceptions thrown inside run()
            // are not caught here.
            Log.e(TAG, "initData: ", e);
        }
    }

    private void initListener() {
        mQuickIndexBar.setListener(new QuickIndexBar.OnLetterUpdateListener() {
            @Override
            public void onLetterUpdate(String letter) {
                showLetter(letter);
                //根据letter获取联系人集合中首字母相同第一个联系人的索引
                if ("↑".equalsIgnoreCase(letter)) {
                    //滑动rvContacts到指定的索引条目
                    mRvContacts.moveToPosition(0);
                } else if ("☆".equalsIgnoreCase(letter)) {
                    //滑动rvContacts到指定的索引条目
                    mRvContacts.moveToPosition(0);
                } else {
                    // A linear scan finds the first contact whose pinyin initial matches the
                    // letter, ignoring case. Because mContacts is sorted, that contact starts the
                    // letter's section. For example, with the order Anna, Ben, Bob, the letter "b"
                    // moves to index 1. If no contact matches, the list doesn't move.
                    for (i = 0; i < mContacts.size(); i++) {
                        // Every contact needs a non-empty pinyin, or charAt(0) throws.
                        String pinyin = "" + mContacts.get(i).getPinyin().charAt(0);
                        if (pinyin.equalsIgnoreCase(letter)) {
                            //滑动rvContacts到指定的索引条目
                            mRvContacts.moveToPosition(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    private void initEvent() {
        tvBack.setOnClickListener(this);
        tvBtnOk.setOnClickListener(this);
    }

    /**
     * This field is the loop counter of the letter listener; the local i in setDataAndUpdateView
     * shadows it.
     */
    private int i;

    /**
     * The friends are appended to mContacts, which is then sorted, so that section headers and
     * index jumps follow pinyin order. Only after that is the adapter built.
     */
    private void setDataAndUpdateView() {

        if (mFriends != null) {
            for (int i = 0; i < mFriends.size(); i++) {
                mContacts.add(mFriends.get(i));
            }

            SortUtils.sortContacts(mContacts);
        }

        setContactsAdapter();
    }

    private void setContactsAdapter() {
        // convert runs for each bound row, and every view state is set on each call, because row
        // views are recycled.
        mAdapter = new LQRAdapterForRecyclerView<Contact>(GroupChatCreateActivity.this, R.layout.item_contact_cv, mContacts) {
            @Override
            public void convert(final LQRViewHolderForRecyclerView helper, final Contact item, int position) {
                String name = item.getName();
                if (TextUtils.isEmpty(name)) {
                }
                helper.setText(R.id.tvName, item.getName());
                if (!TextUtils.isEmpty(item.getAvatar())){
                    ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(item.getAvatar()), (ImageView) helper.getView(R.id.ivHeader));
                }
                else {
                    helper.setImageResource(R.id.ivHeader, R.mipmap.default_header);
                }
                //设置索引
                String pinyin = "" + item.getPinyin().charAt(0);//首字母
                String currentIndex = pinyin;//当前item首字母
                // A section header appears on row 0 and on any row whose initial differs from the
                // one before it. For the initials A, A, B, headers show on rows 0 and 2 only.
                if (position == 0) {
                    currentIndex = pinyin;
                } else {
                    String lastPinYin = "" + mContacts.get(position - 1).getPinyin().charAt(0);//上一个item首字母
                    if (lastPinYin.equalsIgnoreCase(pinyin)) {
                        currentIndex = "";//首字母与上一个item相同，则该item不显示首字母索引
                    }
                }

                // The divider shows only when the next row shares this row's initial, so it is
                // hidden at the end of each section. For A, A, B, only row 0 gets a visible line.
                if (position + 1 < mContacts.size()) {
                    String nextPinyin = "" + mContacts.get(position + 1).getPinyin().charAt(0);
                    if (!nextPinyin.equalsIgnoreCase(pinyin)) {
                        helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                    } else {
                        helper.setViewVisibility(R.id.vLine, View.VISIBLE);
                    }
                } else {
                    helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                }

                // The last row's divider is GONE rather than INVISIBLE, so it takes up no space at
                // the bottom.
                if (position == mContacts.size() - 1) {
                    helper.setViewVisibility(R.id.vLine, View.GONE);
                }

                if (TextUtils.isEmpty(currentIndex)) {
                    helper.setViewVisibility(R.id.tvIndex, View.GONE);
                } else {
                    helper.setViewVisibility(R.id.tvIndex, View.VISIBLE);
                    // pinyin can be used here because currentIndex, when not empty, is always
                    // equal to it.
                    helper.setText(R.id.tvIndex, pinyin);
                }

                final CheckBox cb = (CheckBox) helper.getView(R.id.cb);
                helper.setViewVisibility(R.id.cb, View.VISIBLE);
                // In add-member mode, existing members are drawn checked and disabled, and
                // everyone else follows the current picks.
                if (isAddTeamMemberMode && mSelectedTeamMemberAccounts.contains(String.valueOf(item.getUserId()))) {
                    cb.setEnabled(false);
                    cb.setChecked(true);
                } else {
                    cb.setEnabled(true);
                    cb.setChecked(mSelectedContacts.contains(String.valueOf(item.getUserId())));
                }

                // A tap anywhere on the row toggles the pick. The checkbox itself only mirrors the
                // state that mSelectedContacts records.
                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Locked existing members are ignored, so they can never enter
                        // mSelectedContacts.
                        if (isAddTeamMemberMode && mSelectedTeamMemberAccounts.contains(String.valueOf(item.getUserId()))) {
                            return;
                        }
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                            // remove(Object) drops the first equal id string; add cannot create
                            // duplicates because it only runs when the box was unchecked.
                            mSelectedContacts.remove(String.valueOf(item.getUserId()));
                        } else {
                            cb.setChecked(true);
                            mSelectedContacts.add(String.valueOf(item.getUserId()));
                        }
                        tvBtnOk.setEnabled(!mSelectedContacts.isEmpty());
                        // With 3 picks, the button shows the confirm string followed by "(3)".
                        // With none, it shows the bare string and is disabled.
                        tvBtnOk.setText(getString(R.string.confirm) + (mSelectedContacts.size() > 0 ? "(" + mSelectedContacts.size() + ")" : ""));
                    }
                });
            }
        };

        if (mRvContacts != null) {
            // The wrapper adapter from getHeaderAndFooterAdapter is what the list view is given,
            // not mAdapter itself.
            mRvContacts.setAdapter(mAdapter.getHeaderAndFooterAdapter());
        }
    }


    protected void showLetter(String letter) {
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(letter);

        // Each new letter cancels the pending hide, so the overlay stays up while the user drags
        // and disappears 500 ms after the last letter.
        mLetterHandler.removeCallbacksAndMessages(null);
        mLetterHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvLetter.setVisibility(View.GONE);
            }
        }, 500);
    }
}
