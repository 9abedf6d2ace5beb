/*
 * Lets the user pick people from a member list fetched from the server and, when started with an
 * existing-member list, returns the chosen user IDs to the caller. onCreate reads that list from
 * the intent, builds the views, and has a pool thread enqueue an HTTP request. The response
 * callback parses the JSON into contacts in mFriends and hands them to the UI thread, which copies
 * them into mContacts, sorts them and binds the adapter. Row clicks edit mSelectedContacts, which
 * the OK button turns into the result. The side index bar scrolls to the first contact whose
 * pinyin starts with the touched letter and briefly shows that letter.
 */
package com.jalronex.tinsecret.chat.activity.eliteActivity;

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
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.immodel.IMContact;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.view.QuickIndexBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 高级群聊选择人员
 */
public class EliteGroupChatAddActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = EliteGroupChatAddActivity.class.getName() + "TAG";
    /**
     * Intent extra key, used both for the incoming list of existing members and for the outgoing
     * list of newly chosen IDs; init reads the same string as a literal.
     */
    public static final String ADD_GROUPS_MEMBER = "add_group_member";
    LQRRecyclerView mRvContacts;
    QuickIndexBar mQuickIndexBar;
    TextView mTvLetter,tvBack,tvChatBack,tvBtnOk;
    private LQRAdapterForRecyclerView<IMContact> mAdapter;
    /**
     * Sorted rows the adapter binds and the index bar searches; rebuilt from mFriends on the UI
     * thread.
     */
    private List<IMContact> mContacts = new ArrayList<>();
    /**
     * Contacts parsed from the response, filled on the OkHttp callback thread before the UI thread
     * reads them.
     */
    private List<IMContact> mFriends = new ArrayList<>();

    /**
     * User IDs as strings, in the order they were ticked; removing by value works because
     * List.remove(Object) matches with equals.
     */
    private List<String> mSelectedContacts = new ArrayList<>();
    private boolean isAddTeamMemberMode = false;//是否是给群组加人
    private List<String> mSelectedTeamMemberAccounts = new ArrayList<>();//已有的群成员

    // 用于延迟隐藏索引字母
    private final Handler mLetterHandler = new Handler(Looper.getMainLooper());


    /**
     * Order matters: init must set the add-member mode and existing members before any row is
     * bound, and initView must create the views before initListener and initEvent attach listeners
     * to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        this.tvBack = findViewById(R.id.tvBack);
        this.tvChatBack = findViewById(R.id.back_chat_text);
        this.tvBtnOk = findViewById(R.id.btnOk);

        tvBack.setVisibility(View.VISIBLE);
        tvChatBack.setVisibility(View.VISIBLE);
        tvBtnOk.setVisibility(View.VISIBLE);
        tvChatBack.setText(R.string.str_select_contact);
        // Stays disabled until a row click leaves at least one selection.
        tvBtnOk.setEnabled(false);
    }

    @Override
    public void onClick(View paramView)
    {
        // The default branch is listed first but only catches IDs not matched by the later cases.
        switch (paramView.getId())
        {
            default:
                return;
            case R.id.tvBack:
                finish();
                return;
            case R.id.btnOk:
                // An empty selection is ignored, as a second guard besides the button being
                // disabled.
                if (mSelectedContacts.size() == 0)
                    return;

                ArrayList<String> selected = new ArrayList<>(mSelectedContacts.size());
                // Only in add-member mode is a result set and the screen closed; otherwise the
                // click has no further effect.
                if (isAddTeamMemberMode) {


                    selected.addAll(mSelectedContacts);


                    Intent intent = new Intent();
                    // The caller receives only new picks, since existing members cannot be toggled
                    // into mSelectedContacts.
                    intent.putStringArrayListExtra(ADD_GROUPS_MEMBER, selected );
                    setResult(RESULT_OK,intent);
                    finish();
                    return;
                }
        }
    }

    /**
     * 是否是给群聊添加新成员
     */
    private void init()
    {
        ArrayList<String> addMembers = getIntent().getStringArrayListExtra("add_group_member");
        // The mode depends only on the extra being present, so an empty list still turns on
        // add-member mode while adding no existing members.
        if (addMembers == null) {
            isAddTeamMemberMode = false;
        } else {
            isAddTeamMemberMode = true;
        }

        if (addMembers == null || addMembers.isEmpty())
            return;

        mSelectedTeamMemberAccounts.addAll(addMembers);
    }

    public void initData()
    {
        try {
            // The pool thread only clears the lists and enqueues the request; OkHttp runs the call
            // and the callback on its own threads. Errors thrown while submitting the task are
            // logged.
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    mFriends.clear();
                    mContacts.clear();
                    getEliteMembers();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initData: ",e );
        }

    }

    private void initListener()
    {

        mQuickIndexBar.setListener(new QuickIndexBar.OnLetterUpdateListener()
        {
            @Override
            public void onLetterUpdate(String s)
            {
                showLetter(s);
                // Both the arrow and the star entries jump to the top.
                if ("↑".equalsIgnoreCase(s))
                {
                    mRvContacts.moveToPosition(0);
                }
                else if ("☆".equalsIgnoreCase(s))
                {
                    mRvContacts.moveToPosition(0);
                }
                else
                {
                    // Linear scan using the field i as the counter; it stops at the first contact
                    // whose pinyin begins with the letter, so with sorted rows A, A, B, touching B
                    // moves to row 2. A letter with no match leaves the list where it is.
                    for (i = 0; i < mContacts.size(); i++)
                    {
                        if (("" + mContacts.get(i).getPinyin().charAt(0)).equalsIgnoreCase(s))
                        {
                            mRvContacts.moveToPosition(i);
                            return;
                        }
                    }
                }
            }
        });
    }

    private void initEvent(){
        tvBack.setOnClickListener(this);
        tvBtnOk.setOnClickListener(this);
    }

    /**
     * Loop counter shared by the index bar listener.
     */
    private int i;

    /**
     * Runs on the UI thread after parsing; mContacts was cleared before the request, so each load
     * appends to an empty list before sorting.
     */
    private void setDataAndUpdateView() {

        // 将好友加入联系人列表
        if (mFriends != null) {
            for (int i = 0; i < mFriends.size(); i++) {
                mContacts.add(mFriends.get(i));
            }
            SortUtils.sortIMContacts(mContacts);
        }
        setContactsAdapter();
    }

    /**
     * 用mContacts数据设置联系人列表的适配器
     */
    private void setContactsAdapter() {

        // Each row is bound with its name, avatar, a letter header when its first pinyin letter
        // differs from the row above, and a divider when the row below shares that letter. For
        // rows A, A, B: row 0 shows header A with a divider, row 1 has no header and an invisible
        // divider, and row 2 shows header B and its divider is GONE.
        mAdapter = new LQRAdapterForRecyclerView<IMContact>(this, R.layout.item_contact_cv, mContacts) {
            @Override
            public void convert(final LQRViewHolderForRecyclerView helper, final IMContact item, int position) {
                helper.setText(R.id.tvName, item.getName());
                if (!TextUtils.isEmpty(item.getAvatar())){

                    // A remote avatar is loaded only when the contact has an avatar value;
                    // otherwise the default image is set, which also replaces any image left on a
                    // recycled view.
                    ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(item.getAvatar()),(ImageView) helper.getView(R.id.ivHeader));
                } else {
                    helper.setImageResource(R.id.ivHeader, R.mipmap.default_header);
                }

                String currentLetter = "" + item.getPinyin().charAt(0);
                String nextLetter = "";
                // The first row always gets a header, and its divider depends on whether row 1
                // shares its letter.
                if (position == 0) {
                    nextLetter = currentLetter;
                    helper.setViewVisibility(R.id.vLine, mContacts.size() > 1 && currentLetter.equalsIgnoreCase("" + mContacts.get(1).getPinyin().charAt(0)) ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // Despite its name, nextLetter holds the previous row's letter here, then
                    // becomes the header text or empty to mean no header.
                    nextLetter = "" + mContacts.get(position - 1).getPinyin().charAt(0);
                    if (!nextLetter.equalsIgnoreCase(currentLetter)) {
                        nextLetter = currentLetter;
                    } else {
                        nextLetter = "";
                    }
                    // The divider shows only while the following contact shares the current first
                    // letter. With 5 contacts, row 4, the last, gets INVISIBLE and is then set to
                    // GONE.
                    if(position+1 <mContacts.size()) {
                        String preLetter = "" + mContacts.get(position + 1).getPinyin().charAt(0);
                        if (!preLetter.equalsIgnoreCase(currentLetter)) {
                            helper.setViewVisibility(R.id.vLine,View.INVISIBLE);
                        }
                        else {
                            helper.setViewVisibility(R.id.vLine,View.VISIBLE);
                        }
                    }
                    else {
                        helper.setViewVisibility(R.id.vLine,View.INVISIBLE);
                    }
                }
                // The last row's divider is removed from layout rather than just hidden,
                // overriding the choice made above.
                if (position == mContacts.size() - 1) {
                    helper.setViewVisibility(R.id.vLine,View.GONE);
                }

                if (TextUtils.isEmpty(nextLetter)) {
                    helper.setViewVisibility(R.id.tvIndex, View.GONE);
                } else {
                    helper.setViewVisibility(R.id.tvIndex, View.VISIBLE);
                    helper.setText(R.id.tvIndex, currentLetter);
                }


                final CheckBox cb = helper.getView(R.id.cb);
                helper.setViewVisibility(R.id.cb, View.VISIBLE);
                // Checkbox state is set only in add-member mode: existing members are locked
                // checked, and other rows show whether they are in mSelectedContacts, since row
                // views are reused.
                if (isAddTeamMemberMode) {
                    if (mSelectedTeamMemberAccounts.contains(String.valueOf(item.getUserId()))) {
                        cb.setEnabled(false);
                        cb.setChecked(true);
                    } else {
                        cb.setEnabled(true);
                        cb.setChecked(mSelectedContacts.contains(String.valueOf(item.getUserId())));
                    }
                }

                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Existing members are skipped so they never enter the returned selection.
                        if (isAddTeamMemberMode && mSelectedTeamMemberAccounts.contains(String.valueOf(item.getUserId()))) {
                            return;
                        }
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                            mSelectedContacts.remove(String.valueOf(item.getUserId()));
                        } else {
                            cb.setChecked(true);
                            mSelectedContacts.add(String.valueOf(item.getUserId()));
                        }
                        // The button text shows the count, such as the confirm string followed by
                        // "(2)" for two picks, and has no suffix when nothing is selected.
                        tvBtnOk.setEnabled(mSelectedContacts.isEmpty()?false:true);
                        tvBtnOk.setText(getString(R.string.confirm) +(mSelectedContacts.size()>0?"("+mSelectedContacts.size()+")":""));
                    }
                });
            }
        };

        // The header and footer wrapper adapter is what the list displays, not mAdapter itself.
        if (mRvContacts != null) {
            mRvContacts.setAdapter(mAdapter.getHeaderAndFooterAdapter());
        }
    }


    /**
     * Clearing all pending callbacks before posting means rapid letter changes keep the bubble
     * visible; it hides 500 ms after the last change.
     */
    protected void showLetter(String s) {
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(s);

        // 移除之前的所有任务
        mLetterHandler.removeCallbacksAndMessages(null);

        // 延迟隐藏
        mLetterHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvLetter.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * 获取精英人员
     */
    private void getEliteMembers(){
        // The request is asynchronous; onFailure does nothing, so a failed call leaves the list
        // empty.
        ImApi.getEliteMembers().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                try {
                    // A missing body or invalid JSON throws into the catch below, which logs it,
                    // and no rows are shown.
                    String str = body.string();
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.getBoolean("status")) {
                        Object data = jsonObject.get("data");
                        // Rows are built only when data is a JSON object, and an inner status that
                        // is present and false stops without updating the list.
                        if (data instanceof JSONObject){
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject.has("status")){
                                if (!dataObject.getBoolean("status")){
                                    return;
                                }
                            }
                            JSONArray array = dataObject.getJSONArray("groupUsers");
                            // With no logged-in user ID, nothing is parsed and the view is not
                            // updated.
                            if (AppStatusManager.userId != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject userObject = array.getJSONObject(i);
                                    long userId = userObject.getLong("userId");
                                    String nickName = "";
                                    // getString throws when nickName is missing, which aborts the
                                    // whole parse; contacts already added stay in mFriends, but
                                    // the view is not refreshed. Values that StrUtil.isNull flags
                                    // leave the name empty.
                                    if (!StrUtil.isNull(userObject.getString("nickName"))) {
                                        nickName = userObject.getString("nickName");
                                    }
                                    IMContact contact = new IMContact();
                                    contact.setUserId(userId);
                                    contact.setName(nickName);
                                    // Only the user ID and name are set, so the adapter draws the
                                    // default avatar for every row.
                                    mFriends.add(contact);
                                }
                                // The adapter must be built on the UI thread, so the sorting and
                                // binding are posted there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setDataAndUpdateView();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e){
                    Log.e(TAG, "onResponse: ", e );
                } finally {
                    // The body is closed on every path, including the early return for a false
                    // inner status.
                    if (body != null){
                        body.close();
                    }
                }
            }
        });
    }


}
