/*
 * Chat screen for one session, chosen by the sessionServerId and chatType extras, which shows
 * stored messages from the local message table through LitePal SQL queries and builds outgoing
 * text, audio, image and file messages. onCreate runs the init steps in a fixed order: parameters
 * first, then views, listeners, adapter, proximity sensor, toolbar, history, bottom panel, and
 * last the control lock. The ChatAdapter is the shared state: initData appends the newest ten rows
 * to it, and LoadMore prepends older pages whenever scrolling stops at the top. initManager queues
 * initBtn, which leaves the input row visible but disabled. The proximity sensor switches playback
 * between speakerphone and the communication mode for as long as the activity lives.
 */
package com.jalronex.tinsecret.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.adapter.ChatAdapter;
import com.jalronex.tinsecret.chat.adapter.FuncPagerAdapter;
import com.jalronex.tinsecret.chat.audio.AudioRecorderButton;
import com.jalronex.tinsecret.chat.audio.MediaManager;
import com.jalronex.tinsecret.chat.filePicker.PickerManager;
import com.jalronex.tinsecret.chat.filePicker.model.FileEntity;
import com.jalronex.tinsecret.chat.fragment.Func1Fragment;
import com.jalronex.tinsecret.chat.imagePicker.ImagePicker;
import com.jalronex.tinsecret.chat.imagePicker.bean.ImageItem;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.Config;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.FileAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.sdk.service.MessageTask;
import com.jalronex.tinsecret.chat.sdk.utils.BitmapCache;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.KeyBoardUtils;
import com.jalronex.tinsecret.chat.utils.OssUtils;
import com.jalronex.tinsecret.chat.utils.help.SendFileHelper;
import com.jalronex.tinsecret.chat.utils.help.SendImageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Implements the refresh-layout delegate with empty callbacks. It listens to the proximity sensor
 * so voice playback can move off the speaker when the phone is held to the ear.
 */
public class LessonClosedChatActivity extends ChatBaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, SensorEventListener {
    public static final String TAG = "LessonClosed";

    /**
     * Read from the intent and defaulting to 0. Used both as the recipient (setTo) of every
     * outgoing message and as the sessionserverid filter of both history queries.
     */
    private long sessionServerId;
    /**
     * Boxed chat type from the intent, defaulting to 0. It is copied into each outgoing message's
     * cType and becomes the chattype query parameter through String.valueOf.
     */
    private Integer chatType;
    EditText contentText;
    TextView tvBack, tvChatBack;
    ImageView ivDammuOpen, ivDammuClose;
    Context context;
    LinearLayout chatContainer;
    Button mBtnSend;
    BGARefreshLayout mRefreshLayout;
    LQRRecyclerView mCvMessage;
    ImageView chatting_mode_bt,mIvEmo,mIvAdd;
    FrameLayout frameLayout;
    AudioRecorderButton mAudioRecorderButton;
    FrameLayout mFlBottom;
    LinearLayout mLlButtomFunc;
    ViewPager mVpFunc;

    SensorManager sensorManager;
    AudioManager audioManager;

    ChatAdapter mAdapter;
    /**
     * Handed to the ChatAdapter constructor and cleared by initData. The focus listener reads its
     * size to decide whether there is a last position to scroll to.
     */
    List<IMessage> mMessages = new ArrayList<>();
    /**
     * Read only by the send button. True sends ChatMsgType.TEXT and false sends
     * ChatMsgType.DANMAKU. Nothing in this class assigns it, so sends use DANMAKU.
     */
    private boolean isManager = false;//默认非管理员

