/*
 * Lets the user pick several contacts from a sorted, letter-indexed list and returns their user
 * ids plus a short list of their display names to the caller. onCreate reads the intent extras
 * first (ids to hide, ids already chosen, names already chosen), then binds the views, loads
 * contacts on a pool thread and hands them to the UI thread, where they are sorted and a new
 * adapter is built. mSelectedContacts and mSelectedContactsName are shared by the row binder, the
 * row click handler, the select-all toggle and the confirm button, all running on the UI thread.
 * The quick index bar scrolls the list using header positions that the binder records in
 * letterMap.
 */
package com.jalronex.tinsecret.chat.activity;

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
import com.jalronex.tinsecret.chat.sdk.db.entityManager.ContactManager;
import com.jalronex.tinsecret.chat.sdk.db.immodel.IMContact;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.view.QuickIndexBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人
 */
public class ChatContactSelectActivity extends ChatBaseActivity implements View.OnClickListener {

    public static final String TAG = ChatContactSelectActivity.class.getName() + "TAG";

    /**
     * Extra key used in both directions: on the incoming intent it lists user ids to leave out of
     * the list, and on the result it carries the chosen user ids.
     */
    public static final String ADD_LESSON_CONTACTS = "add_lesson_contacts";

    /**
     * Result extra key for the chosen display names, which addDisplayName caps at six.
     */
    public static final String ADD_LESSON_CONTACTS_NAME = "add_lesson_contacts_name";

    /**
     * Incoming extra key listing user ids whose rows start out checked.
     */
    public static final String ADD_LESSON_SELECTED_CONTACTS = "add_lesson_selected_contacts";

    /**
     * Incoming extra key listing names already chosen; they seed mSelectedContactsName before any
     * row is bound.
     */
    public static final String ADD_LESSON_SELECTED_CONTACTS_NAME = "add_lesson_selected_contacts_name";

    /**
     * Loaded on a pool thread in initData, then copied in and read on the UI thread only, after
     * runOnUiThread posts the update.
     */
    private List<IMContact> mContacts = new ArrayList<>();
    /**
     * User ids as strings, in the same form String.valueOf(getUserId()) produces, so contains and
     * remove match them against contacts.
     */
    private List<String> mSelectedContacts = new ArrayList<>();
    /**
     * Not parallel to mSelectedContacts: addDisplayName keeps at most six names and drops
     * duplicates, so 10 checked contacts give 10 ids but only 6 names.
     */
    private ArrayList<String> mSelectedContactsName = new ArrayList<>();
    /**
     * Ids to hide; filled in init before the loader task starts and only read after that.
     */
    private List<String> mFilterMemberAccounts = new ArrayList<>();
    private LQRAdapterForRecyclerView<IMContact> mAdapter;

    LQRRecyclerView mRvContacts;

    QuickIndexBar mQuickIndexBar;
    TextView mTvLetter;

    TextView tvBack;
    TextView tvChatBack;
    TextView tvBtnOk;
    TextView tvSelectAll;

