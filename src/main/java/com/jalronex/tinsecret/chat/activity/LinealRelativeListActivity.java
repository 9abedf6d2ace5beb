/*
 * Shows a paged, letter-indexed list of contacts from Contact.queryLinealAndParent, and either
 * opens a one-to-one chat with a tapped contact or forwards a message passed in the launching
 * Intent. The MsgType and MsgContent extras are read first, because the toolbar text, the row
 * click and the forward dialog all branch on them: a zero type with empty content means plain chat
 * mode. Queries run on a pool thread, which fills mContacts and then posts back to the UI thread
 * to bind the adapter, and later pages come from the refresh layout's load-more callback. Row
 * binding records where each letter group starts in indexMap, which the quick index bar uses to
 * scroll.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.ninegridimageview.LQRNineGridImageView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.fragment.header.CircleHeaderView;
import com.jalronex.tinsecret.chat.fragment.header.FootView;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.powerRefresh.OnRefreshListener;
import com.jalronex.tinsecret.chat.powerRefresh.PowerRefreshLayout;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.FileAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.sdk.service.MessageTask;
import com.jalronex.tinsecret.chat.sdk.utils.Base64Img;
import com.jalronex.tinsecret.chat.sdk.utils.FileUtils;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.view.CustomDialog;
import com.jalronex.tinsecret.chat.view.QuickIndexBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinealRelativeListActivity extends ChatBaseActivity {
    public static final String TAG = LinealRelativeListActivity.class.getName() + "TAG";
    /**
     * Maps an index letter, in the case it has in the pinyin, to the adapter position of the row
     * that shows it as a group header; it is filled only as rows are bound and never cleared, so
     * letters of rows not yet bound are missing.
     */
    private Map<String, Integer> indexMap = new HashMap<>();
    RelativeLayout mLlContent;
    LQRRecyclerView mRvContacts;
    QuickIndexBar mQuickIndexBar;
    TextView mTvLetter;
    TextView tvBack;
    TextView tvChatBack;
    /**
     * Backing list for the adapter: cleared and filled on a pool thread in initData, appended on
     * the UI thread after each load-more page, and read by the binding code to compare
     * neighbouring rows.
     */
    private List<Contact> mContacts = new ArrayList<>();
    private LQRAdapterForRecyclerView<Contact> mAdapter;
    private CustomDialog mDialog;
    /**
     * msgType 0 with empty msgContent means a tap opens a chat; anything else means a tap offers
     * to forward msgContent as a message of type msgType.
     */
    private int msgType;
    private String msgContent;
    PowerRefreshLayout powerRefreshLayout;
    /**
     * Main-looper handler used only to hide the floating letter, so clearing all its pending
     * callbacks in showLetter touches nothing else.
     */
    private final Handler mLetterHandler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lineal_relative_list);

        // Order matters: initToolbar and the row clicks read the extras parsed here, initListener
        // and initData use views found in initView, and the setAdapter call posted by initData
        // needs mRvContacts and mLlContent already assigned.
        initParam();
        initToolbar();
        initView();
        initHeaderViewAndFooterView();
        initData();
        initListener();
    }

    private void initParam() {
        try {
            // Missing extras give 0 and null, which selects plain chat mode.
            msgType = getIntent().getIntExtra("MsgType", 0);
            msgContent = getIntent().getStringExtra("MsgContent");
        } catch (Exception ignored) {
            Log.e(TAG, "initParam: ", ignored);
        }
    }

    private void initListener() {
        mQuickIndexBar.setListener(new QuickIndexBar.OnLetterUpdateListener() {
            @Override
            public void onLetterUpdate(String letter) {
                showLetter(letter);
                // Both symbol entries of the index bar jump to the first row.
                if ("↑".equalsIgnoreCase(letter)) {
                    mRvContacts.moveToPosition(0);
                } else if ("☆".equalsIgnoreCase(letter)) {
                    mRvContacts.moveToPosition(0);
                } else {
                    // The map lookup is exact and case-sensitive, while the fallback scan below
                    // ignores case; a letter with no matching row leaves the list where it is.
                    if (indexMap.containsKey(letter)) {
                        int position = indexMap.get(letter);
                        mRvContacts.moveToPosition(position);
                    } else {
                        //没有这个数据
                        for (int i = 0; i < mContacts.size(); i++) {
                            // Scans from the top for the first contact whose pinyin starts with
                            // the letter, e.g. letter M matches pinyin ma at position 2; this
                            // covers groups whose header row has not been bound yet.
                            String pinYin = mContacts.get(i).getPinyin();
                            String alpha = "" + pinYin.charAt(0);
                            if (alpha.equalsIgnoreCase(letter)) {
                                mRvContacts.moveToPosition(i);
                                return;
                            }
                        }

                    }

                }
            }
        });

    }

    private void initToolbar() {
        tvBack = findViewById(R.id.tvBack);
        // Same test as the row click: in chat mode the back label names the contact chat screen,
        // and when forwarding it shows the fallback text.
        if (msgType == 0 && TextUtils.isEmpty(msgContent)) {
            tvBack.setText(R.string.str_contact_chat);
        } else {
            tvBack.setText(R.string.fallback);
        }
        tvChatBack = findViewById(R.id.back_chat_text);
        tvChatBack.setText(R.string.str_lineal_relative);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        powerRefreshLayout = findViewById(R.id.refresh_layout);
        mLlContent = (RelativeLayout) findViewById(R.id.llContent);
        mRvContacts = (LQRRecyclerView) findViewById(R.id.rvContacts);
        mQuickIndexBar = (QuickIndexBar) findViewById(R.id.quickIndexBar);
        mTvLetter = (TextView) findViewById(R.id.tvLetter);
        powerRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The query runs on the normal pool so the database call stays off the UI thread;
                // list and view changes are posted back with runOnUiThread.
                ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The next page uses the highest userId loaded so far as its starting point, in
                        // ascending userId order, ten rows at a time. If the list is empty, no
                        // query runs and only the footer is stopped.
                        if (!mContacts.isEmpty()) {
                            // The last row only seeds the search; the loop takes the largest
                            // userId over all rows, so with rows 5, 12, 9 the next query uses 12
                            // even though 9 is last. A null last row skips the query.
                            Contact tmp = mContacts.get(mContacts.size() - 1);
                            if (tmp != null) {
                                long lastUserId = tmp.getUserId();
                                for (Contact c : mContacts) {
                                    if (c != null && c.getUserId() > lastUserId) {
                                        lastUserId = c.getUserId();
                                    }
                                }
                                List<Contact> cts = Contact.queryLinealAndParent(lastUserId, "userId asc ", 10);
                                if (!cts.isEmpty()) {
                                    // Only the new page is passed to SortUtils.sortContacts, and
                                    // it is appended after the rows already shown, not merged into
                                    // them.
                                    SortUtils.sortContacts(cts);
                                }
                                // An empty page turns load-more off through setLoadEnable, so the
                                // layout stops asking for more; a non-empty page keeps it on.
                                boolean finalLoadable = !cts.isEmpty();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalLoadable) {
                                            mContacts.addAll(cts);
                                            mLlContent.setVisibility(View.VISIBLE);
                                            setAdapter();

                                        }
                                        powerRefreshLayout.setLoadEnable(finalLoadable);
                                    }
                                });
                            }
                        }

                        // Posted after the page's own UI task, so the footer stops only once rows
                        // are added and load-more is set; it also runs when the list was empty or
                        // the last row was null.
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
                // Reports true only when the child sits at scrollY 0; a scrolled or null child
                // gives false.
                if (child != null) {
                    if (child.getScrollY() == 0) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        CircleHeaderView header = new CircleHeaderView(this);
        powerRefreshLayout.addHeader(header);
        FootView footView = new FootView(this);
        powerRefreshLayout.addFooter(footView);
        powerRefreshLayout.setAutoLoadMore(true);
    }


    private void initData() {
        try {
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    // First page: the query gets no starting userId, only the userId ascending
                    // order and a limit of 10, and the result is then passed to
                    // SortUtils.sortContacts.
                    List<Contact> cts = Contact.queryLinealAndParent("userId asc ", 10);
                    mContacts.clear();
                    if (!cts.isEmpty()) {
                        SortUtils.sortContacts(cts);
                        mContacts.addAll(cts);
                    }
                    // The content is made visible and the adapter bound even for an empty result.
                    // The surrounding try only guards handing the task to the pool; an exception
                    // inside run is not caught by it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLlContent.setVisibility(View.VISIBLE);
                            setAdapter();
                        }
                    });
                }
            });
        } catch (Exception ignored) {
            Log.e(TAG, "initData: ", ignored);
        }
    }

    private void setAdapter() {
        // The adapter is built once around mContacts and the RecyclerView gets its
        // header-and-footer wrapper; later calls, after a new page, only notify both the adapter
        // and that wrapper.
        if (mAdapter == null) {
            mAdapter = new LQRAdapterForRecyclerView<Contact>(this, R.layout.item_famliy_cv, mContacts) {
                @Override
                public void convert(final LQRViewHolderForRecyclerView helper, final Contact item, int position) {
                    String name = item.getName();
                    if (TextUtils.isEmpty(name)) {

                    }
                    helper.setText(R.id.tvName, item.getName());
                    // Contact.getRoleName turns the role type into a string resource id, which is
                    // resolved here.
                    helper.setText(R.id.tvLevel, getString(Contact.getRoleName(item.getRoleType())));
                    if (!TextUtils.isEmpty(item.getAvatar())) {
                        ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(item.getAvatar()), (ImageView) helper.getView(R.id.ivHeader));
                    } else {
                        helper.setImageResource(R.id.ivHeader, R.mipmap.default_header);
                    }
                    // The group letter is the first character of the pinyin; it shows as a header
                    // only when it differs, ignoring case, from the previous row's letter. For
                    // pinyins li, liu, ma the headers are l, none, m.
                    String pinYin = item.getPinyin();
                    String tag = "" + pinYin.charAt(0);
                    String index = tag;
                    if (position != 0) {
                        Contact preContact = mContacts.get(position - 1);
                        String lastPinyin = preContact.getPinyin();
                        String lastTag = "" + lastPinyin.charAt(0);
                        if (lastTag.equalsIgnoreCase(tag)) {
                            //当前的pinyin与上面的相同
                            //不显示该item的index
                            index = "";
                        }
                    }
                    // The divider under a row is visible only while the next row shares its
                    // letter: for li, liu, ma it is visible under li, invisible under liu, and
                    // gone under ma because ma is the last row.
                    if (position + 1 < mContacts.size()) {
                        Contact nextContact = mContacts.get(position + 1);
                        String nextPinyin = nextContact.getPinyin();
                        String nextTag = "" + nextPinyin.charAt(0);
                        if (nextTag.equalsIgnoreCase(tag)) {
                            //当前的pinyin与下面的相同
                            helper.setViewVisibility(R.id.vLine, View.VISIBLE);
                        } else {
                            helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                        }
                    } else {
                        helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                    }
                    if (position == mContacts.size() - 1) {
                        helper.setViewVisibility(R.id.vLine, View.GONE);
                    }
                    // Only header rows are recorded in indexMap, so the map gains entries only for
                    // rows the RecyclerView has actually bound.
                    if (TextUtils.isEmpty(index)) {
                        helper.setViewVisibility(R.id.tvIndex, View.GONE);
                    } else {
                        helper.setViewVisibility(R.id.tvIndex, View.VISIBLE);
                        helper.setText(R.id.tvIndex, tag);
                        addIndexMap(index, position);
                    }
                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Chat mode opens ChatActivity for this contact as a one-to-one
                            // session; forwarding mode asks for confirmation before sending.
                            if (msgType == 0 && TextUtils.isEmpty(msgContent)) {
                                Intent intent = new Intent(LinealRelativeListActivity.this, ChatActivity.class);
                                intent.putExtra("sessionServerId", item.getUserId());
                                intent.putExtra("chatType", ChatType.P2P.getType());
                                intent.putExtra("sessionName", item.getName());
                                startActivity(intent);
                            } else {
                                showChatMsgTransferDialog(item.getName(), ChatType.P2P.getType(), item.getUserId(), item.getAvatar());
                            }
                        }
                    });
                }
            };
            mRvContacts.setAdapter(mAdapter.getHeaderAndFooterAdapter());
        } else {
            mAdapter.notifyDataSetChanged();
            mAdapter.getHeaderAndFooterAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Shows a confirmation dialog previewing the message to forward and, on OK, sends it to the
     * given session and closes this screen with RESULT_OK. The dialog is not cancelable, so only
     * its two buttons close it, and both clear mDialog.
     */
    private void showChatMsgTransferDialog(String sessionName, final int chatType, final long sessionServerId, String avatar) {
        View contentView = View.inflate(this, R.layout.dialog_chat_msg_transfer, null);
        mDialog = new CustomDialog(this, contentView, R.style.dialog, 0.f);
        mDialog.setCancelable(false);
        mDialog.show();
        TextView tvName = contentView.findViewById(R.id.tvName);
        tvName.setText(sessionName);
        ImageView ivHeader = contentView.findViewById(R.id.ivHeader);
        LQRNineGridImageView ngiv = contentView.findViewById(R.id.ngiv);
        // The grid avatar view stays hidden here; only the single avatar view is used.
        ngiv.setVisibility(View.GONE);
        TextView tvContent = (TextView) contentView.findViewById(R.id.tvContent);
        ImageView bivPic = (ImageView) contentView.findViewById(R.id.bivPic);
        // Preview by type: text shows msgContent as is, an image is parsed from msgContent as
        // JSON, and a file shows its type name in brackets before its name, so type name N and
        // file a.pdf give [N]a.pdf. Other types leave both views as the layout sets them.
        if (msgType == ChatMsgType.TEXT) {
            tvContent.setVisibility(View.VISIBLE);
            bivPic.setVisibility(View.GONE);
            tvContent.setText(msgContent);
        } else if (msgType == ChatMsgType.IMAGE) {
            tvContent.setVisibility(View.GONE);
            bivPic.setVisibility(View.VISIBLE);
            ImageAttachment attachment = ImageAttachment.parseJson(msgContent);
            if (!TextUtils.isEmpty(attachment.getFileName())) {
                String thumbPath = ImageAttachment.getThumbPath(attachment.getFileName());
                // A thumbnail already on disk is preferred. Otherwise the base64 data in the
                // attachment is written to a temporary path and loaded from there. If there is no
                // file name or no data, no image is shown.
                if (FileUtils.fileExists(thumbPath)) {
                    ImageLoaderManager.LoadLocalImage(thumbPath, bivPic);
                } else {
                    String thumbNail = attachment.getData();
                    if (!TextUtils.isEmpty(thumbNail)) {
                        String thumb = ImageAttachment.getWritableTempPath(attachment.getFileName());
                        Base64Img.base64ToFile(thumbNail, thumb);
                        ImageLoaderManager.LoadLocalImage(thumb, bivPic);
                    }
                }
            }
        } else if (msgType == ChatMsgType.FILE) {
            String msgTypeName = ChatMsgType.getMsgTypeName(msgType);
            tvContent.setVisibility(View.VISIBLE);
            bivPic.setVisibility(View.GONE);
            FileAttachment attachment = FileAttachment.parseJson(msgContent);
            tvContent.setText(String.format("[%s]%s", msgTypeName, attachment.getName()));
        }

        // The avatar is filled only for one-to-one sessions, the only type this activity passes;
        // an empty avatar falls back to the default header image.
        if (chatType == ChatType.P2P.getType()) {
            ivHeader.setVisibility(View.VISIBLE);
            ngiv.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(avatar)) {
                ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(avatar), ivHeader);
            } else {
                ivHeader.setImageResource(R.mipmap.default_header);
            }
        }
        contentView.findViewById(R.id.tvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        contentView.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A message is built and sent only for text, image and file types, with the
                    // current user as sender and the chosen contact as both session and recipient;
                    // for any other type nothing is sent, but the dialog still closes and the
                    // activity still finishes with RESULT_OK.
                    if (msgType == ChatMsgType.TEXT || msgType == ChatMsgType.IMAGE || msgType == ChatMsgType.FILE) {
                        IMessage model = new IMessage();
                        model.setMe(1);
                        model.setmType(msgType);
                        model.setContent(msgContent);
                        model.setFrom(AppStatusManager.userId);
                        model.setSessionServerId(sessionServerId);
                        model.setTo(sessionServerId);
                        model.setcType(chatType);
                        model.setFromName(AppStatusManager.userName);
                        model.setCreatedDateTime(System.currentTimeMillis());
                        new MessageTask().sendMsg(model);
                    }
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception ignored) {
                    Log.e(TAG, "run: ", ignored);
                }
            }
        });
    }

    private void initHeaderViewAndFooterView() {

    }


    /**
     * Shows the picked letter in the overlay and hides it 500 ms after the latest pick; clearing
     * the handler first keeps an older timer from hiding it early during rapid picks.
     */
    protected void showLetter(String letter) {
        //显示出来
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(letter);
        //每隔一段时间后就隐藏
        // 确保每次延时前清理其他的消息
        mLetterHandler.removeCallbacksAndMessages(null);
        mLetterHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvLetter.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * invalidate asks the bar to redraw after its visibility changes.
     */
    public void showQuickIndexBar(boolean visible) {
        mQuickIndexBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        mQuickIndexBar.invalidate();
    }

    /**
     * Keeps the first position stored for a letter; later rows with the same letter, or the same
     * row bound again, do not change it.
     */
    public void addIndexMap(String tag, int position) {

        if (!indexMap.containsKey(tag)) {
            indexMap.put(tag, position);
        }
    }
}
