/*
 * Runs one conversation screen, a one-to-one, group or service-platform chat, chosen by the
 * session id and chat type read from the launching intent. onCreate first reads those extras and
 * registers local broadcast receivers and observables. It then builds the views and loads the
 * newest ten stored messages into mMessages, the list the ChatAdapter renders. Later updates
 * (incoming messages, send results, status, red-packet and revert changes) find their row in that
 * list by message id. Outgoing text, audio, sticker, image, video, file and red-packet messages
 * are built as IMessage objects and handed to MessageTask or the upload helpers. Group chats lock
 * the input bar on mute or kick-out, a proximity sensor picks speaker or earpiece, and onDestroy
 * undoes the registrations.
 */
package com.jalronex.tinsecret.chat.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.chat.ChatRecyclerViewManager;
import com.jalronex.tinsecret.chat.activity.eliteActivity.EliteGroupChatInfoActivity;
import com.jalronex.tinsecret.chat.adapter.ChatAdapter;
import com.jalronex.tinsecret.chat.adapter.FuncPagerAdapter;
import com.jalronex.tinsecret.chat.ait.AitConfig;
import com.jalronex.tinsecret.chat.ait.AitManager;
import com.jalronex.tinsecret.chat.ait.AitTextChangeListener;
import com.jalronex.tinsecret.chat.audio.AudioRecorderButton;
import com.jalronex.tinsecret.chat.audio.MediaManager;
import com.jalronex.tinsecret.chat.emoji.EmotionKeyboard;
import com.jalronex.tinsecret.chat.emoji.EmotionLayout;
import com.jalronex.tinsecret.chat.emoji.IEmotionExtClickListener;
import com.jalronex.tinsecret.chat.emoji.IEmotionSelectedListener;
import com.jalronex.tinsecret.chat.emoji.MoonUtils;
import com.jalronex.tinsecret.chat.emoji.StickerManager;
import com.jalronex.tinsecret.chat.filePicker.PickerManager;
import com.jalronex.tinsecret.chat.filePicker.activity.FilePickerActivity;
import com.jalronex.tinsecret.chat.filePicker.model.FileEntity;
import com.jalronex.tinsecret.chat.fragment.Func1Fragment;
import com.jalronex.tinsecret.chat.imagePicker.ImagePicker;
import com.jalronex.tinsecret.chat.imagePicker.bean.ImageItem;
import com.jalronex.tinsecret.chat.imagePicker.config.PictureMimeType;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionCallBack;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsManager;
import com.jalronex.tinsecret.chat.sdk.AudioPlayType;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.Config;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.msg.BriberyType;
import com.jalronex.tinsecret.chat.sdk.msg.IMMsgRevertType;
import com.jalronex.tinsecret.chat.sdk.msg.IMMsgStatus;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.FileAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.NoticeAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.RedPackageAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.StickerAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.VideoAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ViolationRevertNotice;
import com.jalronex.tinsecret.chat.sdk.observable.IMConnectedStatusObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMConnectedStatusObserver;
import com.jalronex.tinsecret.chat.sdk.observable.IMMsgStatusObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMMsgStatusObserver;
import com.jalronex.tinsecret.chat.sdk.observable.IMServicePlatformObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;
import com.jalronex.tinsecret.chat.sdk.observable.IMSessionObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMShowNickNameObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMShowNickNameObserver;
import com.jalronex.tinsecret.chat.sdk.observable.RedPacketPackedObservable;
import com.jalronex.tinsecret.chat.sdk.observable.RedPacketPackedObserver;
import com.jalronex.tinsecret.chat.sdk.sensitive.SensitiveUtils;
import com.jalronex.tinsecret.chat.sdk.service.MessageTask;
import com.jalronex.tinsecret.chat.sdk.utils.BitmapCache;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.KeyBoardUtils;
import com.jalronex.tinsecret.chat.utils.OssUtils;
import com.jalronex.tinsecret.chat.utils.help.SendFileHelper;
import com.jalronex.tinsecret.chat.utils.help.SendImageHelper;
import com.jalronex.tinsecret.chat.utils.help.SendVideoHelper;
import com.jalronex.tinsecret.customView.RollTextView;
import com.jalronex.tinsecret.rainEmoji.RainUtils;
import com.jalronex.tinsecret.rainEmoji.RainView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.litepal.crud.DataSupport;

/**
 * Besides the screen itself, this class is the emotion panel's selection listener, the refresh
 * layout delegate, the proximity sensor listener and the listener AitManager uses to insert or
 * delete mention text in the input box.
 */