    /**
     * selectAllMode is the state the last select-all tap produced; enableSelectAll decides whether
     * rebinds use it instead of checking each id.
     */
    private boolean selectAllMode = false;
    private boolean enableSelectAll = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init must run before initData so the exclusion list is filled before the loader task
        // reads it.
        init();
        initView();
        initData();
        initListener();
        initEvent();
    }

    private void initView() {
        setContentView(R.layout.activity_chat_contact_select);
        mRvContacts = (LQRRecyclerView) findViewById(R.id.rvContacts);
        mQuickIndexBar = (QuickIndexBar) findViewById(R.id.quickIndexBar);
        mTvLetter = (TextView) findViewById(R.id.tvLetter);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvChatBack = (TextView) findViewById(R.id.back_chat_text);
        tvBtnOk = (TextView) findViewById(R.id.btnOk);
        tvSelectAll = (TextView) findViewById(R.id.selectAll);

        tvBack.setVisibility(View.VISIBLE);
        tvChatBack.setVisibility(View.VISIBLE);
        tvBtnOk.setVisibility(View.VISIBLE);
        tvSelectAll.setVisibility(View.VISIBLE);

        tvChatBack.setText(R.string.str_select_contact);
        tvBtnOk.setEnabled(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.selectAll:
                // 全选
                try {
                    // Each tap flips between select all and deselect all. Once enableSelectAll is
                    // set, every rebind follows selectAllMode instead of the per-id check, until a
                    // row is tapped.
                    selectAllMode = !selectAllMode;
                    enableSelectAll = true;
                    // mAdapter is only assigned once the contacts have loaded; the catch logs
                    // anything thrown here, including a tap made before then.
                    mAdapter.notifyDataSetChangedWrapper();
                    setSelectedAll(selectAllMode);

                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }
                break;
            case R.id.btnOk:
                // mSelectedContacts is declared as a List, so it is copied into an ArrayList for
                // putStringArrayListExtra.
                ArrayList<String> result = new ArrayList<>(mSelectedContacts.size());
                result.addAll(mSelectedContacts);
                Intent intent = new Intent();
                intent.putStringArrayListExtra(ADD_LESSON_CONTACTS, result);
                intent.putStringArrayListExtra(ADD_LESSON_CONTACTS_NAME, mSelectedContactsName);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void init() {
        // 需要从列表中排除的联系人
        ArrayList<String> friendAccounts = getIntent().getStringArrayListExtra(ADD_LESSON_CONTACTS);
        if (friendAccounts != null && !friendAccounts.isEmpty()) {
            mFilterMemberAccounts.addAll(friendAccounts);
        }

        ArrayList<String> selectedFriendAccounts = getIntent().getStringArrayListExtra(ADD_LESSON_SELECTED_CONTACTS);
        if (selectedFriendAccounts != null && !selectedFriendAccounts.isEmpty()) {
            mSelectedContacts.addAll(selectedFriendAccounts);
        }

        ArrayList<String> selectedFriendNames = getIntent().getStringArrayListExtra(ADD_LESSON_SELECTED_CONTACTS_NAME);
        if (selectedFriendNames != null && !selectedFriendNames.isEmpty()) {
            mSelectedContactsName.addAll(selectedFriendNames);
        }
    }

    public void initData() {
        try {
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Filtering fills a local list off the UI thread; mContacts, which the adapter
                    // reads, is only replaced inside the posted runnable.
                    final List<IMContact> loaded = new ArrayList<>();
                    List<IMContact> contacts = ContactManager.queryFamilyAndLineal();
                    if (!contacts.isEmpty()) {
                        if (mFilterMemberAccounts.isEmpty()) {
                            loaded.addAll(contacts);
                        } else {
                            for (IMContact IMContact : contacts) {
                                // Ids are compared as strings, so a contact whose id is 42 is
                                // hidden when the exclusion list holds "42".
                                if (!mFilterMemberAccounts.contains(String.valueOf(IMContact.getUserId()))) {
                                    loaded.add(IMContact);
                                }
                            }
                        }
                    }
                    // Posted even when nothing was loaded, so an empty adapter is still attached.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mContacts.clear();
                            mContacts.addAll(loaded);
                            setDataAndUpdateView();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Catches only failures to submit the task; exceptions thrown inside run are not
            // caught here.
            Log.e(TAG, "initData: ", e);
        }

    }

    private void initListener() {
        mQuickIndexBar.setListener(new QuickIndexBar.OnLetterUpdateListener() {
            @Override
            public void onLetterUpdate(String letter) {
                showLetter(letter);
                // 根据当前触摸的字母, 去集合中获取对应item的索引值 ,RecycleView滑动到指定条目
                if ("↑".equalsIgnoreCase(letter)) {
                    // 让RecycleView 滚动到第一个条目
                    mRvContacts.moveToPosition(0);

                } else if ("☆".equalsIgnoreCase(letter)) {
                    mRvContacts.moveToPosition(0);
                } else {
                    // letterMap only holds letters whose header rows have already been bound, and
                    // its lookup is case-sensitive; otherwise the loop below scans every contact
                    // ignoring case, and nothing scrolls when no first letter matches.
                    if (letterMap.containsKey(letter)) {
                        int position = letterMap.get(letter);
                        mRvContacts.moveToPosition(position);
                    } else {
                        // The loop counter is the field i.
                        for ( i = 0; i < mContacts.size(); i++) {
                            // 获取集合中每一个联系人的首字母, 和当前按下/抬起的字母对比
                            if (("" + mContacts.get(i).getPinyin().charAt(0)).equalsIgnoreCase(letter)) {
                                // 如果对比成功, 那就证明, 当前条目头的首字母, 就是要找的位置, 让RecycleView滚动到对应的条目
                                mRvContacts.moveToPosition(i);
                                // 只要找到对应的条目, 停止遍历
                                break;
                            }
                        }
                    }

                }
            }
        });

    }

    private void initEvent() {
        tvBack.setOnClickListener(this);
        tvBtnOk.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
    }


    private void setDataAndUpdateView() {
        if (mContacts != null && !mContacts.isEmpty()) {
            // Sorting must come before the adapter is built, because the binder decides headers
            // and divider lines by comparing each row with its neighbours in mContacts.
            SortUtils.sortIMContacts(mContacts);
        }
        setContactsAdapter();
    }

    private void setSelectedAll(boolean selected) {
        // Names are cleared only when deselecting, so selecting all keeps names already listed and
        // adds more until there are six.
        mSelectedContacts.clear();
        if (selected) {
            for (IMContact IMContact : mContacts) {
                mSelectedContacts.add(String.valueOf(IMContact.getUserId()));
                addDisplayName(IMContact.getName());
            }
        } else {
            mSelectedContactsName.clear();
        }
        // With 3 ids selected the button reads the confirm string followed by "(3)"; with none it
        // reads the confirm string alone.
        tvBtnOk.setText(getString(R.string.confirm) + (mSelectedContacts.size() > 0 ? "(" + mSelectedContacts.size() + ")" : ""));
    }

    private void setContactsAdapter() {
        mAdapter = new LQRAdapterForRecyclerView<IMContact>(this, R.layout.item_contact_cv, mContacts) {
            @Override
            public void convert(LQRViewHolderForRecyclerView helper, final IMContact item, int position) {
                // 显示用户昵称
                helper.setText(R.id.tvName, item.getName());

                // 获取用户图像
                if (!TextUtils.isEmpty(item.getAvatar())) {
                    ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(item.getAvatar()), (ImageView) helper.getView(R.id.ivHeader));
                } else {
                    helper.setImageResource(R.id.ivHeader, R.mipmap.default_header);
                }

                // 根据联系人姓名, 获取对应的首字母, 将首字母显示到TextView上

                // 获取当前条目姓名的首字母
                String currentLetter = "" + item.getPinyin().charAt(0);
                // Each contact's pinyin must be non-empty, since charAt(0) is read from it and
                // from its neighbours. lastLetter stays empty, hiding the header, when the
                // previous row's first letter matches ignoring case; for pinyin "an", "bo", "bu"
                // rows 0 and 1 get headers "a" and "b" and row 2 gets none.
                String lastLetter = "";
                // 与上一个条目的首字母对比, 如果相同, 隐藏这个TextView, 否则就显示
                if (position == 0) {
                    lastLetter = currentLetter;

                } else {
                    String lastLetterStarter = "" + mContacts.get(position - 1).getPinyin().charAt(0);
                    if (lastLetterStarter.equalsIgnoreCase(currentLetter)) {
                        lastLetter = "";
                    } else {
                        lastLetter = currentLetter;
                    }
                }
                //判断是为了防止越界
                if (position + 1 < mContacts.size()) {
                    // The divider under a row shows only when the next row shares its first
                    // letter, and the last row's divider is GONE rather than INVISIBLE: for "an",
                    // "bo", "bu" row 0 is invisible, row 1 visible, row 2 gone.
                    String nextLetterStarter = "" + mContacts.get(position + 1).getPinyin().charAt(0);
                    //判断下一条item的首字母和自己的是否一致，不相同需要隐藏
                    if (nextLetterStarter.equalsIgnoreCase(currentLetter)) {
                        helper.setViewVisibility(R.id.vLine, View.VISIBLE);
                    } else {
                        helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                    }
                } else {
                    helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                }
                // 最后一个条目不显示底部分割线
                if (position == mContacts.size() - 1) {
                    helper.setViewVisibility(R.id.vLine, View.GONE);
                }
                // 如果上一个字母和当前的字母不同, 那就显示同一拼音字母, 将拼音字母的文本赋值给TextView
                if (TextUtils.isEmpty(lastLetter)) {
                    helper.setViewVisibility(R.id.tvIndex, View.GONE);

                } else {
                    helper.setViewVisibility(R.id.tvIndex, View.VISIBLE);
                    // The header position is stored each time a header row is bound, keyed by the
                    // letter in its pinyin case, which the index bar lookup then uses.
                    helper.setText(R.id.tvIndex, currentLetter);
                    //记录该字母第一次出现的位置
                    letterMap.put(lastLetter, position);
                }

                final CheckBox cb = (CheckBox) helper.getView(R.id.cb);
                // 多选
                helper.setViewVisibility(R.id.cb, View.VISIBLE);
                // After a select-all tap every bound row is forced to selectAllMode without
                // reading mSelectedContacts, which setSelectedAll has already rewritten.
                if (enableSelectAll) {
                    // 全选
                    clickItem(cb, selectAllMode);
                } else {
                    // 设置checkbox的选择状态
                    if (mSelectedContacts.contains(String.valueOf(item.getUserId()))) {
                        cb.setChecked(true);
                        // A pre-checked row also adds its name, so names passed in are topped up
                        // from bound rows, up to six.
                        addDisplayName(item.getName());
                    } else {
                        cb.setChecked(false);
                    }

                    tvBtnOk.setText(getString(R.string.confirm) + (mSelectedContacts.size() > 0 ? "(" + mSelectedContacts.size() + ")" : ""));
                }
                // 监听条目的点击事件
                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any row tap ends select-all mode, so rows bound later take their state
                        // from mSelectedContacts again.
                        enableSelectAll = false;
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                            mSelectedContacts.remove(String.valueOf(item.getUserId()));
                            // Removes the first equal name; if that name was never stored because
                            // of the six-name cap, the list stays unchanged.
                            mSelectedContactsName.remove(item.getName());
                        } else {
                            cb.setChecked(true);
                            mSelectedContacts.add(String.valueOf(item.getUserId()));
                            addDisplayName(item.getName());
                        }
                        tvBtnOk.setText(getString(R.string.confirm) + (mSelectedContacts.size() > 0 ? "(" + mSelectedContacts.size() + ")" : ""));
                    }
                });
            }
        };
        if (mRvContacts != null) {
            // The header-and-footer wrapper, not mAdapter itself, is what the list displays.
            mRvContacts.setAdapter(mAdapter.getHeaderAndFooterAdapter());
        }

    }

    /**
     * Loop index used only by the letter scan in onLetterUpdate.
     */
    private int i;

    /**
     * First letter to the adapter position of its header row, filled as rows are bound.
     */
    private Map<String, Integer> letterMap = new HashMap<>();

    /**
     * Bound to the main looper so the hide task runs on the UI thread.
     */
    private final Handler mLetterHandler = new Handler(Looper.getMainLooper());

    /**
     * Sets the box only when it differs from checked; it does not touch the selection lists.
     */
    private void clickItem(final CheckBox checkBox, boolean checked) {
        if (checked) {
            if (!checkBox.isChecked()) {
                checkBox.setChecked(true);
            }
        } else {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            }
        }
    }

    private void addDisplayName(String name) {
        // Caps the names at six and skips a name already present.
        if (mSelectedContactsName.size() < 6 && !mSelectedContactsName.contains(name)) {
            mSelectedContactsName.add(name);
        }
    }

    /**
     * 显示Letter 的方法
     *
     * @param letter 当前显示的字母
     */
    protected void showLetter(String letter) {
        // 显示
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(letter);

        // 移除Handler队列中的所有消息和任务
        mLetterHandler.removeCallbacksAndMessages(null);
        // 延时隐藏显示Letter的TextView
        mLetterHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 500 ms after the latest letter only, because each call first removes the
                // pending hide, so the bubble stays up while the finger keeps moving.
                mTvLetter.setVisibility(View.GONE);
            }
        }, 500); // 延时500毫秒
    }


}