    private FuncPagerAdapter mBottomFucAdapter;
    private List<Fragment> mFragments;
    /**
     * Compared against resultCode, not requestCode, in onActivityResult, so the picker must finish
     * with this value as its result code.
     */
    public static final int FILE_PICKER = 888;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_lesson);

        // Must run first: initData, LoadMore and the message builders read sessionServerId and
        // chatType, and the permission dialog uses context.
        initParam();

        initView();

        initListener();

        initRefreshLayout();

        // Has to come before initData, whose posted runnable calls mAdapter.addLastItem and
        // getItemCount, and before any scroll can trigger LoadMore.
        setAdapter();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Registered here and unregistered in onDestroy; readings arrive in onSensorChanged.
        sensorManager.registerListener(LessonClosedChatActivity.this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);

        initToolbar();

        // Only clears the list and posts the query, so history is loaded after onCreate returns.
        initData();

        initBottomFunc();

        // 软键盘弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Kept last. Its runnable is posted after initData's, so it runs after the history load
        // and overrides the input-row visibility set by the listeners and toolbar.
        initManager();
    }

    private void initParam() {
        this.context = this;
        Intent intent = getIntent();
        // A missing extra yields 0, which then filters the queries to session 0.
        sessionServerId = intent.getLongExtra("sessionServerId", 0);
        chatType = intent.getIntExtra("chatType", 0);
    }

    private void initView() {
        mCvMessage = (LQRRecyclerView) findViewById(R.id.cvMessage);
        chatContainer = (LinearLayout) findViewById(R.id.chat_container);
        // Alpha 1 on the 0-255 scale leaves the container background almost fully transparent. The
        // layout must give chat_container a background drawable, or getBackground() returns null
        // here.
        chatContainer.getBackground().setAlpha(1);	// 0-255
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        contentText = (EditText) findViewById(R.id.etContent);
        mBtnSend = (Button) findViewById(R.id.btnSend);
        chatting_mode_bt = (ImageView) findViewById(R.id.ivPopUp);
        mAudioRecorderButton = (AudioRecorderButton) findViewById(R.id.id_recorder_button);
        mIvEmo = (ImageView) findViewById(R.id.ivEmo);
        mIvAdd = (ImageView) findViewById(R.id.ivAdd);
        mFlBottom = (FrameLayout) findViewById(R.id.flBottom);
        mLlButtomFunc = (LinearLayout) findViewById(R.id.llButtomFunc);
        mVpFunc = (ViewPager) findViewById(R.id.vpFunc);
        // Looks up the same flBottom view as mFlBottom.
        frameLayout = (FrameLayout)findViewById(R.id.flBottom);
    }

    private void initListener() {
        // While the editor has focus, the touch is consumed (true): the keyboard closes and the
        // panel hides, and that touch does not scroll the list. Otherwise false lets the list
        // handle it normally.
        mCvMessage.setOnTouchListener(new View.OnTouchListener() {//点击屏幕关闭键盘输入
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (contentText.hasFocus()) {
                    closeKeyBoardAndLoseFocus();
                    hideFunBottom();
                    return true;
                }
                return false;
            }
        });
        chatting_mode_bt.setOnClickListener(new View.OnClickListener() {//切换键盘输入与语音输入

            @Override
            public void onClick(View v) {
                // An INVISIBLE recorder means text mode, so this branch switches to voice. Without
                // record permission it shows a one-button notice and returns before any state
                // changes, leaving text mode as it was.
                if (View.INVISIBLE == mAudioRecorderButton.getVisibility()) {
                    if (!com.jalronex.tinsecret.chat.audio.AudioManager.isHasPermission()) {
                        try{
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context,
                                        R.style.Theme_AudioDialog);
                            dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                            dialog.setTitle(R.string.str_permission_tips).setMessage(R.string.str_chat_audio_permission).show();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    mAudioRecorderButton.setVisibility(View.VISIBLE);
                    chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_msg_btn);
                    contentText.setVisibility(View.GONE);
                    closeKeyBoardAndLoseFocus();
                } else {
                    chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_voice_btn);
                    mAudioRecorderButton.setVisibility(View.INVISIBLE);
                    contentText.setVisibility(View.VISIBLE);
                    openKeyBoardAndGetFocus();
                }
                // Common tail for both directions. Clearing the text fires afterTextChanged with a
                // blank value, which sets the same send/add visibility again.
                hideFunBottom();
                mBtnSend.setVisibility(View.INVISIBLE);
                mIvAdd.setVisibility(View.VISIBLE);
                contentText.setText("");
            }
        });
        mAudioRecorderButton.setBeforeTouchListener(new AudioRecorderButton.BeforeTouchListener() {
            @Override
            public void beforeTouch() {
                // Stops any voice clip playing through the adapter before a new recording starts.
                // Skipped while the adapter is still null.
                if (mAdapter != null) {
                    mAdapter.stopAnim();
                    MediaManager.stop();
                }
            }
        });
        mAudioRecorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(final float seconds, final String filePath) {
                IMessage amessage = new IMessage();
                amessage.setMe(1);
                amessage.setmType(ChatMsgType.AUDIO);
                amessage.setContent(Config.getMsgContent(filePath, seconds));
                amessage.setTo(sessionServerId);
                amessage.setcType(chatType);
                amessage.setFromName(AppStatusManager.userName);
                amessage.setCreatedDateTime(System.currentTimeMillis());

                OssUtils ossUtils = new OssUtils(getApplicationContext());
                ossUtils.upload(filePath, amessage);
            }
        });
        contentText.addTextChangedListener(new TextWatcher() {//编辑框内容监听
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Picks the right-hand button. Blank text shows the add button. More than 500
                // bytes in the platform charset (UTF-8 on Android) hides send and shows a toast,
                // on every edit while over the limit. Example: 200 ASCII letters are 200 bytes and
                // allowed, but 200 CJK characters are 600 bytes and rejected.
                if (StringUtil.isBlank(contentText.getText().toString())) {
                    mBtnSend.setVisibility(View.INVISIBLE);
                    mIvAdd.setVisibility(View.VISIBLE);
                } else if (contentText.getText().toString().getBytes().length > 500) {
                    mBtnSend.setVisibility(View.INVISIBLE);
                    mIvAdd.setVisibility(View.VISIBLE);
                    UIUtils.showToast(getBaseContext(), getString(R.string.str_chat_text_size_max));
                } else {
                    mIvAdd.setVisibility(View.INVISIBLE);
                    mBtnSend.setVisibility(View.VISIBLE);
                }
            }
        });
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input sends nothing. The field is not cleared after sending, and the
                // 500-byte limit is enforced only by hiding this button in the text watcher.
                String msg = contentText.getText().toString();
                if (!StringUtil.isBlank(msg)) {
                    try {
                        IMessage amessage = new IMessage();
                        amessage.setMe(1);
                        if(isManager) {
                            amessage.setmType(ChatMsgType.TEXT);
                        } else {
                            amessage.setmType(ChatMsgType.DANMAKU);
                        }
                        amessage.setContent(msg);
                        amessage.setTo(sessionServerId);
                        amessage.setcType(chatType);
                        amessage.setFromName(AppStatusManager.userName);
                        // A new MessageTask is created for each send. Any exception while building
                        // or sending is only logged.
                        MessageTask messageTask = new MessageTask();
                        messageTask.sendMsg(amessage);
                    } catch (Exception e) {
                        Log.e(TAG, "mBtnSend: ", e);
                    }
                }
            }
        });
        contentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean focus) {
                if (focus) {
                    // Waits 500 ms after focus is gained, giving the keyboard time to resize the
                    // window (ADJUST_RESIZE from onCreate), then scrolls to the last message. This
                    // is skipped when the list is empty.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mMessages.size() > 0) {
                                mCvMessage.smoothMoveToPosition(mMessages.size() - 1);
                            }
                        }
                    }, 500);

                } else {
                    // Calling closeKeyBoardAndLoseFocus here does not loop: the focus is already
                    // gone, so its clearFocus raises no second change event.
                    closeKeyBoardAndLoseFocus();
                }
                // Any focus change, gained or lost, hides the function panel.
                hideFunBottom();
            }
        });

        mCvMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {//滑动监听
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        hideFunBottom();
                        //滑到顶部时加载更多
                        if (((GridLayoutManager) mCvMessage.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                            LoadMore();
                        }
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                } catch (Exception e) {
                    Log.e(TAG, "onScrollStateChanged:", e);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mIvAdd.setOnClickListener(new View.OnClickListener() {//切换底部功能面板
            @Override
            public void onClick(View v) {
                // Toggles the function panel. Both branches close the keyboard, so the panel and
                // the keyboard are never requested together from here.
                if (mFlBottom.getVisibility() == View.VISIBLE) {
                    mFlBottom.setVisibility(View.GONE);
                    closeKeyBoardAndLoseFocus();
                } else {
                    mIvAdd.setFocusable(true);
                    mFlBottom.setVisibility(View.VISIBLE);
                    closeKeyBoardAndLoseFocus();
                }
            }
        });
    }

    /*
     * 初始化禁言
     * */
    private void initManager() {
        try {
            // A zero delay still defers initBtn to a later main-thread message, after the views
            // exist and after initData's runnable queued before it. The outer catch covers only
            // the posting itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        initBtn();
                    } catch (Exception e) {
                        Log.e(TAG, "run: initMute", e);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Log.e(TAG, "initMute: ", e);
        }
    }

    /*
     *
     * 设置控件状态
     * 禁用输入控件
     */
    private void initBtn() {
        // First forces text mode, then disables every input control. setText("") after disabling
        // still fires the watcher, and the visibility lines after it restore send hidden and add
        // shown.
        chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_voice_btn);
        mAudioRecorderButton.setVisibility(View.INVISIBLE);
        contentText.setVisibility(View.VISIBLE);
        chatting_mode_bt.setEnabled(false);
        mAudioRecorderButton.setEnabled(false);
        contentText.setEnabled(false);
        contentText.setText("");
        mBtnSend.setVisibility(View.INVISIBLE);
        mIvAdd.setVisibility(View.VISIBLE);
        // The add button stays visible but disabled, so the function panel cannot be opened.
        mIvAdd.setEnabled(false);
        closeKeyBoardAndLoseFocus();
        hideFunBottom();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picked image gets its own SendImageTask. When a task calls back with the prepared
        // file, an IMAGE message is built whose content is the attachment JSON, and both are
        // handed to OssUtils.uploadImg.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {//发送图片
            if (data != null) {
                boolean isOrigin = data.getBooleanExtra("isOrigin", false);
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (ImageItem image : images) {
                    SendImageHelper.SendImageTask sendImageTask = new SendImageHelper.SendImageTask(this, isOrigin, image, new SendImageHelper.Callback() {

                        @Override
                        public void sendImage(final File file, final boolean isOrigin) {
                            ImageAttachment imageAttachment = new ImageAttachment(file);
                            System.out.println("=======ok=========");

                            IMessage amessage = new IMessage();
                            amessage.setMe(1);
                            amessage.setmType(ChatMsgType.IMAGE);
                            amessage.setContent(imageAttachment.toJson());
                            amessage.setFrom(AppStatusManager.userId);
                            amessage.setSessionServerId(sessionServerId);
                            amessage.setTo(sessionServerId);
                            amessage.setcType(chatType);
                            amessage.setFromName(AppStatusManager.userName);
                            amessage.setCreatedDateTime(System.currentTimeMillis());
                            OssUtils ossUtils = new OssUtils(getApplicationContext());
                            ossUtils.uploadImg(imageAttachment, amessage);
                        }
                    });
                    sendImageTask.execute();
                }
            }
        } else if (resultCode == FILE_PICKER) {//文件选择结果
            try{
                // The selection is read from the PickerManager singleton, not from the result
                // Intent. Each file gets its own FileAttachment and SendFileTask; the callback
                // sends the FILE message and then uploads to fileAttachment.getRemote().
                List<FileEntity> list = PickerManager.getInstance().files;
                if (list != null && !list.isEmpty()) {//如果选择了文件
                    for (final FileEntity fileEntity : list) {
                        final FileAttachment fileAttachment = new FileAttachment(fileEntity);
                        SendFileHelper.SendFileTask sendFileTask = new SendFileHelper.SendFileTask(this, fileAttachment, new SendFileHelper.Callback() {
                            @Override
                            public void sendFile(final File file) {
                                IMessage amessage = new IMessage();
                                amessage.setMe(1);
                                amessage.setmType(ChatMsgType.FILE);
                                amessage.setContent(fileAttachment.toJson());
                                amessage.setFrom(AppStatusManager.userId);
                                amessage.setSessionServerId(sessionServerId);
                                amessage.setTo(sessionServerId);
                                amessage.setcType(chatType);
                                amessage.setFromName(AppStatusManager.userName);
                                amessage.setCreatedDateTime(System.currentTimeMillis());
                                //先发送消息到imessage
                                MessageTask messageTask = new MessageTask();
                                messageTask.sendMsg(amessage);
                                //再发送文件到oss
                                OssUtils ossUtils = new OssUtils(getApplicationContext());
                                ossUtils.uploadFileMsg(file, fileAttachment.getRemote(), amessage);
                            }
                        });
                        sendFileTask.execute();
                    }
                    // Emptied once every task has been started, so a later FILE_PICKER result does
                    // not resend the same entries.
                    PickerManager.getInstance().files.clear();
                }
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult:FILE_PICKER ", e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up. Restores ADJUST_PAN, unregisters the proximity listener,
        // and returns audio to MODE_NORMAL, which also turns the speakerphone back on. Then it
        // releases the media player and clears the bitmap cache.
        super.onDestroy();
        closeKeyBoardAndLoseFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        sensorManager.unregisterListener(this);
        setAudioMode(AudioManager.MODE_NORMAL);
        MediaManager.release();
        BitmapCache.getInstance().clearCache();
    }


    /**
     * 初始化底部功能菜单
     */
    private void initBottomFunc() {
        // The function ViewPager has a single page, a Func1Fragment.
        mFragments = new ArrayList<>();
        mFragments.add(new Func1Fragment());

        mBottomFucAdapter = new FuncPagerAdapter(getSupportFragmentManager(), mFragments);
        mVpFunc.setAdapter(mBottomFucAdapter);
    }

    private void initToolbar() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvChatBack = (TextView) findViewById(R.id.back_chat_text);
        ivDammuOpen = (ImageView) findViewById(R.id.ivDammuOpen);
        ivDammuClose = (ImageView) findViewById(R.id.ivDammuClose);
        tvBack.setVisibility(View.VISIBLE);
        tvChatBack.setVisibility(View.VISIBLE);
        ivDammuOpen.setVisibility(View.INVISIBLE);
        ivDammuClose.setVisibility(View.INVISIBLE);
        // The session title comes from the sessionName extra and is passed through
        // StrUtil.shortName with a limit of 12 before display.
        String sessionName = getIntent().getStringExtra("sessionName");
        tvChatBack.setText(StrUtil.shortName(sessionName, 12));
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        mMessages.clear();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // The inner query takes the newest ten non-deleted rows of this session
                    // (offset 0, limit 10, time descending). The outer query reorders them by
                    // time, then id, ascending, so the oldest is appended first. Example: with 25
                    // stored rows, rows 16 to 25 load, and row 25 ends at the bottom.
                    cursor = DataSupport.findBySQL(
                            "select id, synckey1, sessionid, sessionserverid, chattype, userid, messagetype, content, me, createddatetime,unread,fromname " +
                            "from (" +
                                "select * " +
                                "from message " +
                                "where deleted = 0 " +
                                    "and sessionserverid = ? " +
                                    "and chattype = ? " +
                                "order by createddatetime desc " +
                                "limit ?,?" +
                                ") " +
                            "order by createddatetime,id ",
                            String.valueOf(sessionServerId),String.valueOf(chatType),String.valueOf(0),String.valueOf(10));
                    while (cursor.moveToNext()) {
                        int me = cursor.getInt(cursor.getColumnIndex("me"));
                        cursor.getInt(cursor.getColumnIndex("unread"));
                        long _sessionId = cursor.getLong(cursor.getColumnIndex("sessionid"));
                        long _userId = cursor.getLong(cursor.getColumnIndex("userid"));
                        Long _id = cursor.getLong(cursor.getColumnIndex("id"));
                        String fromName = cursor.getString(cursor.getColumnIndex("fromname"));
                        // For others' messages (me == 0) with a blank stored fromname, the
                        // contact's remark name is preferred, then its name; otherwise the stored
                        // value stays. For any other me value, the current user's name is used.
                        if (me == 0) {
                            if (StringUtil.isBlank(fromName)) {
                                Contact contact = Contact.findByUserId(_userId);
                                if (contact != null) {
                                    if (!StringUtil.isBlank(contact.getRemarkName())) {
                                        fromName = contact.getRemarkName();
                                    } else if (!StringUtil.isBlank(contact.getName())) {
                                        fromName = contact.getName();
                                    }
                                }
                            }
                        } else {
                            fromName = AppStatusManager.userName;
                        }
                        IMessage msg = new IMessage();
                        msg.setMsgId(_id);
                        msg.setcType(cursor.getInt(cursor.getColumnIndex("chattype")));
                        msg.setmType(cursor.getInt(cursor.getColumnIndex("messagetype")));
                        // Only me == 1 replaces the sender id with the current user. A row with
                        // some other non-zero me value keeps its stored userid but still shows the
                        // current user's name.
                        if (me == 1) {
                            _userId = AppStatusManager.userId;
                        }
                        msg.setFrom(_userId);
                        msg.setSessionServerId(sessionServerId);
                        msg.setFromName(fromName);
                        msg.setSyncKey(cursor.getLong(cursor.getColumnIndex("synckey1")));
                        msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        msg.setCreatedDateTime(cursor.getLong(cursor.getColumnIndex("createddatetime")));
                        msg.setSessionId(_sessionId);
                        msg.setMe(me);
                        // Each row is appended and announced to the adapter one at a time, so the
                        // list grows in ascending order.
                        mAdapter.addLastItem(msg);
                        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                    }

                    // After the load, the list scrolls to the newest message if anything was
                    // added.
                    if (mAdapter.getItemCount() > 0) {
                        mCvMessage.smoothMoveToPosition(mAdapter.getItemCount() - 1);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: initData", e);
                } finally {
                    // Closed in finally, so the cursor is released even when row mapping throws.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }, 0);
    }

    public void setAdapter() {
        // Created once and bound to the list. A later call rebinds the same adapter and refreshes
        // all rows.
        if (mAdapter == null) {
            mAdapter = new ChatAdapter(this, this, mMessages);
            mCvMessage.setAdapter(mAdapter);
        } else {
            mCvMessage.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Loads one older page, but only when the adapter has items, because the first item's
     * createdDateTime is the anchor. The strict "<" excludes rows sharing that exact timestamp.
     */
    public void LoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    if (mAdapter.getItemCount() > 0) {
                        IMessage msg = mAdapter.getFirstItem();
                        // Takes the ten rows just older than the anchor, newest first. Each is
                        // then prepended, so the final order is ascending. Example: rows at T-1
                        // through T-10 arrive T-1 first, and T-10 ends at the top.
                        cursor = DataSupport.findBySQL(
                                "select id, synckey1, sessionid, sessionserverid, chattype, userid, messagetype, content, me,createddatetime,fromname " +
                                "from (" +
                                        "select * " +
                                        "from message " +
                                        "where deleted = 0 " +
                                            "and sessionserverid = ? " +
                                            "and chattype = ? " +
                                            "and createddatetime < ? " +
                                        "order by createddatetime desc " +
                                        "limit ?,?" +
                                        ") " +
                                "order by createddatetime desc,id desc ",
                                String.valueOf(sessionServerId),String.valueOf(chatType),String.valueOf(msg.getCreatedDateTime()),String.valueOf(0),String.valueOf(10));
                        while (cursor.moveToNext()) {
                            int me = cursor.getInt(cursor.getColumnIndex("me"));
                            long _sessionId = cursor.getLong(cursor.getColumnIndex("sessionid"));
                            long _userId = cursor.getLong(cursor.getColumnIndex("userid"));
                            String fromName = cursor.getString(cursor.getColumnIndex("fromname"));
                            // Same name resolution as initData: stored fromname, then contact
                            // remark name, then contact name for others; the current user's name
                            // for own messages.
                            if (me == 0) {
                                if (StringUtil.isBlank(fromName)) {
                                    Contact contact = Contact.findByUserId(_userId);
                                    if (contact != null) {
                                        if (!StringUtil.isBlank(contact.getRemarkName())) {
                                            fromName = contact.getRemarkName();
                                        } else if (!StringUtil.isBlank(contact.getName())) {
                                            fromName = contact.getName();
                                        }
                                    }
                                }
                            } else {
                                fromName = AppStatusManager.userName;
                            }
                            IMessage msg1 = new IMessage();
                            msg1.setMsgId(cursor.getLong(cursor.getColumnIndex("id")));
                            msg1.setcType(cursor.getInt(cursor.getColumnIndex("chattype")));
                            msg1.setmType(cursor.getInt(cursor.getColumnIndex("messagetype")));
                            if (me == 1) {
                                _userId = AppStatusManager.userId;
                            }
                            msg1.setFrom(_userId);
                            msg1.setSessionServerId(sessionServerId);
                            msg1.setFromName(fromName);
                            msg1.setSyncKey(cursor.getLong(cursor.getColumnIndex("synckey1")));
                            msg1.setContent(cursor.getString(cursor.getColumnIndex("content")));
                            msg1.setMe(me);
                            msg1.setSessionId(_sessionId);
                            msg1.setCreatedDateTime(cursor.getLong(cursor.getColumnIndex("createddatetime")));
                            // Unlike initData, no notify call follows here, so the adapter has to
                            // refresh itself when an item is prepended.
                            mAdapter.addFirstItem(msg1);
                        }
                    }
                } catch (Exception e) {
                    // Failures of a page load are logged at debug level only.
                    Log.d(TAG, "run: LoadMore", e);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }, 0);
    }

    private void initRefreshLayout() {
        BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(this, false);
        refreshViewHolder.setOriginalImage(R.mipmap.bga_refresh_moooc);
        refreshViewHolder.setUltimateColor(R.color.imoocstyle);
    }

    private void openKeyBoardAndGetFocus() {
        // Focus is requested before the keyboard opens so the keyboard attaches to the editor.
        contentText.requestFocus();
        hideFunBottom();
        KeyBoardUtils.openKeybord(contentText, this);
    }

    private void hideFunBottom() {
        // Guarded against null so it can be called from any listener, including before the view
        // lookup.
        if (mFlBottom != null&&mFlBottom.getVisibility() == View.VISIBLE) {
            mFlBottom.setVisibility(View.GONE);
        }
    }

    private void closeKeyBoardAndLoseFocus() {
        // Clearing focus fires the focus listener, which calls back into this method once. The
        // second clearFocus changes nothing, so the recursion stops there.
        contentText.clearFocus();
        KeyBoardUtils.closeKeybord(contentText, this);
    }

    /**
     * Both refresh-delegate callbacks do nothing. Older history is paged by the scroll listener
     * instead.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only an exact 0.0 reading counts as near and selects MODE_IN_COMMUNICATION with the
        // speaker off. Any other reading, for example 5.0, selects MODE_NORMAL with the speaker
        // on.
        if (0.0F == event.values[0]) {
            setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            setAudioMode(AudioManager.MODE_NORMAL);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setAudioMode(int mode) {
        // Accepts only the two modes used by this class. Any other value returns without touching
        // the AudioManager.
        if (mode != AudioManager.MODE_IN_COMMUNICATION && mode != AudioManager.MODE_NORMAL) {
            return;
        }
        if (mode == AudioManager.MODE_NORMAL) {
            audioManager.setSpeakerphoneOn(true);
        } else if (mode == AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.setSpeakerphoneOn(false);
        }
        // The speakerphone state is set before the mode, for either accepted value.
        audioManager.setMode(mode);
    }
}