public class ChatActivity extends ChatBaseActivity implements IEmotionSelectedListener,
        BGARefreshLayout.BGARefreshLayoutDelegate,
        SensorEventListener, AitTextChangeListener
{

    /**
     * Request-code constants for the pickers. onActivityResult below mostly branches on the
     * returned resultCode, not on these request codes.
     */
    public static final int CAMERA_PICKER = 1888;
    public static final int FILE_PICKER = 888;
    public static final int IMAGE_PICKER = 100;
    public static final int REDPACKET_PICKER = 11888;
    public static final String TAG = "ChatActivity";
    Context context;
    LQRRecyclerView mCvMessage;
    BGARefreshLayout mRefreshLayout;
    EditText contentText;
    Button mBtnSend;
    AudioRecorderButton mAudioRecorderButton;
    ChatAdapter mAdapter;
    /**
     * Boxed chat type from the intent, 0 when the extra is missing. Every comparison unboxes it
     * with intValue(), so it must be set before any listener or receiver runs.
     */
    private Integer chatType;
    /**
     * Server-side id of the conversation. It filters every broadcast and observer update, so
     * updates for other conversations are ignored.
     */
    private long sessionServerId;
    private FuncPagerAdapter mBottomFucAdapter;//底部fragment的adapter
    /**
     * Shared with the ChatAdapter built in setAdapter. The adapter's add methods and the index
     * lookups in getItemIndex all work on this one list, so a row's position here is its adapter
     * position.
     */
    List<IMessage> mMessages = new ArrayList<>();
    EmotionKeyboard mEmotionKeyboard;
    LinearLayout llChatContainer;
    LinearLayout llRoot;
    ImageView mIvEmo;
    ImageView mIvAdd;
    FrameLayout mFlBottom;
    LinearLayout mLlButtomFunc;
    EmotionLayout mEpv;
    ImageView chatting_mode_bt;
    TextView tvBack;
    TextView tvChatBack;
    ImageView ivFriendInfo;
    ViewPager mVpFunc;
    private List<Fragment> mFragments;//底部fragment集合
    LinearLayout chatContainer;
    /**
     * Title text. initToolbar may append the group member count to it, and the back button and
     * emotion screens pass it on unchanged.
     */
    private String sessionName = "";

    private boolean showAnnouncement;// 是否显示群组公告
    private RainView rainView;
    /**
     * Group size from the intent. It is only shown in the title when it is greater than zero.
     */
    private int memberCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters. initParam must run first because nearly every step
        // reads chatType or sessionServerId. initRollText must precede showAnnouncement, which
        // uses its views. setAdapter must precede initData and initAitManager, which both use
        // mAdapter. initData and initMute post their work to the main looper, so that work runs
        // after onCreate returns.
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.chat_view_layout);
        initParam();
        registerBroadcast();
        registerObserver();
        initView();   // 初始化组件
        initRollText();

        showAnnouncement(); // 加载群公告
        initListener();  // 初始化监听事件
        init();
        initRefreshLayout();
        setAdapter(); // 设置RecycleView 的Adapter
        initToolbar(); // 初始化  toolbar
        initData();    // 加载本地聊天记录数据
        initEmotionPickerView();// 初始化表情面板
        initEmotionKeyboard(); // 初始化表情键盘
        initBottomFunc(); // 初始化底部布局
        initMute();//   初始化禁言
        initAitManager();
        setBackground();
    }

    /**
     * Registers this activity for proximity readings so voice playback can switch output.
     * onDestroy unregisters it; without that the sensor manager would keep calling a finished
     * activity.
     */
    private void init() {
        //获取SensorManager
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        //获取AudioManager
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 注册传感器，注意这里的是TYPE_PROXIMITY传感器
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
    }


    /**
     * Missing extras fall back to 0 for ids and counts and to false for the announcement flag. A
     * chat opened through the shorter startChat overload therefore shows no member count and no
     * announcement.
     */
    private void initParam() {
        this.context = this;
        sessionServerId = getIntent().getLongExtra("sessionServerId", 0);
        chatType = getIntent().getIntExtra("chatType", 0);

        this.memberCount = getIntent().getIntExtra("memberCount", 0);
        this.showAnnouncement = getIntent().getBooleanExtra("showAnnouncement", false);
    }

    /**
     * Subscribes to four local actions: new message, send result, mute and kick-out. Each receiver
     * filters on this screen's session and type, and unregisterBroadcast removes all four.
     */
    private void registerBroadcast() {
        LocalManager.getInstance().localBroadcastManager.registerReceiver(localReceiver,
                new IntentFilter("newMsg"));
        LocalManager.getInstance().localBroadcastManager.registerReceiver(localSendMsgRes,
                new IntentFilter("sendMsgRes"));
        LocalManager.getInstance().localBroadcastManager.registerReceiver(muteBroadcastReceiver, new IntentFilter("muteNotice"));
        LocalManager.getInstance().localBroadcastManager.registerReceiver(kickoutBroadcastReceiver, new IntentFilter("kickoutNotice"));
    }

    /**
     * The observables are process-wide singletons that hold a reference to each observer.
     * unRegisterObserver must remove all four, or the finished activity stays reachable and keeps
     * receiving updates.
     */
    private void registerObserver() {
        IMMsgStatusObservable.getInstance().addObserver(mMessageObserver);
        IMConnectedStatusObservable.getInstance().addObserver(mConnectedStatusObserver);
        IMShowNickNameObservable.getInstance().addObserver(mShowNickNameObserver);
        RedPacketPackedObservable.getInstance().addObserver(mRedPacketPackedObserver);
    }

    /**
     * Mirror of registerObserver, called from onDestroy.
     */
    private void unRegisterObserver() {
        IMMsgStatusObservable.getInstance().deleteObserver(mMessageObserver);
        IMConnectedStatusObservable.getInstance().deleteObserver(mConnectedStatusObserver);
        IMShowNickNameObservable.getInstance().deleteObserver(mShowNickNameObserver);
        RedPacketPackedObservable.getInstance().deleteObserver(mRedPacketPackedObserver);
    }

    /**
     * Mirror of registerBroadcast. Every receiver added there is removed here.
     */
    private void unregisterBroadcast() {
        LocalManager.getInstance().localBroadcastManager.unregisterReceiver(localReceiver);
        LocalManager.getInstance().localBroadcastManager.unregisterReceiver(localSendMsgRes);
        LocalManager.getInstance().localBroadcastManager.unregisterReceiver(muteBroadcastReceiver);
        LocalManager.getInstance().localBroadcastManager.unregisterReceiver(kickoutBroadcastReceiver);
    }


    /**
     * 初始化组件
     */
    private void initView() {
        llRoot = (LinearLayout) findViewById(R.id.llRoot);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        mCvMessage = (LQRRecyclerView) findViewById(R.id.cvMessage);
        chatContainer = (LinearLayout) findViewById(R.id.chat_container);
        llChatContainer = (LinearLayout) findViewById(R.id.ll_chatcontainer);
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
        mEpv = (EmotionLayout) findViewById(R.id.elEmotion);
        rainView = (RainView) findViewById(R.id.rainView);
        // The rain overlay's background starts fully transparent, so the view can sit over the
        // chat without hiding it until an animation runs.
        rainView.getBackground().setAlpha(0);
    }

    /**
     * Wires the scrolling announcement banner. The close button only hides it for this screen
     * instance, and the banner starts hidden until showAnnouncement decides to show it.
     */
    private void initRollText() {
        llRollTv = (LinearLayout) findViewById(R.id.llRollTv);
        rollTv = (RollTextView) findViewById(R.id.rollTv);
        ivRollClose = (ImageView) findViewById(R.id.ivRollClose);

        ivRollClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llRollTv.setVisibility(View.GONE);
            }
        });
        llRollTv.setVisibility(View.GONE);
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {

        // Detects the soft keyboard from the layout. The root view's full height minus the bottom
        // of the visible frame gives the covered height. For example, a root height of 1920 and a
        // visible bottom of 1100 give 820, which is over 100, so the list jumps to the last
        // message. An empty list is skipped because position -1 would be invalid.
        this.llRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
                llRoot.getWindowVisibleDisplayFrame(r);
                int height = llRoot.getRootView().getHeight();
                int heightDifference = height - r.bottom;
                if (heightDifference > 100 && mMessages.size() > 0) {
                    mCvMessage.moveToPosition(mMessages.size() - 1);
                }
            }
        });

        // 点击屏幕 关闭键盘 隐藏底部布局
        mCvMessage.setOnTouchListener(new View.OnTouchListener() {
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

        // 语音与文本切换按钮的点击事件
        chatting_mode_bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 4 is the value of View.INVISIBLE, so this branch means the screen is in text
                // mode. Switching to voice mode first asks for the recording and storage
                // permissions, and the mode only changes in onSuccess.
                if (4 == mAudioRecorderButton.getVisibility()) // 隐藏录音按钮
                {
                    requestPermissions(new PermissionCallBack() {
                        @Override
                        public void onSuccess() {
                            mAudioRecorderButton.setVisibility(View.VISIBLE);
                            chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_msg_btn);
                            contentText.setVisibility(View.GONE);
                            closeKeyBoardAndLoseFocus();
                        }

                        @Override
                        public void onFailure() {
                            // When permission is refused, a dialog explains why voice input is
                            // unavailable. Any exception while building or showing it is logged
                            // instead of thrown.
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AudioDialog);
                                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create();
                                // show() builds and displays a dialog from the builder, which
                                // already carries the confirm button set above.
                                builder.setTitle(R.string.str_permission_tips).setMessage(R.string.str_chat_audio_permission).show();
                            } catch (Exception e) {
                                Log.e(TAG, "onClick: ", e);
                            }
                        }
                    });
                } else {//显示语音图标按钮
                    // Returning to text mode restores the voice icon, hides the recorder and opens
                    // the keyboard on the input box.
                    chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_voice_btn);
                    mAudioRecorderButton.setVisibility(View.INVISIBLE);
                    contentText.setVisibility(View.VISIBLE);
                    openKeyBoardAndGetFocus();
                }
                // These steps run for both directions. Clearing the text also runs the text
                // watcher, which likewise hides the send button for blank input, so any draft is
                // dropped on every mode switch.
                hideFunBottom();
                mBtnSend.setVisibility(View.INVISIBLE);
                mIvAdd.setVisibility(View.VISIBLE);
                contentText.setText("");
            }
        });

        // Before a recording starts, any voice message being played and its row animation are
        // stopped, so playback and recording do not overlap. This is skipped while the adapter
        // does not exist yet.
        mAudioRecorderButton.setBeforeTouchListener(new AudioRecorderButton.BeforeTouchListener() {
            @Override
            public void beforeTouch() {
                if (mAdapter != null) {
                    mAdapter.stopAnim();
                    MediaManager.stop();
                }
            }
        });

        // A finished recording becomes an outgoing AUDIO message whose content is built from the
        // file path and duration. Unlike the text path, it is not passed to MessageTask here;
        // OssUtils.upload receives both the file and the message.
        mAudioRecorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String filePath) {
                IMessage message = new IMessage();
                message.setMe(1);
                message.setmType(ChatMsgType.AUDIO);
                message.setContent(Config.getMsgContent(filePath, seconds));
                message.setTo(sessionServerId);
                message.setcType(chatType);
                message.setFromName(AppStatusManager.userName);

                message.setCreatedDateTime(System.currentTimeMillis());
                OssUtils ossUtils = new OssUtils(getApplicationContext());
                ossUtils.upload(filePath, message);
            }
        });

        // Every edit is forwarded to the mention watcher when one is installed, so AitManager can
        // track mention spans as text is typed or removed.
        contentText.addTextChangedListener(new TextWatcher() {
            private int start; //光标起点
            private int count; //修改或添加文字的数量


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (aitTextWatcher != null) {
                    aitTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                if (aitTextWatcher != null) {
                    aitTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank input (empty or only whitespace) shows the add button instead of the send
                // button.
                if (StringUtil.isBlank(contentText.getText().toString())) {
                    mBtnSend.setVisibility(View.INVISIBLE);
                    mIvAdd.setVisibility(View.VISIBLE);
                } else {
                    // The limit counts encoded bytes, not characters. With Android's default
                    // UTF-8, 500 ASCII letters are exactly 500 bytes and still allowed, while 200
                    // Chinese characters are 600 bytes and hide the send button. The toast repeats
                    // on every edit while the text stays over the limit.
                    if (contentText.getText().toString().getBytes().length > 500) {
                        mBtnSend.setVisibility(View.INVISIBLE);
                        mIvAdd.setVisibility(View.VISIBLE);
                        UIUtils.showToast(context, getString(R.string.str_chat_text_size_max));
                    } else {
                        mIvAdd.setVisibility(View.INVISIBLE);
                        mBtnSend.setVisibility(View.VISIBLE);
                    }
                    // The mention watcher's afterTextChanged only runs for non-blank text. Its
                    // before and on callbacks above run for every edit.
                    if (aitTextWatcher != null) {
                        aitTextWatcher.afterTextChanged(s);
                    }
                }

            }
        });

        // Sends the typed text unless it contains sensitive words. In that case the matched words
        // are highlighted in the input box and nothing is sent. The box is not cleared here; the
        // sendMsgRes receiver clears it when the send result arrives.
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String content = contentText.getText().toString();
                if (!StringUtil.isBlank(content)) {
                    try {
                        Map<String, String> map = SensitiveUtils.getInstance().checkSensitive(content);
                        // The checker reports its result as strings. A missing "contains" entry
                        // gives Boolean.valueOf(null), which is false, so the text is sent.
                        if (Boolean.valueOf(map.get("contains"))) {
                            MoonUtils.makeSpannableStringSensitiveTags(getApplicationContext(), contentText, map.get("words"), 0);
                        } else {
                            IMessage message = new IMessage();
                            message.setMe(1);
                            message.setmType(ChatMsgType.TEXT);
                            message.setContent(content);
                            message.setTo(sessionServerId);
                            message.setcType(chatType);
                            message.setFromName(AppStatusManager.userName);
                            // Must run before sendMsg so the selected mention ids travel with the
                            // message. A non-numeric id throws inside it, and the catch below then
                            // logs the error without sending.
                            appendMessageAit(message);
                            MessageTask task = new MessageTask();
                            task.sendMsg(message);

                            // Clears the mention selection after a send so the next message does
                            // not inherit it.
                            if (aitManager != null) {
                                aitManager.reset();
                            }
                            // Text that maps to a rain image also plays the falling-emoji effect
                            // locally, 200 ms after sending. The content is captured as final so
                            // the delayed task sees the text that was sent, even though the box
                            // may change meanwhile.
                            if (RainUtils.getRainResId(content) != null) {
                                mBtnSend.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rainView.setImgResId(RainUtils.getRainResId(content));
                                        rainView.start(true);
                                    }
                                }, 200);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "mBtnSend: ", e);
                    }
                }
            }
        });

        contentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // On gaining focus, the list smooth-scrolls to the newest message 500 ms later.
                // Losing focus closes the keyboard. The bottom panel is hidden in both cases.
                if (hasFocus) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mMessages.size() > 0) {
                                mCvMessage.smoothMoveToPosition(mMessages.size() - 1);
                            }
                        }
                    }, 500);
                } else {
                    closeKeyBoardAndLoseFocus();
                }
                hideFunBottom();
            }
        });
        // Paging trigger. When scrolling stops with the first row visible, loadMore fetches older
        // history. Each load prepends rows older than the current first item, so repeated stops at
        // the top page further back. A layout manager that is not a GridLayoutManager throws on
        // the cast, and that exception is only logged.
        mCvMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        hideFunBottom();
                        GridLayoutManager ms = (GridLayoutManager) mCvMessage
                                .getLayoutManager();
                        int first = ms.findFirstVisibleItemPosition();
                        if (first == 0) {
                            loadMore();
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
    }


    /**
     * Decides the input bar's locked state for group chats. The check is posted with no delay, so
     * it runs on the main thread after onCreate finishes. Kick-out is checked first and takes
     * priority; the mute state is read only for groups the user is still in. Other chat types just
     * close the keyboard and bottom panel.
     */
    private void initMute() {

        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (chatType.intValue() == ChatType.GROUP.getType()) {

                            // 先判断有没有被踢，如果这个群没有退出 则判断有没有被禁言
                            boolean hadKickout = Groups.isKickout(sessionServerId);

                            if (hadKickout) {
                                mute(hadKickout, getString(R.string.str_quited_msg));
                            } else {
                                boolean isMute = Groups.isMute(sessionServerId, AppStatusManager.userId);
                                mute(isMute, getString(R.string.str_chat_mute));
                            }

                        } else {
                            closeKeyBoardAndHideFunBottom();   // 收起键盘 隐藏底部布局
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "run: initMute", e);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Log.e(TAG, "initMute: ", e);
        }
    }

    /**
     * Applies or lifts the input lock. When locked, the screen is forced into text mode, every
     * input control is disabled, and displayMsg is shown centred inside the disabled box.
     */
    private void mute(boolean muteFlag, String displayMsg) {
        if (muteFlag) {
            chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_voice_btn);
            mAudioRecorderButton.setVisibility(View.INVISIBLE);
            contentText.setVisibility(View.VISIBLE);
            chatting_mode_bt.setEnabled(false);
            mAudioRecorderButton.setEnabled(false);
            contentText.setEnabled(false);
            contentText.setGravity(Gravity.CENTER_HORIZONTAL);
            // setText runs the text watcher, which shows the send button for this non-blank
            // message. The next line hides it again, so this order must be kept.
            contentText.setText(displayMsg);
            mBtnSend.setVisibility(View.INVISIBLE);
            mIvAdd.setVisibility(View.VISIBLE);
            mIvAdd.setEnabled(false);
            mIvEmo.setEnabled(false);
            closeKeyBoardAndLoseFocus();
            hideFunBottom();
        } else { // 没有禁言  和 没有离开过群
            // Unlocking restores the default text mode, enables every control and clears the box,
            // which also removes a previously shown lock message.
            chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_voice_btn);
            mAudioRecorderButton.setVisibility(View.INVISIBLE);
            contentText.setVisibility(View.VISIBLE);
            chatting_mode_bt.setEnabled(true);
            mAudioRecorderButton.setEnabled(true);
            contentText.setEnabled(true);
            mBtnSend.setVisibility(View.INVISIBLE);
            mIvAdd.setVisibility(View.VISIBLE);
            mIvAdd.setEnabled(true);
            mIvEmo.setEnabled(true);
            contentText.setText("");
            contentText.setGravity(Gravity.FILL);
            closeKeyBoardAndLoseFocus();
            hideFunBottom();
        }
    }


    LinearLayout llRollTv;
    RollTextView rollTv;
    ImageView ivRollClose;
    private LinearLayout llBottom;

    /**
     * 加载群公告
     */
    private void showAnnouncement() {
        // Only group chats opened with the announcement flag show the banner. The group record is
        // read 100 ms later, and the banner appears only when the group exists and its
        // announcement is non-empty. The outer catch also covers an unset chatType.
        try {
            if (this.showAnnouncement && chatType.intValue() == ChatType.GROUP.getType()) {


                llRollTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Groups groups = Groups.findByGroupId(sessionServerId);
                            if (groups != null && !TextUtils.isEmpty(groups.getAnnouncement())) {
                                rollTv.setText(groups.getAnnouncement());
                                llRollTv.setVisibility(View.VISIBLE);
                            } else {
                                llRollTv.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e(TAG, e.getMessage());
                        }
                    }
                }, 100);
            } else {
                llRollTv.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            Log.e(TAG, "initMute: ", e);
        }
    }


    //***********************艾特人功能逻辑**************************
    AitManager aitManager;

    /**
     * Copies the selected mention targets into the message as a set of ids. Duplicates collapse in
     * the set. If "-1" is among them, the set becomes only {-1}; for example ["12","-1","30"]
     * gives {-1}, while ["12","30"] gives {12, 30}. Nothing is set when mentions are disabled, the
     * manager is missing or nothing is selected.
     */
    private void appendMessageAit(IMessage message) {
        // 获取艾特成员，作为消息体的扩展字段存储
        if (aitManager == null) {
            return;
        }

        if (AitConfig.aitEnable(chatType)) {
            List<String> selected = aitManager.getAitTeamMember();
            if (selected != null && !selected.isEmpty()) {
                Set<Long> ats = new HashSet<>();
                if (selected.contains(String.valueOf(-1))) {
                    ats.add(-1L);
                } else {
                    for (String use : selected) {
                        ats.add(Long.valueOf(use));
                    }
                }
                message.setAts(ats);
            }
        }
    }

    /**
     * Creates the mention manager only for chat types AitConfig allows. It is both the text
     * watcher fed by the input box and the source of onTextAdd/onTextDelete callbacks.
     * Long-pressing an avatar inserts a mention of that user, so mAdapter must already exist when
     * this runs.
     */
    private void initAitManager() {
        if (AitConfig.aitEnable(chatType)) {
            aitManager = new AitManager(this, AitContactSelectActivity.class, sessionServerId, this.chatType, false);
            addAitTextWatcher(aitManager);
            aitManager.setTextChangeListener(this);
            mAdapter.setAvatarClick(new ChatAdapter.AvatarClick() {
                @Override
                public void onLongClick(String userId, String userName) {
                    try {
                        aitManager.onAvatarLongClickInsertAt(userId, userName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }
    /**
     * Single slot for the mention watcher. It stays null when mentions are disabled, which is why
     * every forwarding call above checks it.
     */
    private TextWatcher aitTextWatcher;

    /**
     * A user-chosen background, loaded from urlForUserAvatar followed by the background value,
     * fills the window and only the bottom bar gets a solid grey. Without one, the chat container
     * itself is painted grey.
     */
    private void setBackground() {
        if (AppStatusManager.background != null) {

            getWindow().setBackgroundDrawable(Drawable.createFromPath(AppStatusManager.urlForUserAvatar + AppStatusManager.background));
            llBottom.setBackgroundColor(getResources().getColor(R.color.gray5));
        } else {
            chatContainer.setBackgroundColor(getResources().getColor(R.color.gray5));
        }
    }

    private void closeKeyBoardAndHideFunBottom() {
        closeKeyBoardAndLoseFocus();
        hideFunBottom();
    }

    /**
     * Replaces any earlier watcher; only one is forwarded to at a time.
     */
    public void addAitTextWatcher(TextWatcher textWatcher) {
        aitTextWatcher = textWatcher;
    }

    /**
     * Dispatches mostly on resultCode, so the first matching branch wins. The mention branch is
     * the only one keyed on requestCode, and it is reached only when no resultCode branch before
     * it matched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 选择图片或视频后返回
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                boolean isOrig = data.getBooleanExtra("isOrigin", false);
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Each picked item is sent as its own message, as a video when its MIME type is a
                // video type and as an image otherwise. isOrig applies to every item of this
                // batch.
                for (ImageItem item : images) {
                    Log.i(TAG, "onActivityResult: " + item.path + "," + item.name);
                    if (PictureMimeType.isVideo(item.mimeType)) {
                        // The video is sent through MessageTask immediately with its attachment
                        // JSON, then compressed and uploaded. The same file path is passed as both
                        // the source and target arguments.
                        SendVideoHelper.SendVideoTask sendVideoTask =
                                new SendVideoHelper.SendVideoTask(this, isOrig, item, new SendVideoHelper.Callback() {
                                    @Override
                                    public void sendImage(final File file, boolean isOrig) {
                                        final VideoAttachment videoAttachment = new VideoAttachment(file);

                                        IMessage message = new IMessage();
                                        message.setMe(1);
                                        message.setmType(ChatMsgType.VIDEO);
                                        message.setContent(videoAttachment.toJson());
                                        message.setFrom(AppStatusManager.userId);
                                        message.setSessionServerId(sessionServerId);
                                        message.setTo(sessionServerId);
                                        message.setcType(chatType);
                                        message.setFromName(AppStatusManager.userName);

                                        message.setCreatedDateTime(System.currentTimeMillis());
                                        MessageTask task = new MessageTask();
                                        task.sendMsg(message);
                                        OssUtils ossUtils = new OssUtils(getApplicationContext());
                                        ossUtils.compressAndUploadVideo(file.getPath(), file.getPath(), file.getName());
                                    }
                                });
                        sendVideoTask.execute();
                    } else {
                        // 执行 发送图片的操作
                        SendImageHelper.SendImageTask sendImageTask
                                = new SendImageHelper.SendImageTask(this, isOrig, item,
                                new SendImageHelper.Callback() {
                                    @Override
                                    public void sendImage(File file, boolean isOrig) {
                                        ImageAttachment attachment = new ImageAttachment(file);
                                        IMessage message = new IMessage();
                                        message.setMe(1);
                                        message.setmType(ChatMsgType.IMAGE);
                                        message.setContent(attachment.toJson());
                                        message.setFrom(AppStatusManager.userId);
                                        message.setSessionServerId(sessionServerId);
                                        message.setTo(sessionServerId);
                                        message.setcType(chatType);
                                        message.setFromName(AppStatusManager.userName);

                                        message.setCreatedDateTime(System.currentTimeMillis());

                                        OssUtils ossUtils = new OssUtils(getApplicationContext());
                                        ossUtils.uploadImg(attachment, message);
                                    }
                                });
                        sendImageTask.execute();
                    }
                }
            }
        } else if (resultCode == GroupChatInfoActivity.RESP_QUIT_TEAM) {

            // finish() only schedules the close, so the lines after it still run. They tell the
            // session list that this group was quit, using a session flagged for refresh after
            // delete and quit.
            try {
                this.finish();
                IMSession session = IMSession.init(sessionServerId, ChatType.GROUP.getType());
                session.setRefreshDeleteAndQuit(true);
                List<IMSession> sessions = new ArrayList<IMSession>();
                sessions.add(session);
                IMSessionObservable.getInstance().notifyDataChange(sessions);
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult: ", e);
            }
        } else if (resultCode == FilePickerActivity.RESULT_FILES) {
            try {
                // Picked files live in the PickerManager singleton, not in the result intent. The
                // list is cleared after every task is queued; each callback keeps its own
                // fileAttachment reference, so clearing the list does not affect queued sends.
                List<FileEntity> files = PickerManager.getInstance().files;
                if (files == null || files.isEmpty()) {
                    return;
                }
                for (FileEntity file : files) {
                    final FileAttachment fileAttachment = new FileAttachment(file);

                    // Each file is prepared by SendFileTask. Its callback sends the message and
                    // then uploads the file to the attachment's remote location.
                    SendFileHelper.SendFileTask sendFileTask = new SendFileHelper.SendFileTask(this, fileAttachment,
                            new SendFileHelper.Callback() {
                                @Override
                                public void sendFile(File file1) {
                                    IMessage message = new IMessage();
                                    message.setMe(1);
                                    message.setmType(ChatMsgType.FILE);
                                    message.setContent(fileAttachment.toJson());
                                    message.setFrom(AppStatusManager.userId);
                                    message.setSessionServerId(sessionServerId);
                                    message.setTo(sessionServerId);
                                    message.setcType(chatType);
                                    message.setFromName(AppStatusManager.userName);

                                    message.setCreatedDateTime(System.currentTimeMillis());
                                    MessageTask task = new MessageTask();
                                    task.sendMsg(message);

                                    OssUtils ossUtils = new OssUtils(getApplicationContext());
                                    ossUtils.uploadFileMsg(file1, fileAttachment.getRemote(), message);
                                }
                            });
                    sendFileTask.execute();
                }

                PickerManager.getInstance().files.clear();
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult:FILE_PICKER ", e);
            }
        } else if (resultCode == ChatCameraActivity.RESULT_VIDEO) {
            Log.i("CJT", "video");
            String path = data.getStringExtra("path");
            System.out.println(path);
            ImageItem imageItem = new ImageItem();
            imageItem.path = path;
            SendVideoHelper.SendVideoTask sendVideoTask =
                    new SendVideoHelper.SendVideoTask(this, false, imageItem, new SendVideoHelper.Callback() {
                        @Override
                        public void sendImage(final File file, boolean isOrig) {
                            final VideoAttachment videoAttachment = new VideoAttachment(file);
                            IMessage message = new IMessage();
                            message.setMe(1);
                            message.setmType(ChatMsgType.VIDEO);
                            message.setContent(videoAttachment.toJson());
                            message.setFrom(AppStatusManager.userId);
                            message.setSessionServerId(sessionServerId);
                            message.setTo(sessionServerId);
                            message.setcType(chatType);
                            message.setFromName(AppStatusManager.userName);

                            message.setCreatedDateTime(System.currentTimeMillis());
                            MessageTask task = new MessageTask();
                            task.sendMsg(message);
                            OssUtils ossUtils = new OssUtils(getApplicationContext());
                            ossUtils.uploadVideo(videoAttachment);
                        }
                    });
            sendVideoTask.execute();

        } else if (resultCode == ChatCameraActivity.RESULT_NO_PERMISSION) {
            Toast.makeText(context, getString(R.string.check_camera_permissions), Toast.LENGTH_SHORT).show();
        } else if (resultCode == ChatCameraActivity.RESULT_PHOTO) {
            // 执行 发送图片的操作
            String path = data.getStringExtra("path");
            ImageItem item = new ImageItem();
            item.path = path;
            SendImageHelper.SendImageTask sendImageTask
                    = new SendImageHelper.SendImageTask(this, false, item,
                    new SendImageHelper.Callback() {
                        @Override
                        public void sendImage(File file, boolean isOrig) {
                            ImageAttachment attachment = new ImageAttachment(file);
                            IMessage message = new IMessage();
                            message.setMe(1);
                            message.setmType(ChatMsgType.IMAGE);
                            message.setContent(attachment.toJson());
                            message.setFrom(AppStatusManager.userId);
                            message.setSessionServerId(sessionServerId);
                            message.setTo(sessionServerId);
                            message.setcType(chatType);
                            message.setFromName(AppStatusManager.userName);

                            message.setCreatedDateTime(System.currentTimeMillis());
                            OssUtils ossUtils = new OssUtils(getApplicationContext());
                            ossUtils.uploadImg(attachment, message);
                        }
                    });
            sendImageTask.execute();
        } else if (requestCode == AitContactSelectActivity.REQ_AIT_CONTACT_SELECT) {
            aitManager.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RPRedPacketActivity.RESULT_CODE_REDPACKET &&
                data != null) {
            int redPacketId = data.getIntExtra("REDPACKET_ID", 0);
            String title = data.getStringExtra("REDPACKET_TITLE");
            RedPackageAttachment attachment = new RedPackageAttachment(title, String.valueOf(redPacketId), BriberyType.NORMAL.getType());
            IMessage message = new IMessage();
            message.setMe(1);
            message.setmType(ChatMsgType.RED_PACKET);
            message.setContent(attachment.toJson());
            message.setFrom(AppStatusManager.userId);
            message.setSessionServerId(sessionServerId);
            message.setTo(sessionServerId);
            message.setcType(chatType);
            message.setFromName(AppStatusManager.userName);

            message.setCreatedDateTime(System.currentTimeMillis());
            MessageTask task = new MessageTask();
            task.sendMsg(message);
        }
    }

    //***********************艾特人功能逻辑END**************************
    private long lastMsgId = -1;

    /**
     * Appends messages pushed for this conversation. Broadcasts for another session or chat type
     * and repeats by id are dropped first. Incoming rows are then marked read in the database, and
     * text that maps to a rain image, or any red packet, starts the rain effect.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int sessionServerId = intent.getIntExtra("sessionServerId", 0);
                int cType = intent.getIntExtra("cType", 0);
                // An unset chatType throws here, and the catch at the bottom logs it, so the
                // broadcast is ignored.
                if (sessionServerId != ChatActivity.this.sessionServerId || cType != chatType.intValue()) {
                    return;
                }
                Long msgId = intent.getLongExtra("msgId", 0);
                if (msgId <= lastMsgId) {
                    return;
                }
                lastMsgId = msgId;

                Long sessionId = intent.getLongExtra("sessionId", 0);
                final Long _fromId = intent.getLongExtra("from", 0);
                int me = intent.getIntExtra("me", 0);
                int mType = intent.getIntExtra("mType", ChatMsgType.TEXT);
                String content = intent.getStringExtra("content");
                // A violation-revert notice is not shown as a row. It marks the message with the
                // notice's sync key as reverted, marks the notice itself read if it was received,
                // and returns.
                if (ChatMsgType.NOTICE == mType) {
                    NoticeAttachment noticeAttachment = NoticeAttachment.parseJson(content);
                    if (noticeAttachment.getType().getType() == NoticeType.ViolationRevert.getType()) {
                        long syncKey = ((ViolationRevertNotice) noticeAttachment).getSyncKey();
                        onMessageRevertTypeChange(syncKey);
                        if (me == 0) {
                            Message msg = new Message();
                            // setToDefault marks the unread column to be written with its default
                            // value, and update applies that only to the stored row with this id.
                            msg.setToDefault("unread");
                            msg.update(msgId);
                        }
                        return;
                    }
                }

                IMessage message = new IMessage();
                message.setMe(me);
                message.setmType(mType);
                message.setContent(content);
                message.setcType(intent.getIntExtra("cType", ChatType.P2P.getType()));
                message.setFrom(_fromId);
                message.setSessionServerId(ChatActivity.this.sessionServerId);
                // Group and service-platform rows take the sender's group nickname from the local
                // member table. One-to-one rows use the name carried in the broadcast.
                if (ChatType.GROUP.getType() == chatType.intValue() || ChatType.SERVICE_PLATFORM.getType() == chatType.intValue()) {
                    String nickName = GroupMember.getNickName(ChatActivity.this.sessionServerId, _fromId);
                    message.setFromName(nickName);
                } else {
                    String fromName = intent.getStringExtra("fromName");
                    message.setFromName(fromName);
                }

                // Received voice messages start unplayed.
                if (message.getmType() == ChatMsgType.AUDIO) {
                    message.setAudioUnread(true);
                }
                message.setMsgId(msgId);
                message.setSessionId(sessionId);
                message.setSyncKey(intent.getLongExtra("syncKey", 0));
                message.setCreatedDateTime(intent.getLongExtra("createdDateTime", 0));
                // The row is inserted at the end, the adapter is told about that one position, and
                // the list scrolls to the bottom.
                mAdapter.addLastItem(message);
                mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                ChatRecyclerViewManager.smoothToBottom(mCvMessage, mAdapter);

                if (me == 0) {
                    Message msg = new Message();
                    msg.setToDefault("unread");
                    msg.update(msgId);
                }

                if (mType == ChatMsgType.TEXT && RainUtils.getRainResId(content) != null) {
                    RainUtils.send(rainView, content);
                } else if (mType == ChatMsgType.RED_PACKET) {
                    RainUtils.send(rainView, "红包");
                }
            } catch (Exception e) {
                Log.e(TAG, "registerReceiver: ", e);
            }
        }
    };

    /**
     * Appends the user's own message once the send path reports it. It applies the same session
     * filter and the shared lastMsgId check as the new-message receiver. The row starts with
     * SENDING status, which the status observer later updates by id. Clearing the input box
     * happens here, not in the send button handler.
     */
    private BroadcastReceiver localSendMsgRes = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                long sessionServerId = intent.getLongExtra("sessionServerId", 0);
                int chatType = intent.getIntExtra("cType", 0);
                if (sessionServerId != ChatActivity.this.sessionServerId || chatType != ChatActivity.this.chatType.intValue()) {
                    return;
                }
                Long msgId = intent.getLongExtra("msgId", 0);
                if (msgId <= ChatActivity.this.lastMsgId) {
                    return;
                }
                ChatActivity.this.lastMsgId = msgId;

                Long sessionId = intent.getLongExtra("sessionId", 0);
                String content = intent.getStringExtra("content");
                int mType = intent.getIntExtra("mType", ChatMsgType.TEXT);
                IMessage message = new IMessage();
                message.setMe(1);
                message.setmType(mType);
                message.setContent(content);
                message.setFrom(AppStatusManager.userId);
                message.setSessionServerId(ChatActivity.this.sessionServerId);
                message.setTo(ChatActivity.this.sessionServerId);
                message.setcType(ChatActivity.this.chatType);
                // In group and service-platform chats the user's own group nickname is shown;
                // otherwise the account user name.
                if (ChatType.GROUP.getType() == ChatActivity.this.chatType.intValue() || ChatType.SERVICE_PLATFORM.getType() == ChatActivity.this.chatType.intValue()) {
                    String nickName = GroupMember.getNickName(ChatActivity.this.sessionServerId, AppStatusManager.userId);
                    message.setFromName(nickName);
                } else {
                    message.setFromName(AppStatusManager.userName);
                }
                message.setMsgId(msgId);
                message.setSessionId(sessionId);
                // The local clock is used as the creation time of this row, not a value from the
                // broadcast.
                message.setCreatedDateTime(System.currentTimeMillis());
                message.setStatus(IMMsgStatus.SENDING.getStatus());
                mAdapter.addLastItem(message);
                mCvMessage.smoothMoveToPosition(mAdapter.getItemCount() > 0 ? mAdapter.getItemCount() - 1 : 0);
                contentText.setText("");

                if (mType == ChatMsgType.RED_PACKET) {
                    RainUtils.send(rainView, "红包");
                }
            } catch (Exception e) {
                Log.e(TAG, "onReceive: sendMsgRes", e);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes every registration made in onCreate: receivers, observers and the proximity
        // listener. It also releases the media player, empties the bitmap cache and clears any
        // pending mention selection.
        super.onDestroy();
        closeKeyBoardAndLoseFocus();
        unregisterBroadcast();
        unRegisterObserver();
        sensorManager.unregisterListener(this);
        MediaManager.release();
        BitmapCache.getInstance().clearCache();
        if (aitManager != null) {
            aitManager.reset();
        }
    }

    /**
     * 初始化底部Fragment
     */
    private void initBottomFunc() {
        //实例化fragment集合
        mFragments = new ArrayList<>();
        Func1Fragment mFunc1Fragment = Func1Fragment.create(sessionServerId, chatType);
        mFragments.add(mFunc1Fragment);
        //实例化adapter
        mBottomFucAdapter = new FuncPagerAdapter(getSupportFragmentManager(), mFragments);
        //设置适配器
        mVpFunc.setAdapter(mBottomFucAdapter);
    }

    /**
     * 初始化ToolBar设置
     */
    private void initToolbar() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvChatBack = (TextView) findViewById(R.id.back_chat_text);
        ivFriendInfo = (ImageView) findViewById(R.id.ivFriendInfo);
        tvBack.setVisibility(View.VISIBLE);
        tvChatBack.setVisibility(View.VISIBLE);

        if (chatType.intValue() == ChatType.P2P.getType()) {
            ivFriendInfo.setVisibility(View.INVISIBLE);
        } else if (chatType.intValue() == ChatType.SERVICE_PLATFORM.getType()) {
            if (ConfigHelper.isCustomerService()) {
                ivFriendInfo.setVisibility(View.VISIBLE);
            } else {
                ivFriendInfo.setVisibility(View.INVISIBLE);
            }
        } else {
            ivFriendInfo.setVisibility(View.VISIBLE);
        }

        sessionName = getIntent().getStringExtra("sessionName");

        // Group titles get the member count appended before shortening. For example, "Team" with
        // 25 members becomes "Team(25)", and that string is then shortened by StrUtil.shortName
        // with a limit of 12.
        if (chatType.intValue() == ChatType.GROUP.getType() && memberCount > 0) {
            sessionName = sessionName + "(" + memberCount + ")";
        }
        tvChatBack.setText(StrUtil.shortName(sessionName, 12));
        // The back button tells the session list to refresh this session's unread count and name
        // before closing. If the last row is an incoming voice message, its played state is also
        // passed along. Service-platform sessions notify a separate observable.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<IMSession> sessions = new ArrayList<IMSession>();
                final IMSession session = IMSession.init(sessionServerId, chatType);
                session.setRefreshUnReadCount(true);
                session.setSessionName(sessionName);
                if (mAdapter != null) {
                    IMessage message = mAdapter.getLastItem();
                    if (message != null) {
                        if (message.getMe() == 0 && message.getmType() == ChatMsgType.AUDIO) {
                            session.setAudioUnread(message.isAudioUnread());
                        }
                    }
                }
                sessions.add(session);
                if (ChatType.SERVICE_PLATFORM.getType() == chatType.intValue()) {
                    IMServicePlatformObservable.getInstance().notifyDataChange(sessions);
                } else {
                    IMSessionObservable.getInstance().notifyDataChange(sessions);
                }
                finish();
            }
        });
        // Opens the matching info screen with request code 100. A quit reported by the group info
        // screen comes back as the RESP_QUIT_TEAM result handled in onActivityResult.
        ivFriendInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到群聊信息
                if (chatType.intValue() == ChatType.SERVICE_PLATFORM.getType()) {
                    Intent intent = new Intent(ChatActivity.this, EliteGroupChatInfoActivity.class);
                    intent.putExtra("sessionServerId", sessionServerId);
                    intent.putExtra("sessionName", sessionName);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(ChatActivity.this, GroupChatInfoActivity.class);
                    intent.putExtra("sessionServerId", sessionServerId);
                    intent.putExtra("sessionName", sessionName);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    /**
     * 加载消息
     */
    private void initData() {
        // Loads the newest ten stored messages. The query is posted to the main looper, so it runs
        // after onCreate returns and after setAdapter has created mAdapter.
        mMessages.clear();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Cursor c = null;
                try {
                    if (chatType.intValue() == ChatType.GROUP.getType()) {
                        Groups groups = Groups.findByGroupId(sessionServerId);
                        // The group's hide-nickname setting decides whether sender names are shown
                        // in this list.
                        if (groups != null) {
                            mAdapter.setShowNickName(!groups.isHideNickName());

                        }
                    }
                    // 查询最后10条聊天记录 然后 反序展示
                    c = DataSupport.findBySQL(
                            "select id, synckey1, sessionid, sessionserverid, chattype, userid, messagetype, content, me, createddatetime,unread,audiounread,status,reverttype from "
                                    + "(select * from message where deleted = 0 and sessionserverid = ? and chattype = ? order by createddatetime desc limit ?"
                                    + ",?) order by createddatetime,id ",
                            String.valueOf(sessionServerId), String.valueOf(chatType),
                            String.valueOf(0), String.valueOf(10));
                    while (c.moveToNext()) {
                        int me = c.getInt(c.getColumnIndex("me"));
                        c.getInt(c.getColumnIndex("unread"));
                        long _sessionId = c.getLong(c.getColumnIndex("sessionid"));
                        long userId = c.getLong(c.getColumnIndex("userid"));
                        Long msgId = c.getLong(c.getColumnIndex("id"));
                        int audioUnread = c.getInt(c.getColumnIndex("audiounread"));
                        int status = c.getInt(c.getColumnIndex("status"));
                        int revertType = c.getInt(c.getColumnIndex("reverttype"));
                        String fromName = "";

                        // Name for a received row: group nickname in group and service chats, then
                        // the contact's remark name, then the contact's name. If all of these are
                        // blank, the name stays empty.
                        if (me == 0) {
                            if (chatType.intValue() == ChatType.GROUP.getType() || chatType.intValue() == ChatType.SERVICE_PLATFORM.getType()) {
                                GroupMember groupMember = GroupMember.getByGroupIdAndUserId(sessionServerId, userId);
                                if (groupMember != null) {
                                    fromName = groupMember.getNickName();
                                }
                            }
                            if (StringUtil.isBlank(fromName)) {
                                Contact contact = Contact.findByUserId(userId);
                                if (contact != null) {
                                    if (!StringUtil.isBlank(contact.getRemarkName())) {
                                        fromName = contact.getRemarkName();
                                    } else if (!StringUtil.isBlank(contact.getName())) {
                                        fromName = contact.getName();
                                    }
                                }
                            }

                        } else { // 自己发的是自己的名称
                            if (chatType.intValue() == ChatType.GROUP.getType() || chatType.intValue() == ChatType.SERVICE_PLATFORM.getType()) {
                                GroupMember groupMember = GroupMember.getByGroupIdAndUserId(sessionServerId, userId);
                                if (groupMember != null) {
                                    fromName = groupMember.getNickName();
                                }
                                if (StringUtil.isBlank(fromName)) {
                                    Contact contact = Contact.findByUserId(userId);
                                    if (contact != null) {
                                        if (!StringUtil.isBlank(contact.getRemarkName())) {
                                            fromName = contact.getRemarkName();
                                        } else if (!StringUtil.isBlank(contact.getName())) {
                                            fromName = contact.getName();
                                        }
                                    } else {
                                        fromName = AppStatusManager.userName;
                                    }
                                }
                            } else {
                                fromName = AppStatusManager.userName;
                            }

                        }

                        IMessage message = new IMessage();
                        message.setMsgId(msgId);
                        message.setcType(c.getInt(c.getColumnIndex("chattype")));
                        message.setmType(c.getInt(c.getColumnIndex("messagetype")));
                        // Own rows use the current account id as sender, whatever user id is
                        // stored on the row.
                        message.setFrom(me == 1 ? AppStatusManager.userId : userId);
                        message.setSessionServerId(sessionServerId);
                        // A failed row resent from history (ChatAdapter ivError) is sent to "to".
                        message.setTo(sessionServerId);
                        message.setFromName(fromName);
                        message.setSyncKey(c.getLong(c.getColumnIndex("synckey1")));
                        message.setContent(c.getString(c.getColumnIndex("content")));
                        message.setCreatedDateTime(c.getLong(c.getColumnIndex("createddatetime")));
                        message.setSessionId(_sessionId);
                        message.setMe(me);
                        message.setAudioUnread(audioUnread == 1);
                        message.setRevertType(revertType);
                        message.setStatus(status);
                        mAdapter.addLastItem(message);
                        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                    }
                    // Scrolls to the last row only when something was loaded.
                    if (mAdapter.getItemCount() > 0) {
                        mCvMessage.smoothMoveToPosition(mAdapter.getItemCount() - 1);
                    }
                    // After loading, every unread row of this session and chat type is marked
                    // read, including rows beyond the ten shown.
                    Message messageDB = new Message();
                    messageDB.setToDefault("unread");
                    messageDB.updateAll("sessionServerId=? and chatType=? and unread=1",
                            String.valueOf(sessionServerId), String.valueOf(chatType));
                } catch (Exception e) {
                    Log.e(TAG, "run: initData", e);
                } finally {
                    // The cursor is closed whether the loop finished or threw.
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
            }
        }, 0);
    }

    /**
     * 设置RecyclerView的Adapter
     */
    public void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new ChatAdapter(this, this, mMessages);
            mCvMessage.setAdapter(mAdapter);
        } else {
            mCvMessage.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载更多的聊天记录
     */
    public void loadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Cursor c = null;
                try {
                    if (mAdapter.getItemCount() > 0) {
                        IMessage lastMessage = mAdapter.getFirstItem();
                        // The inner query picks the ten newest rows older than the cutoff, and the
                        // outer query returns them newest first. With the first shown row at time
                        // 100 and older rows at times 90 to 99, they arrive as 99, 98 … 90.
                        // Prepending each in turn leaves 90 to 99 in ascending order above 100.
                        c = DataSupport.findBySQL(
                                "select id, synckey1, sessionid, sessionserverid, chattype, userid, messagetype, content, me,createddatetime,audiounread,status,reverttype from "
                                        + "(select * from message where deleted = 0 and sessionserverid = ? and chattype = ?"
                                        + " and createddatetime < ? "
                                        + "order by createddatetime desc limit ?,?) order by createddatetime desc,id desc ",
                                String.valueOf(sessionServerId), String.valueOf(chatType),
                                String.valueOf(lastMessage.getCreatedDateTime()),
                                String.valueOf(0), String.valueOf(10));
                        while (c.moveToNext()) {
                            int me = c.getInt(c.getColumnIndex("me"));
                            long _sessionId = c.getLong(c.getColumnIndex("sessionid"));
                            long userId = c.getLong(c.getColumnIndex("userid"));
                            int audioUnread = c.getInt(c.getColumnIndex("audiounread"));
                            int status = c.getInt(c.getColumnIndex("status"));
                            int revertType = c.getInt(c.getColumnIndex("reverttype"));
                            String fromName = "";

                            // Sender names are resolved with the same rules as in initData.
                            if (me == 0) {
                                if (chatType.intValue() == ChatType.GROUP.getType() || chatType.intValue() == ChatType.SERVICE_PLATFORM.getType()) {
                                    GroupMember groupMember = GroupMember.getByGroupIdAndUserId(sessionServerId, userId);
                                    if (groupMember != null) {
                                        fromName = groupMember.getNickName();
                                    }
                                }
                                if (StringUtil.isBlank(fromName)) {
                                    Contact contact = Contact.findByUserId(userId);
                                    if (contact != null) {
                                        if (!StringUtil.isBlank(contact.getRemarkName())) {
                                            fromName = contact.getRemarkName();
                                        } else if (!StringUtil.isBlank(contact.getName())) {
                                            fromName = contact.getName();
                                        }
                                    }
                                }

                            } else { // 自己发的是自己的名称
                                if (chatType.intValue() == ChatType.GROUP.getType() || chatType.intValue() == ChatType.SERVICE_PLATFORM.getType()) {
                                    GroupMember groupMember = GroupMember.getByGroupIdAndUserId(sessionServerId, userId);
                                    if (groupMember != null) {
                                        fromName = groupMember.getNickName();
                                    }
                                    if (StringUtil.isBlank(fromName)) {
                                        Contact contact = Contact.findByUserId(userId);
                                        if (contact != null) {
                                            if (!StringUtil.isBlank(contact.getRemarkName())) {
                                                fromName = contact.getRemarkName();
                                            } else if (!StringUtil.isBlank(contact.getName())) {
                                                fromName = contact.getName();
                                            }
                                        } else {
                                            fromName = AppStatusManager.userName;
                                        }
                                    }
                                } else {
                                    fromName = AppStatusManager.userName;
                                }
                            }
                            IMessage message = new IMessage();
                            message.setMsgId(c.getLong(c.getColumnIndex("id")));
                            message.setcType(c.getInt(c.getColumnIndex("chattype")));
                            message.setmType(c.getInt(c.getColumnIndex("messagetype")));
                            message.setFrom(me == 1 ? AppStatusManager.userId : userId);
                            message.setSessionServerId(sessionServerId);
                            message.setFromName(fromName);
                            message.setSyncKey(c.getLong(c.getColumnIndex("synckey1")));
                            message.setContent(c.getString(c.getColumnIndex("content")));
                            message.setMe(me);
                            message.setAudioUnread(audioUnread == 1);
                            message.setSessionId(_sessionId);
                            message.setStatus(status);
                            message.setRevertType(revertType);
                            message.setCreatedDateTime(c.getLong(c.getColumnIndex("createddatetime")));
                            mAdapter.addFirstItem(message);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "run: loadMore", e);
                } finally {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
            }
        }, 0);
    }


    @Override
    public void onEmojiSelected(String key) {
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath) {
        try {
            // Stickers from the favourites category are sent with an empty category. For example,
            // a categoryName equal to the text form of FAVORITE_CATEGORY_ID becomes "", while any
            // other category name is kept.
            String category = String.valueOf(StickerManager.FAVORITE_CATEGORY_ID).equals(categoryName) ? "" : categoryName;
            StickerAttachment attachment = new StickerAttachment(category, stickerBitmapPath, stickerName);
            IMessage message = new IMessage();
            message.setMe(1);
            message.setmType(ChatMsgType.STICKER);
            message.setContent(attachment.toJson());
            message.setFrom(AppStatusManager.userId);
            message.setSessionServerId(sessionServerId);
            message.setTo(sessionServerId);
            message.setcType(chatType);
            message.setFromName(AppStatusManager.userName);

            message.setCreatedDateTime(System.currentTimeMillis());
            MessageTask task = new MessageTask();
            task.sendMsg(message);
        } catch (Exception e) {
            Log.e(TAG, "onStickerSelected: ", e);
        }
    }

    /**
     * 初始化表情面板
     */
    private void initEmotionPickerView() {
        mEpv.attachEditText(contentText);
        mEpv.setEmotionSelectedListener(this);
        mEpv.setEmotionAddVisiable(true);
        mEpv.setEmotionSettingVisiable(true);
        mEpv.setEmotionExtClickListener(new IEmotionExtClickListener() {
            @Override
            public void onEmotionAddClick(View view) {
                StickerAddActivity.startActivity(ChatActivity.this, ChatActivity.class, sessionServerId,
                        chatType.intValue(), sessionName, false);
            }

            @Override
            public void onEmotionSettingClick(View view) {
                StickerSettingActivity.startActivity(ChatActivity.this, ChatActivity.class, sessionServerId,
                        chatType.intValue(), sessionName, false);
            }
        });
    }

    /**
     * 初始化表情键盘
     */
    private void initEmotionKeyboard() {
        try {
            mEmotionKeyboard = EmotionKeyboard.with(this);
            mEmotionKeyboard.bindToEditText(contentText);
            mEmotionKeyboard.bindToContent(llChatContainer);
            mEmotionKeyboard.setEmotionLayout(mFlBottom);
            mEmotionKeyboard.bindToEmotionButton(mIvEmo, mIvAdd);
            mEmotionKeyboard.setOnEmotionButtonOnClickListener(new EmotionKeyboard.OnEmotionButtonOnClickListener() {
                @Override
                public boolean onEmotionButtonOnClickListener(View view) {
                    if (mAudioRecorderButton.getVisibility() == View.VISIBLE) {
                        hideBtnAudio();
                    }
                    if (mFlBottom.getVisibility() == View.VISIBLE) {
                        // 底部已展开时在表情与功能面板之间切换
                        if (mEpv.getVisibility() == View.VISIBLE && view.getId() == R.id.ivAdd) {
                            mEpv.setVisibility(View.GONE);
                            mLlButtomFunc.setVisibility(View.VISIBLE);
                            return true;
                        }
                        if (mLlButtomFunc.getVisibility() == View.VISIBLE && view.getId() == R.id.ivEmo) {
                            // Shown only when not already on screen, then the function pane is
                            // hidden so only one pane is visible.
                            if (!mEpv.isShown()) {
                                mEpv.setVisibility(View.VISIBLE);
                            }
                            mLlButtomFunc.setVisibility(View.GONE);
                            return true;
                        }
                    } else if (view.getId() == R.id.ivEmo) {
                        mLlButtomFunc.setVisibility(View.GONE);
                        mEpv.setVisibility(View.VISIBLE);
                    } else {
                        mEpv.setVisibility(View.GONE);
                        mLlButtomFunc.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initEmotionKeyboard: ", e);
        }
    }

    /**
     * 隐藏录音按钮 显示输入框
     */
    private void hideBtnAudio() {
        mAudioRecorderButton.setVisibility(View.INVISIBLE);
        contentText.setVisibility(View.VISIBLE);
        mIvEmo.setVisibility(View.VISIBLE);
        chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_voice_btn);
        openKeyBoardAndGetFocus();
    }

    /**
     * 初始化RefreshLayout
     */
    private void initRefreshLayout() {
        BGAMoocStyleRefreshViewHolder viewHolder = new BGAMoocStyleRefreshViewHolder(this, false);
        viewHolder.setOriginalImage(R.mipmap.bga_refresh_moooc);
        viewHolder.setUltimateColor(R.color.imoocstyle);
    }



    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

    }

    /**
     * 隐藏底部
     */
    private void hideFunBottom() {
        if (mFlBottom != null && mFlBottom.getVisibility() == View.VISIBLE) {
            mFlBottom.setVisibility(View.GONE);
        }
    }

    /**
     * 打开键盘并获取焦点
     */
    private void openKeyBoardAndGetFocus() {
        contentText.requestFocus();
        hideFunBottom();
        KeyBoardUtils.openKeybord(contentText, this);
    }

    /**
     * 关闭键盘并失去焦点
     */
    private void closeKeyBoardAndLoseFocus() {
        contentText.clearFocus();
        KeyBoardUtils.closeKeybord(contentText, this);
    }

    // 传感器逻辑

    SensorManager sensorManager;
    AudioManager audioManager;

    /**
     * The first value of a proximity event is the distance. Only an exact 0.0 counts as near and
     * selects the earpiece mode; any other reading selects normal mode.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // 距离传感器的值为0时认为手贴近了传感器，切换听筒播放
        float magnitude = event.values[0];
        if (0.0f == magnitude) {//手贴近传感器，为0.0
            setAudioMode(AudioManager.MODE_IN_COMMUNICATION);//听筒模式
        } else {//离开屏幕
            setAudioMode(AudioManager.MODE_NORMAL);//切换扬声器模式
        }
    }

    /**
     * 设置播放模式
     *
     * @param audioMode 听筒模式为AudioManager.MODE_IN_COMMUNICATION， 扬声器模式为AudioManager.MODE_NORMAL
     */
    public void setAudioMode(int audioMode) {
        String type = AudioPlayType.getAudioPlayType();
        if (!AudioPlayType.MUSIC.getType().equals(type)) {
            return;
        }
        if (audioMode != AudioManager.MODE_NORMAL && audioMode != AudioManager.MODE_IN_COMMUNICATION) {
            return;
        }
        if (audioMode == AudioManager.MODE_NORMAL) {
            audioManager.setSpeakerphoneOn(true);
            MediaManager.setIsEarPiece(true);

        } else if (audioMode == AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.setSpeakerphoneOn(false);
            MediaManager.setIsEarPiece(false);
        }
        audioManager.setMode(audioMode);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    //end 传感器逻辑

    public static void startChat(Context context, final Long sessionServerId, final int cType, String sessionName) {
        // Short entry point. It sets no member count or announcement flag, so those stay 0 and
        // false in initParam.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("sessionServerId", sessionServerId);
        intent.putExtra("chatType", cType);
        intent.putExtra("sessionName", sessionName);
        context.startActivity(intent);
    }

    /**
     * Full entry point for group chats, carrying the member count shown in the title and whether
     * to load the announcement.
     */
    public static void startChat(Context context, final Long sessionServerId, final int cType, String sessionName, int memberCount, boolean showAnnouncement) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("sessionServerId", sessionServerId);
        intent.putExtra("chatType", cType);
        intent.putExtra("sessionName", sessionName);
        intent.putExtra("memberCount", memberCount);
        intent.putExtra("showAnnouncement", showAnnouncement);
        context.startActivity(intent);
    }

    /**
     * The update may arrive on any thread, so the adapter change is posted to the UI thread before
     * every row is redrawn.
     */
    private IMShowNickNameObserver<Boolean> mShowNickNameObserver = new IMShowNickNameObserver<Boolean>() {
        @Override
        public void update(Observable o, Object arg) {
            final boolean showNickName = (boolean) arg;
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setShowNickName(showNickName);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    //***********************红包功能逻辑**************************

    // 红包被领取后刷新对应的item
    private RedPacketPackedObserver<IMessage> mRedPacketPackedObserver = new RedPacketPackedObserver<IMessage>() {
        @Override
        public void update(Observable o, Object arg) {
            IMessage message = (IMessage) arg;
            if (message.getTo() != sessionServerId || message.getcType() != chatType.intValue()) {
                return;
            }
            redPacketPackedChange(message);
        }
    };

    /**
     * Sets the audioUnread flag on the row with this message id and redraws that row. Ids not in
     * the list are ignored.
     */
    private void redPacketPackedChange(final IMessage message) {
        final int index = getItemIndex(message.getMsgId());
        if (index < 0 || index >= mMessages.size()) {
            return;
        }
        mMessages.get(index).setAudioUnread(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(index);
            }
        });
    }

    /**
     * Forwards message status updates, such as a send finishing, to the matching row.
     */
    private IMMsgStatusObserver<IMessage> mMessageObserver = new IMMsgStatusObserver<IMessage>() {
        @Override
        public void update(Observable o, Object arg) {
            IMessage message = (IMessage) arg;
            onMessageStatusChange(message);
        }
    };

    /**
     * Switches the title between the session name, shortened to 12, and a not-connected notice.
     * The Thread object is only used as a Runnable; runOnUiThread calls its run method on the UI
     * thread and no new thread is started.
     */
    private IMConnectedStatusObserver<Boolean> mConnectedStatusObserver = new IMConnectedStatusObserver<Boolean>() {
        @Override
        public void update(Observable o, Object arg) {
            final Boolean status = (Boolean) arg;
            ChatActivity.this.runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (status) {
                            tvChatBack.setText(StrUtil.shortName(sessionName, 12));
                        } else {
                            tvChatBack.setText(R.string.str_chat_unconnected_tips);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "run: ", e);
                    }
                }
            }));

        }
    };


    /**
     * Copies the new status into the row with the same message id and redraws only that position.
     * Messages not shown in this list are ignored.
     */
    private void onMessageStatusChange(IMessage message) {
        final int index = getItemIndex(message.getMsgId());
        if (index >= 0 && index < mMessages.size()) {
            mMessages.get(index).setStatus(message.getStatus());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemChanged(index);
                }
            });

        }
    }

    /**
     * Linear scan that returns the first row whose message id matches, or -1 when none does. The
     * cost grows with the number of loaded rows.
     */
    private int getItemIndex(long uuid) {
        for (int i = 0; i < mMessages.size(); ++i) {
            IMessage item = mMessages.get(i);
            if (item.getMsgId() == uuid) {
                return i;
            }
        }
        return -1;
    }
    // 禁言及踢出群逻辑

    // 禁言群聊广播监听
    private BroadcastReceiver muteBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                long sessionServerId = intent.getLongExtra("sessionServerId", 0);
                int chatType = intent.getIntExtra("cType", 0);
                if (sessionServerId != ChatActivity.this.sessionServerId || chatType != ChatActivity.this.chatType.intValue()) {
                    return;
                }
                boolean mute = intent.getBooleanExtra("mute", false);
                if (ChatActivity.this.chatType.intValue() == ChatType.GROUP.getType()) {
                    mute(mute, getString(R.string.str_chat_mute));
                }
            } catch (Exception e) {
                Log.e(TAG, "onReceive: muteBroadcastReceiver", e);
            }
        }
    };

    // 踢出群聊广播监听
    private BroadcastReceiver kickoutBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                long sessionServerId = intent.getLongExtra("sessionServerId", 0);
                int chatType = intent.getIntExtra("cType", 0);
                if (sessionServerId != ChatActivity.this.sessionServerId || chatType != ChatActivity.this.chatType.intValue()) {
                    return;
                }
                boolean kickout = intent.getBooleanExtra("kickout", false);
                if (ChatActivity.this.chatType.intValue() == ChatType.GROUP.getType()) {
                    mute(kickout, getString(R.string.str_quited_msg));
                }
            } catch (Exception e) {
                Log.e(TAG, "onReceive: kickoutBroadcastReceiver", e);
            }
        }
    };

    /**
     * Inserts mention text produced by AitManager at the given offset in the input box.
     */
    @Override
    public void onTextAdd(String content, int start, int length) {
        contentText.getEditableText().insert(start, content);
    }

    /**
     * Removes from start up to start + length - 1 exclusive. For example, start 3 and length 4
     * replace the characters at indices 3 to 5 with nothing.
     */
    @Override
    public void onTextDelete(int start, int length) {
        contentText.getEditableText().replace(start, start + length - 1, "");
    }

    /**
     * The database lookup by sync key runs on the pool thread; the list change and redraw are
     * posted to the UI thread. The stored row's id is matched against each row's message id.
     */
    private void onMessageRevertTypeChange(final long syncKey) {
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Message msg = Message.findBySyncKey(syncKey);
                    if (msg != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final int index = getItemIndex(msg.getId());
                                if (index < 0 || index >= mMessages.size()) {
                                    return;
                                }
                                mMessages.get(index).setRevertType(IMMsgRevertType.VIOLATION.getType());
                                mAdapter.notifyItemChanged(index);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onMessageRevertTypeChange run: ", e);
                }
            }
        });
    }

    /**
     * Asks for the recording and external-storage permissions together. The callback reports
     * success or failure for the pair.
     */
    private void requestPermissions(final PermissionCallBack callBack) {
        String[] manifestPermissions = new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsManager.getInstance().requestPermissions(manifestPermissions, ChatActivity.this, callBack);
    }

    /**
     * Passes the system's permission results on to PermissionsManager, which decides whether the
     * pending callback succeeds or fails.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
