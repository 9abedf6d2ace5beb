/*
 * Shows the user's friends from the local store in a recycler view, with a header row, a count
 * footer and a side letter index bar. initView builds the views, including the header and footer.
 * initData queries friends on a pool thread, then on the UI thread refills mContacts, sorts it and
 * builds a new adapter. The adapter's binding code and the index bar listener both read mContacts
 * and compare each contact's pinyin initial with its neighbours. The views made in initView must
 * exist before initListener runs and before the loaded data is shown.
 */
package com.jalronex.tinsecret.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.activity.ChatActivity;
import com.jalronex.tinsecret.chat.activity.LinealRelativeListActivity;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.view.QuickIndexBar;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment {
    public static final String TAG = ContactsFragment.class.getName() + "TAG";
    LQRRecyclerView mRvContacts;
    QuickIndexBar mQuickIndexBar;
    TextView mTvLetter;
    View mHeaderView;
    TextView mFooterTv;
    LinearLayout mLlLinealRelative;
    private int i;
    /**
     * Shared by the adapter and the index bar search. It is only cleared and refilled on the UI
     * thread, and binding reads neighbours by index, so its order must match the adapter's.
     */
    private List<Contact> mContacts = new ArrayList<>();
    private LQRAdapterForRecyclerView<Contact> mAdapter;
    /**
     * Bound to the main looper so the delayed hide of the letter overlay runs on the UI thread.
     */
    private final Handler mLetterHandler = new Handler(Looper.getMainLooper());

    @Override
    public View initView() {
        View mainView = View.inflate(getActivity(), R.layout.fragment_contacts, null);
        mRvContacts = (LQRRecyclerView) mainView.findViewById(R.id.rvContacts);
        mQuickIndexBar = (QuickIndexBar) mainView.findViewById(R.id.quickIndexBar);
        mTvLetter = (TextView) mainView.findViewById(R.id.tvLetter);
        initHeaderViewAndFooterView();
        return mainView;
    }

    private void initHeaderViewAndFooterView() {
        mHeaderView = View.inflate(getActivity(), R.layout.header_contacts_rv, null);
        mLlLinealRelative = (LinearLayout) mHeaderView.findViewById(R.id.llLinealRelative);
        mFooterTv = new TextView(getContext());
        // The footer is full width and 50 dp high. It stays empty until data arrives.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2Px(50));
        mFooterTv.setLayoutParams(params);
        mFooterTv.setGravity(Gravity.CENTER);
    }

    @Override
    public void initData() {
        try {
            // The database query runs off the main thread. The list and views are only touched
            // inside runOnUiThread.
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    final List<Contact> friendList = Contact.queryFriends();
                    final Activity activity = getActivity();
                    // If the fragment is detached by the time the query ends, the result is
                    // dropped.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mContacts.clear();
                            if (!friendList.isEmpty()) {
                                mContacts.addAll(friendList);
                            }
                            setDataAndUpdateView();
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // This only catches failures while submitting the task. Exceptions thrown inside run
            // on the pool thread are not caught here.
            Log.e(TAG, "initData: ", ex);
        }
    }

    @Override
    public void initListener() {
        // 设置右侧字母导航条按钮被触摸的监听器
        mQuickIndexBar.setListener(new QuickIndexBar.OnLetterUpdateListener() {
            @Override
            public void onLetterUpdate(String letter) {
                showLetter(letter);
                // 根据当前触摸的字母去匹配首字母相同的联系人的索引位置  A-Z
                // 遍历所有的联系人
                if ("↑".equalsIgnoreCase(letter)) {
                    mRvContacts.moveToPosition(0);
                } else if ("☆".equalsIgnoreCase(letter)) {
                    mRvContacts.moveToPosition(0);
                } else {
                    // Linear scan for the first contact whose pinyin initial matches, ignoring
                    // case. The +1 skips the header at adapter position 0. For [Anna, Bob, Ben],
                    // touching "B" matches i=1 and scrolls to 2. With no match, nothing scrolls.
                    // getPinyin must be non-empty.
                    for (i = 0; i < mContacts.size(); i++) {
                        Contact appuser = mContacts.get(i);
                        char nickTextC = appuser.getPinyin().charAt(0);
                        if ((nickTextC + "").equalsIgnoreCase(letter)) {
                            mRvContacts.moveToPosition(i + 1);
                            return;
                        }
                    }
                }
            }
        });

        mLlLinealRelative.setOnClickListener(new View.OnClickListener() { // 亲友
            @Override
            public void onClick(View view) {
                // The header row opens LinealRelativeListActivity.
                getActivity().startActivity(new Intent(getActivity(), LinealRelativeListActivity.class));
            }
        });
    }

    private void setDataAndUpdateView() {
        if (mContacts != null && !mContacts.isEmpty()) {
            // Sorting groups contacts with the same initial next to each other. The heading and
            // divider logic in convert relies on that.
            SortUtils.sortContacts(mContacts);
            if (mFooterTv != null) {
                mFooterTv.setVisibility(View.VISIBLE);
                // The footer shows the count followed by the resource text, e.g. 12 followed by
                // the string.
                mFooterTv.setText(mContacts.size() + getString(R.string.str_contacts));
            }
        } else {
            // With no contacts the footer is hidden.
            mFooterTv.setVisibility(View.GONE);
        }
        // A fresh adapter is built on every load, instead of notifying the existing one.
        setAdapter();
    }

    private void setAdapter() {
        mAdapter = new LQRAdapterForRecyclerView<Contact>(getActivity(), R.layout.item_contact_cv, mContacts) {
            @Override
            public void convert(LQRViewHolderForRecyclerView helper,
                                final Contact item, int position) {
                TextUtils.isEmpty(item.getName());
                // Here position indexes mContacts directly, without the header offset.
                helper.setText(R.id.tvName, item.getName());
                helper.setViewVisibility(R.id.cb, View.INVISIBLE);
                // Without an avatar key the default header image is used.
                if (!TextUtils.isEmpty(item.getAvatar())) {
                    String avatarUrl = ImApi.getAvatar(item.getAvatar());
                    ImageLoaderManager.LoadAvatarNetImage(avatarUrl, (ImageView) helper.getView(R.id.ivHeader));
                } else {
                    helper.setImageResource(R.id.ivHeader, R.mipmap.default_header);
                }

                // s2 is non-empty only for the first contact of an initial group, which gets the
                // letter heading. For [Anna, Bob, Ben]: Anna (position 0) gets "A", Bob gets "B"
                // because Anna's initial differs, and Ben gets "" so his heading is hidden.
                String s = item.getPinyin().charAt(0) + "";
                String s2 = null;
                if (position == 0) {
                    s2 = s;
                } else {
                    if (!(mContacts.get(position - 1).getPinyin().charAt(0) + "").equalsIgnoreCase(s)) {
                        s2 = s;
                    } else {
                        s2 = "";
                    }
                }
                // A divider shows only when the next contact shares this initial. Before a new
                // group it is INVISIBLE.
                if (position + 1 < mContacts.size()) {
                    if (!(mContacts.get(position + 1).getPinyin().charAt(0) + "")
                            .equalsIgnoreCase(s)) {
                        helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                    } else  {
                        helper.setViewVisibility(R.id.vLine, View.VISIBLE);
                    }
                } else {
                    helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                }
                // The last row's divider is GONE rather than INVISIBLE, so it takes no space.
                if (position == mContacts.size() - 1) {
                    helper.setViewVisibility(R.id.vLine, View.GONE);
                }
                if (TextUtils.isEmpty(s2)) {
                    helper.setViewVisibility(R.id.tvIndex, View.GONE);
                } else {
                    helper.setViewVisibility(R.id.tvIndex, View.VISIBLE);
                    // s is written here; it equals s2 whenever this branch is reached.
                    helper.setText(R.id.tvIndex, s);
                }

                // Tapping a row opens a one-to-one chat, passing the contact's userId and name as
                // extras.
                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("sessionServerId", item.getUserId());
                        intent.putExtra("chatType", ChatType.P2P.getType());
                        intent.putExtra("sessionName", item.getName());
                        startActivity(intent);
                    }
                });
            }
        };
        // The RecyclerView gets the header-and-footer wrapper adapter. That is why data index i
        // lies at adapter position i+1 in the letter search.
        mAdapter.addHeaderView(mHeaderView);
        mAdapter.addFooterView(mFooterTv);
        if (mRvContacts != null) mRvContacts.setAdapter(mAdapter.getHeaderAndFooterAdapter());
    }

    /**
     * 显示某个字母
     */
    protected void showLetter(String letter) {
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(letter);

        // 移除已有的消息
        mLetterHandler.removeCallbacksAndMessages(null);
        mLetterHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvLetter.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * 是否展示快速索引条
     */
    public void showQuickIndexBar(boolean show) {
        if (show) {
            mQuickIndexBar.setVisibility(View.VISIBLE);
        } else {
            mQuickIndexBar.setVisibility(View.GONE);
        }
        // Forces a redraw of the bar after its visibility changes.
        mQuickIndexBar.invalidate();
    }
}
