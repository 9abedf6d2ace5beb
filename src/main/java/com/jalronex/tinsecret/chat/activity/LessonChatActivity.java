/*
 * Runs a lesson chat room screen. On creation it loads the ten newest stored messages for the
 * session from the local LitePal database into mMessages, the list shared with ChatAdapter. It
 * then keeps that list current from two local broadcasts ("newMsg" and "sendMsgRes") and three
 * observables that change status by message id. Managers post ordinary TEXT messages and get the
 * end-lesson and sticker controls. Other users post rate-limited DANMAKU messages, which show as
 * scrolling text over the list instead of list items. Outgoing media goes through helper tasks,
 * MessageTask and OssUtils, and the lesson socket is connected on a background thread at start and
 * dropped on exit.
 */
package com.jalronex.tinsecret.chat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.jalronex.tinsecret.chat.ChatRecyclerViewManager;
import com.jalronex.tinsecret.chat.adapter.ChatAdapter;
import com.jalronex.tinsecret.chat.adapter.FuncPagerAdapter;
import com.jalronex.tinsecret.chat.audio.AudioRecorderButton;
import com.jalronex.tinsecret.chat.audio.MediaManager;
import com.jalronex.tinsecret.chat.emoji.EmotionKeyboard;
import com.jalronex.tinsecret.chat.emoji.EmotionLayout;
import com.jalronex.tinsecret.chat.emoji.IEmotionExtClickListener;
import com.jalronex.tinsecret.chat.emoji.IEmotionSelectedListener;
import com.jalronex.tinsecret.chat.emoji.MoonUtils;
import com.jalronex.tinsecret.chat.filePicker.PickerManager;
import com.jalronex.tinsecret.chat.filePicker.model.FileEntity;
import com.jalronex.tinsecret.chat.fragment.Func1Fragment;
import com.jalronex.tinsecret.chat.imagePicker.ImagePicker;
import com.jalronex.tinsecret.chat.imagePicker.bean.ImageItem;
import com.jalronex.tinsecret.chat.imagePicker.config.PictureMimeType;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.Config;
import com.jalronex.tinsecret.chat.sdk.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.sdk.client.lesson.LessonSocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.BriberyType;
import com.jalronex.tinsecret.chat.sdk.msg.IMMsgStatus;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.FileAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.RedPackageAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.StickerAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.VideoAttachment;
import com.jalronex.tinsecret.chat.sdk.observable.IMConnectedStatusObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMConnectedStatusObserver;
import com.jalronex.tinsecret.chat.sdk.observable.IMMsgStatusObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMMsgStatusObserver;
import com.jalronex.tinsecret.chat.sdk.observable.RedPacketPackedObservable;
import com.jalronex.tinsecret.chat.sdk.observable.RedPacketPackedObserver;
import com.jalronex.tinsecret.chat.sdk.sensitive.SensitiveUtils;
import com.jalronex.tinsecret.chat.sdk.service.MessageTask;
import com.jalronex.tinsecret.chat.sdk.utils.BitmapCache;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.DanmakuUtils;
import com.jalronex.tinsecret.chat.utils.KeyBoardUtils;
import com.jalronex.tinsecret.chat.utils.OssUtils;
import com.jalronex.tinsecret.chat.utils.help.SendFileHelper;
import com.jalronex.tinsecret.chat.utils.help.SendImageHelper;
import com.jalronex.tinsecret.chat.utils.help.SendVideoHelper;
import com.jalronex.tinsecret.customView.RollTextView;
import com.jalronex.tinsecret.rainEmoji.RainUtils;
import com.jalronex.tinsecret.rainEmoji.RainView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Acts as its own proximity-sensor listener to switch between earpiece and speaker, its own
 * emotion listener so a picked sticker is sent at once, and the BGARefreshLayout delegate, whose
 * two callbacks do nothing here.
 */
public class LessonChatActivity  extends ChatBaseActivity implements SensorEventListener, IEmotionSelectedListener , BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Tag passed to every Log call in this class, so log output can be filtered by it.
     */
    public static final String TAG = "LessonChatActivity";

    public static final int IMAGE_PICKER = 100;
    /**
     * Compared against resultCode, not requestCode, in onActivityResult. The files themselves are
     * read from PickerManager's shared list, not from the result Intent.
     */
    public static final int FILE_PICKER = 888;
    public static final int REDPACKET_PICKER = 11888;

    //外层布局
    LinearLayout llRoot;
    //RecyclerView
    LQRRecyclerView mCvMessage;

    /**
     * Its background alpha is set to 1 out of 255 in initView, so the container is almost fully
     * see-through.
     */
    LinearLayout chatContainer;
    LinearLayout llChatContainer;

    ImageView ivDammuClose;
    ImageView ivDammuOpen;
    //Header
    TextView tvBack;
    TextView tvChatBack;
    //输入框
    EditText contentText;

    //Refresh
    BGARefreshLayout mRefreshLayout;
    //发送按钮
    Button mBtnSend;
    //音频按钮
    ImageView chatting_mode_bt;
    //音频录制
    AudioRecorderButton mAudioRecorderButton;
    //表情按钮
    ImageView mIvEmo;
    //添加按钮
    ImageView mIvAdd;

    //表情
    EmotionKeyboard mEmotionKeyboard;
    /**
     * Holds both the emoji panel (mEpv) and the function pager (mLlButtomFunc). Its visibility
     * alone decides whether any bottom panel is open, and hideFunBottom closes both by hiding it.
     */
    FrameLayout mFlBottom;

    Context context;
    SensorManager sensorManager;
    //adapter
    ChatAdapter mAdapter;
    /**
     * Passed to ChatAdapter's constructor. getItemIndex searches this list and the matching
     * notifyItemChanged uses the same index, so adapter positions are expected to line up with it.
     */
    List<IMessage> mMessages = new ArrayList<>();
    //音量控制器
    AudioManager audioManager;
    //sessionId
    private long sessionServerId;
    /**
     * Read from the intent with 0 as default. It filters the database queries and incoming
     * broadcasts, is stamped on every outgoing message, and manage() runs only when it equals the
     * LESSON type.
     */
    private Integer chatType;
    /**
     * Decides whether Send posts TEXT (manager) or rate-limited DANMAKU (others). It also decides
     * whether the end-lesson button and sticker tab are shown, and whether voice and add controls
     * stay enabled.
     */
    private boolean isManager = false;
    private String sessionName = "";
    //表情
    EmotionLayout mEpv;
    /**
     * Bound to the same view id as mFlBottom, so both fields point at one frame.
     */
    FrameLayout frameLayout;
    //底部功能框
    LinearLayout mLlButtomFunc;
    ViewPager mVpFunc;
    private FuncPagerAdapter mBottomFucAdapter;
    private List<Fragment> mFragments;

    /**
     * Full-screen effect layer whose own background is made fully transparent in initView. It is
     * started when a sent or received text has a resource in RainUtils.
     */
    RainView rainView;

    LinearLayout llRollTv;
    RollTextView rollTv;
    ImageView ivRollClose;

    //关闭课堂
    ImageView ivEnd;

    //公告
    private String announcement = "";

    /**
     * Built once in initDanmaku. The view is released and set to null in onDestroy and
     * onBackPressed, which is why its callers check for null first.
     */
    private DanmakuContext danmakuContext;
    private DanmakuView mDanmakuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is visible, so the lesson screen does
        // not dim during class.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_chat_lesson);
        initParam();
        initView();
        initRollText();
        initDanmaku();
        initListener();
        registerBroadcast();
        registerObserver();
        initRefreshLayout();
        // Creates the adapter over mMessages before initData, whose posted loader appends rows
        // through mAdapter.
        setAdapter();
        //距离传感器，切换听筒/扬声器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The proximity sensor drives onSensorChanged, which routes audio output. This listener is
        // removed again in onDestroy.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);

        initToolbar();
        // initData and initManager both post their work with a zero delay on a Handler made on the
        // main thread. Both therefore run after onCreate returns, in the order posted: history
        // first, then manage().
        initData();

        initEmotionPickerView();
        initEmotionKeyboard();
        initBottomFunc();
        // Resizes the layout when the soft keyboard opens, which lets the global layout listener
        // measure the keyboard height. onDestroy sets the mode back to ADJUST_PAN.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initManager();
        // Must follow initParam, because the socket thread publishes sessionServerId as the room
        // id.
        connectedSocket();
    }

    /**
     * Missing extras fall back to 0, 0 and false. The announcement may be null, which initRollText
     * treats the same as empty.
     */
    private void initParam() {
        context = this;
        sessionServerId = getIntent().getLongExtra("sessionServerId", 0);
        chatType = getIntent().getIntExtra("chatType", 0);
        isManager = getIntent().getBooleanExtra("isManager", false);
        announcement = getIntent().getStringExtra("announcement");
    }


    private void initView() {
        llRoot = (LinearLayout) findViewById(R.id.llRoot);
        mCvMessage = (LQRRecyclerView) findViewById(R.id.cvMessage);
        chatContainer = (LinearLayout) findViewById(R.id.chat_container);
        // Drawable alpha runs from 0 to 255, so 1 makes the chat container background nearly
        // invisible while keeping the drawable in place.
        chatContainer.getBackground().setAlpha(1);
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
        frameLayout = (FrameLayout) findViewById(R.id.flBottom);
        mEpv = (EmotionLayout) findViewById(R.id.elEmotion);
        rainView = (RainView) findViewById(R.id.rainView);
        // Alpha 0 hides the rain layer's background completely, so only the falling images drawn
        // on it are seen over the chat.
        rainView.getBackground().setAlpha(0);
    }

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
        // The banner is shown only when the intent carried a non-empty announcement. The close
        // button hides it for the rest of this screen's life.
        if (!TextUtils.isEmpty(announcement)) {
            rollTv.setText(announcement);
            llRollTv.setVisibility(View.VISIBLE);
        } else {
            llRollTv.setVisibility(View.GONE);
        }
    }

    private void initDanmaku() {
        // Key used in both per-type maps below. It is a plain Integer holding 1, and the second
        // overlap entry uses 1 + 4 = 5.
        Integer DANMU_TYPE = 1;
        mDanmakuView = (DanmakuView) findViewById(R.id.sv_danmaku);
        mDanmakuView.enableDanmakuDrawingCache(true);
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            // The parser yields an empty set, so prepare finishes at once and drawing starts with
            // nothing queued. Everything shown later comes from createDanmaku.
            @Override
            public void prepared() {
                mDanmakuView.start();
            }
        });
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer> ();
        // At most 5 rows are used for entries of type 1. Overlap prevention is turned on for types
        // 1 and 5.
        maxLinesPair.put(DANMU_TYPE, 5);
        HashMap<Integer, Boolean> overlappingPair = new HashMap<Integer, Boolean> ();
        overlappingPair.put(DANMU_TYPE, true);
        overlappingPair.put(DANMU_TYPE + 4, true);
        danmakuContext = DanmakuContext.create();
        // The 40 margin set here holds until onConfigurationChanged sets 20 for portrait or 40 for
        // landscape. All entries use the spanned cache stuffer, so emoticon spans in the text can
        // be drawn.
        danmakuContext.setMaximumLines(maxLinesPair)
                .setScrollSpeedFactor(3.2f)
                .preventOverlapping(overlappingPair)
                .setDanmakuMargin(40)
                .setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter);
        mDanmakuView.prepare(danmakuParser, danmakuContext);
    }

    /**
     * Supplies an empty Danmakus collection, so no stored danmaku are ever loaded. The overlay
     * shows only what addDanmaku injects at runtime.
     */
    private BaseDanmakuParser danmakuParser = new BaseDanmakuParser() {

        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };

    /**
     * Both hooks are empty, so drawing and release of each entry's cache follow only the library's
     * default behaviour.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {

        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }
    };

    /**
     * Text from others is shown only while ivDammuOpen is visible, meaning the overlay is switched
     * on. The sender's own text (self) is always shown, and showing it stamps lastAddDanmakuTime.
     * Own text arrives here only through the sendMsgRes receiver, so the 5-second window in
     * isRestrict starts when that echo arrives, not at the click. Any failure, such as a null
     * icon, is only logged.
     */
    private void addDanmaku(String text, boolean self) {
        try {
            if (ivDammuOpen.getVisibility() == View.VISIBLE || self) {
                // MoonUtils turns the raw text into a CharSequence with emoticon spans at a 0.6
                // scale before it reaches the danmaku factory.
                CharSequence spannableString = MoonUtils.replaceEmoticons(
                        this,
                        text,
                        0.6f,
                        0);
                createDanmaku(spannableString, self);
                if (self) {
                    lastAddDanmakuTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "addDanmaku: ", e);
        }
    }

    private void createDanmaku(CharSequence spannable, boolean self) {
        // The factory is asked for a right-to-left scrolling entry. If it returns null, or the
        // view was already released, the text is dropped without any message.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }


        danmaku.text = spannable;
        danmaku.padding = 5;
        if (self) {
            // Size scales with screen density less 0.6. On a density-3.0 screen, own text gets 20
            // × (3.0 − 0.6) = 48. Other text gets a random base from DanmakuUtils times the same
            // factor.
            danmaku.textSize = 20 * (danmakuParser.getDisplayer().getDensity() - 0.6f);
            // Own entries are timed 1200 ms after the current danmaku clock. Others get a random
            // offset from DanmakuUtils.getRandomSpeed, which spreads their start times apart.
            danmaku.setTime(mDanmakuView.getCurrentTime() + 1200);
            danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
            danmaku.textColor = 0xF52323;
        } else {
            danmaku.textSize = DanmakuUtils.getRandomTextSize() * (danmakuParser.getDisplayer().getDensity() - 0.6f);
            danmaku.setTime(mDanmakuView.getCurrentTime() + DanmakuUtils.getRandomSpeed());
            danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
            danmaku.textColor = DanmakuUtils.getRandomColors();
        }

        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Static, so it is shared by every instance in the process. Leaving and reopening a lesson
     * does not reset the send limit.
     */
    private static long lastAddDanmakuTime = 0;

    /**
     * True while fewer than 5000 ms have passed since the sender's last own danmaku. With the last
     * one at t=10,000 ms, a send at 13,000 gives 3,000 and is blocked, while a send at 15,500
     * gives 5,500 and goes through. Before any send the stamp is 0, so the first send always
     * passes.
     */
    private boolean isRestrict() {
        if ((System.currentTimeMillis() - lastAddDanmakuTime) < 5000) {
            return true;
        }
        return false;
    }

    private void initListener() {

        llRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The visible frame's bottom is compared with the root view's height to infer the
                // keyboard. With a root of 1920 px and a visible bottom of 1100, the gap is 820,
                // which is over 100, so the list jumps to its last item. Gaps of 100 px or less
                // are not treated as a keyboard.
                Rect r = new Rect();
                llRoot.getWindowVisibleDisplayFrame(r);
                int screenHeight = llRoot.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMessages.size() > 0) {
                                mCvMessage.moveToPosition(mMessages.size() - 1);
                            }
                        }
                    });
                }
            }
        });
        //触摸CV，隐藏底部表情/添加栏
        mCvMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is consumed only while the input has focus: the first tap on the list
                // closes the keyboard and bottom panel instead of reaching the items. Otherwise
                // the list handles it normally.
                if (contentText.hasFocus()) {
                    closeKeyBoardAndLoseFocus();
                    hideFunBottom();
                    return true;
                }
                return false;
            }
        });
        //录音
        chatting_mode_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice mode is entered only from INVISIBLE, as also set by hideBtnAudio. Any other
                // visibility takes the branch that returns to text mode.
                if (View.INVISIBLE == mAudioRecorderButton.getVisibility()) {
                    //判断是否有录音权限
                    if (!com.jalronex.tinsecret.chat.audio.AudioManager.isHasPermission()) {
                        // Without record permission the user only sees an explanatory dialog. The
                        // return skips every mode change below, so the screen stays in text mode.
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AudioDialog);
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                            builder.setTitle(R.string.str_permission_tips)
                                    .setMessage(R.string.str_chat_audio_permission)
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    //允许录音
                    mAudioRecorderButton.setVisibility(View.VISIBLE);
                    chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_msg_btn);
                    contentText.setVisibility(View.GONE);
                    //关闭软键盘
                    closeKeyBoardAndLoseFocus();
                } else {
                    chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_voice_btn);
                    mAudioRecorderButton.setVisibility(View.INVISIBLE);
                    contentText.setVisibility(View.VISIBLE);
                    openKeyBoardAndGetFocus();
                }
                // Shared by both directions: the bottom panel closes, Send is swapped for the add
                // button and the input is emptied, so no draft carries over between modes.
                hideFunBottom();
                mBtnSend.setVisibility(View.INVISIBLE);
                mIvAdd.setVisibility(View.VISIBLE);
                contentText.setText("");
            }
        });
        //添加录音监听
        mAudioRecorderButton.setBeforeTouchListener(new AudioRecorderButton.BeforeTouchListener() {
            @Override
            public void beforeTouch() {
                // Stops any voice playback and its animation before a new recording starts, so
                // playback and recording never overlap.
                if (mAdapter != null) {
                    mAdapter.stopAnim();
                    MediaManager.stop();
                }
            }
        });
        mAudioRecorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String filePath) {
                // Builds an outgoing AUDIO message whose content Config.getMsgContent derives from
                // the file path and duration. The message is handed to OssUtils.upload together
                // with the file, with no MessageTask call here.
                IMessage message = new IMessage();
                message.setMe(1);
                message.setmType(ChatMsgType.AUDIO);
                message.setContent(Config.getMsgContent(filePath, seconds));
                message.setTo(sessionServerId);
                message.setcType(chatType);
                message.setFromName(AppStatusManager.userName);
                message.setCreatedDateTime(System.currentTimeMillis());
                new OssUtils(getApplicationContext()).upload(filePath, message);
            }
        });
        contentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit counts bytes from getBytes(), which is UTF-8 on Android, not
                // characters. 500 ASCII letters are 500 bytes and allowed, but 200 CJK characters
                // are 600 bytes, so Send is hidden and a toast is shown. Blank text also hides
                // Send and shows the add button.
                if (StringUtil.isBlank(contentText.getText().toString())) {
                    mBtnSend.setVisibility(View.INVISIBLE);
                    mIvAdd.setVisibility(View.VISIBLE);
                } else if (contentText.getText().toString().getBytes().length > 500) {
                    mBtnSend.setVisibility(View.INVISIBLE);
                    mIvAdd.setVisibility(View.VISIBLE);
                    UIUtils.showToast(context, getString(R.string.str_chat_text_size_max));
                } else {
                    mIvAdd.setVisibility(View.INVISIBLE);
                    mBtnSend.setVisibility(View.VISIBLE);
                }
            }
        });
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input does nothing. Non-blank input is checked for sensitive words first
                // and sent only when none are found.
                final String content = contentText.getText().toString();
                if (!StringUtil.isBlank(content)) {
                    try {
                        Map<String, String> map = SensitiveUtils.getInstance().checkSensitive(content);
                        // "contains" is parsed as a string boolean. On a hit, the words in "words"
                        // are marked inside the input through MoonUtils and nothing is sent, so
                        // the user can edit the text.
                        if (Boolean.valueOf(map.get("contains"))) {
                            MoonUtils.makeSpannableStringSensitiveTags(getApplicationContext(), contentText, map.get("words"), 0);
                        } else {
                            IMessage message = new IMessage();
                            message.setMe(1);
                            if (isManager) {
                                message.setmType(ChatMsgType.TEXT);
                            } else {
                                // Only non-managers are rate-limited. A blocked send shows a toast
                                // and keeps the text in the input.
                                if (isRestrict()) {
                                    UIUtils.showToast(context, getString(R.string.str_limit_danmaku));
                                    return;
                                }
                                message.setmType(ChatMsgType.DANMAKU);
                            }
                            message.setContent(content);
                            message.setTo(sessionServerId);
                            message.setcType(chatType);
                            message.setFromName(AppStatusManager.userName);
                            // The input is not cleared here. The sendMsgRes receiver clears it
                            // once MessageTask reports back, and for danmaku that same receiver
                            // also shows the text and starts the 5-second limit.
                            new MessageTask().sendMsg(message);
                            // The rain lookup is repeated inside the Runnable, and the effect
                            // starts 200 ms after the send.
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
                // Losing focus closes the keyboard. Gaining focus scrolls smoothly to the last
                // message after 500 ms, while the keyboard resize takes place. Either way the
                // bottom panel is closed.
                if (!hasFocus) {
                    closeKeyBoardAndLoseFocus();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mMessages.size() > 0) {
                                mCvMessage.smoothMoveToPosition(mMessages.size() - 1);
                            }
                        }
                    }, 500);
                }
                hideFunBottom();
            }
        });
        mCvMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // Work is done only once scrolling stops: the bottom panel closes, and if the
                    // first visible row is position 0 the next page of older history is loaded.
                    // The cast assumes a GridLayoutManager, and any failure is logged.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //收起底部功能
                        hideFunBottom();
                        //滑动完成，判断位置
                        GridLayoutManager layoutManager = (GridLayoutManager) mCvMessage.getLayoutManager();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        if (firstVisibleItemPosition == 0) {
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
        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the bottom frame. Both branches close the keyboard, so the frame and the
                // keyboard are never left open together by this button.
                if (mFlBottom.getVisibility() == View.VISIBLE ) {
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

    /**
     * Posting with no delay defers manage() until after onCreate and after initData's
     * already-posted loader. It applies only to LESSON-type chats.
     */
    private void initManager() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (chatType == ChatType.LESSON.getType()) {
                            manage(isManager);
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
     * Both branches reset the bar to text mode with an empty input and closed panels. For a
     * non-manager the voice toggle, recorder and add button are disabled, so only typed text and
     * the emoji button remain. A manager gets all three enabled.
     */
    private void manage(boolean manage) {
        if (!manage) {
            chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_voice_btn);
            mAudioRecorderButton.setVisibility(View.INVISIBLE);
            contentText.setVisibility(View.VISIBLE);
            chatting_mode_bt.setEnabled(false);
            mAudioRecorderButton.setEnabled(false);
            contentText.setEnabled(true);
            mBtnSend.setVisibility(View.INVISIBLE);
            mIvAdd.setVisibility(View.VISIBLE);
            mIvAdd.setEnabled(false);
            contentText.setText("");
            closeKeyBoardAndLoseFocus();
            hideFunBottom();
        } else {
            chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_voice_btn);
            mAudioRecorderButton.setVisibility(View.INVISIBLE);
            contentText.setVisibility(View.VISIBLE);
            chatting_mode_bt.setEnabled(true);
            mAudioRecorderButton.setEnabled(true);
            contentText.setEnabled(true);
            mBtnSend.setVisibility(View.INVISIBLE);
            mIvAdd.setVisibility(View.VISIBLE);
            mIvAdd.setEnabled(true);
            contentText.setText("");
            closeKeyBoardAndLoseFocus();
            hideFunBottom();
        }
    }

    private void connectedSocket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // On this thread the room id is written to the shared static field before
                    // connect() is invoked, so connect sees this session's id.
                    AppStatusManager.CHAT_LESSON_SERVER_ROOMID = String.valueOf(sessionServerId);
                    LessonSocketClientManager.getInstance().connect();
                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                }
            }
        }).start();
    }

    /**
     * Branches on resultCode rather than requestCode, so each picker or camera screen must return
     * its own distinct result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                boolean isOriginal;
                isOriginal = data.getBooleanExtra("isOrigin", false);
                // Picked items arrive as a serialized list. The "isOrigin" flag is passed to each
                // helper task and decides whether the original file is sent.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (final ImageItem item : images) {
                    // Each item is routed by MIME type, so one pick can yield several video and
                    // image sends, each run as its own async task.
                    if (PictureMimeType.isVideo(item.mimeType)) {
                        new SendVideoHelper.SendVideoTask(this, isOriginal, item, new SendVideoHelper.Callback() {
                            @Override
                            public void sendImage(File file, boolean isOrig) {
                                VideoAttachment attachment = new VideoAttachment(file);

                                IMessage message = new IMessage();
                                message.setMe(1);
                                message.setmType(ChatMsgType.VIDEO);
                                message.setContent(attachment.toJson());
                                message.setFrom(AppStatusManager.userId);
                                message.setSessionServerId(sessionServerId);
                                message.setTo(sessionServerId);
                                message.setcType(chatType);
                                message.setFromName(AppStatusManager.userName);
                                message.setCreatedDateTime(System.currentTimeMillis());
                                // For videos the message is sent through MessageTask first, and
                                // then the file is compressed and uploaded with the same path as
                                // both input and output.
                                new MessageTask().sendMsg(message);
                                new OssUtils(getApplicationContext()).compressAndUploadVideo(file.getPath(), file.getPath(), file.getName());
                            }
                        }).execute();

                    } else {
                        new SendImageHelper.SendImageTask(this, isOriginal, item, new SendImageHelper.Callback() {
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
                                // For images the message goes only to OssUtils.uploadImg, which
                                // receives it alongside the attachment. MessageTask is not called
                                // in this branch.
                                new OssUtils(getApplicationContext()).uploadImg(attachment, message);
                            }
                        }).execute();
                    }
                }
            }
        } else if (resultCode == FILE_PICKER) {//发送文件

            try {
                // Selected files come from PickerManager's singleton list. Each FileAttachment is
                // created in the loop before the list is cleared, so the tasks still hold their
                // own attachment after the clear.
                List<FileEntity> files = PickerManager.getInstance().files;

                if (files != null && !files.isEmpty()) {
                    for (FileEntity item : files) {
                        final FileAttachment fileAttachment = new FileAttachment(item);
                        new SendFileHelper.SendFileTask(this, fileAttachment, new SendFileHelper.Callback() {
                            @Override
                            public void sendFile(File file) {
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
                                new MessageTask().sendMsg(message);
                                new OssUtils(getApplicationContext()).uploadFileMsg(file, fileAttachment.getRemote(), message);
                            }
                        }).execute();

                    }
                    // Clears the shared list so the same files are not sent again by a later
                    // FILE_PICKER result.
                    PickerManager.getInstance().files.clear();
                }
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult:FILE_PICKER ", e);
            }

        } else if (resultCode == ChatCameraActivity.RESULT_VIDEO) {
            Log.i("CJT", "video");
            // The camera screen returns its output file path in the "path" extra. That path is
            // wrapped in an ImageItem so the same helper tasks used for picked media can handle
            // it.
            String videoPath = data.getStringExtra("path");
            System.out.println(videoPath);
            ImageItem item = new ImageItem();
            item.path = videoPath;
            new SendVideoHelper.SendVideoTask(this, false, item, new SendVideoHelper.Callback() {
                @Override
                public void sendImage(File file, boolean isOrig) {
                    VideoAttachment attachment = new VideoAttachment(file);

                    IMessage message = new IMessage();
                    message.setMe(1);
                    message.setmType(ChatMsgType.VIDEO);
                    message.setContent(attachment.toJson());
                    message.setFrom(AppStatusManager.userId);
                    message.setSessionServerId(sessionServerId);
                    message.setTo(sessionServerId);
                    message.setcType(chatType);
                    message.setFromName(AppStatusManager.userName);
                    message.setCreatedDateTime(System.currentTimeMillis());
                    new MessageTask().sendMsg(message);
                    // Unlike picked videos, a recorded video's upload gets only the attachment,
                    // not the message or a compression step.
                    new OssUtils(getApplicationContext()).uploadVideo(attachment);
                }
            }).execute();
        } else if (resultCode == ChatCameraActivity.RESULT_NO_PERMISSION) {
            Toast.makeText(context, getString(R.string.check_camera_permissions), Toast.LENGTH_SHORT).show();
        } else if (resultCode == ChatCameraActivity.RESULT_PHOTO) {
            String imagePath = data.getStringExtra("path");
            ImageItem item = new ImageItem();
            item.path = imagePath;
            new SendImageHelper.SendImageTask(this, false, item, new SendImageHelper.Callback() {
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
                    new OssUtils(getApplicationContext()).uploadImg(attachment, message);
                }
            }).execute();
        } else if (resultCode == RPRedPacketActivity.RESULT_CODE_REDPACKET) {
            if (data != null) {
                // The packet id is read as an int with 0 as default and stored as a string in a
                // NORMAL-type attachment. The message is sent at once, with no upload.
                int parentId = data.getIntExtra("REDPACKET_ID", 0);
                String title = data.getStringExtra("REDPACKET_TITLE");
                RedPackageAttachment attachment = new RedPackageAttachment(title, String.valueOf(parentId), BriberyType.NORMAL.getType());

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
                new MessageTask().sendMsg(message);
            }

        }
    }

    /**
     * The adapter is created only once. Later calls reattach it and refresh every row from
     * mMessages.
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

    //加载更多
    public void LoadMore() {
        // Loads up to 10 messages older than the current first item. Rows come newest first and
        // each is prepended. If the first item has id 50, rows 49, 48 … 40 are added in turn to
        // the top, ending with 40 above 41, so the list stays in ascending order. With an empty
        // adapter nothing is queried.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Cursor remoteCursor = null;
                try {
                    if (mAdapter.getItemCount() > 0) {
                        IMessage item = mAdapter.getFirstItem();
                        // The inner query keeps only non-deleted rows of this session and type,
                        // with both a smaller id and an earlier timestamp than the first item. It
                        // orders them newest first and limits to 0,10, and the outer query keeps
                        // that descending order, breaking ties by id.
                        remoteCursor = DataSupport.findBySQL("select id, synckey1, sessionid, sessionserverid, chattype, userid, messagetype, content, me," +
                                        "createddatetime,fromname,audiounread,status " +
                                        "from " +
                                        "(select * from message where deleted = 0 and sessionserverid = ? and chattype = ? and id < ? and createddatetime < ?" +
                                        " order by createddatetime desc limit ?,?)" +
                                        " order by createddatetime desc,id desc ",
                                String.valueOf(sessionServerId), String.valueOf(chatType), String.valueOf(item.getMsgId()), String.valueOf(item.getCreatedDateTime()), String.valueOf(0), String.valueOf(10));
                        while (remoteCursor.moveToNext()) {
                            int me = remoteCursor.getInt(remoteCursor.getColumnIndex("me"));
                            long messageid = remoteCursor.getLong(remoteCursor.getColumnIndex("sessionid"));
                            long userId = remoteCursor.getLong(remoteCursor.getColumnIndex("userid"));
                            String fromname = remoteCursor.getString(remoteCursor.getColumnIndex("fromname"));
                            int isAudio = remoteCursor.getInt(remoteCursor.getColumnIndex("audiounread"));
                            int status = remoteCursor.getInt(remoteCursor.getColumnIndex("status"));

                            // Display names for others' messages come from the stored fromname. If
                            // that is blank, the contact's remark name is used, then the contact's
                            // plain name. Own messages always use the current user's name.
                            if (me == 0) {
                                if (StringUtil.isBlank(fromname)) {
                                    Contact contact = Contact.findByUserId(userId);
                                    if (contact != null) {
                                        if (!StringUtil.isBlank(contact.getRemarkName())) {
                                            fromname = contact.getRemarkName();
                                        } else if (!StringUtil.isBlank(contact.getName())) {
                                            fromname = contact.getName();
                                        }
                                    }
                                }
                            } else {
                                fromname = AppStatusManager.userName;
                            }
                            IMessage model = new IMessage();
                            model.setMsgId(remoteCursor.getLong(remoteCursor.getColumnIndex("id")));
                            model.setcType(remoteCursor.getInt(remoteCursor.getColumnIndex("chattype")));
                            model.setmType(remoteCursor.getInt(remoteCursor.getColumnIndex("messagetype")));
                            // me == 1 marks the current user's message, so its sender is the
                            // logged-in user id rather than the stored userid column.
                            model.setFrom(me == 1 ? AppStatusManager.userId : userId);
                            model.setSessionServerId(sessionServerId);
                            model.setFromName(fromname);
                            model.setSyncKey(remoteCursor.getLong(remoteCursor.getColumnIndex("synckey1")));
                            model.setContent(remoteCursor.getString(remoteCursor.getColumnIndex("content")));
                            model.setMe(me);
                            model.setAudioUnread(isAudio == 1);
                            model.setSessionId(messageid);
                            model.setStatus(status);
                            model.setCreatedDateTime(remoteCursor.getLong(remoteCursor.getColumnIndex("createddatetime")));

                            mAdapter.addFirstItem(model);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "run: LoadMore", e);
                } finally {
                    if (remoteCursor != null && !remoteCursor.isClosed()) {
                        remoteCursor.close();
                    }
                }
            }
        }, 0);
    }

    /**
     * Clears mMessages, then on the main looper loads the newest 10 messages of this session and
     * appends them oldest first before scrolling to the bottom.
     */
    private void initData() {
        mMessages.clear();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Cursor remoteCursor = null;
                try {

                    // The inner query picks the 10 newest non-deleted rows of this session and
                    // type, and the outer query sorts them ascending by time, then id. With 25
                    // stored messages, rows 16–25 are picked and shown starting from 16.
                    remoteCursor = DataSupport.findBySQL("select id, synckey1, sessionid, sessionserverid, chattype, userid, messagetype, content, me," +
                                    "createddatetime,unread,fromname,audiounread,status " +
                                    "from " +
                                    "(select * from message where deleted = 0 and sessionserverid = ? and chattype = ?" +
                                    " order by createddatetime desc limit ?,?)" +
                                    " order by createddatetime,id ",
                            String.valueOf(sessionServerId), String.valueOf(chatType), String.valueOf(0), String.valueOf(10));
                    while (remoteCursor.moveToNext()) {

                        int me = remoteCursor.getInt(remoteCursor.getColumnIndex("me"));
                        remoteCursor.getInt(remoteCursor.getColumnIndex("unread"));
                        long sessionId = remoteCursor.getLong(remoteCursor.getColumnIndex("sessionid"));
                        long userId = remoteCursor.getLong(remoteCursor.getColumnIndex("userid"));
                        Long msgId = remoteCursor.getLong(remoteCursor.getColumnIndex("id"));
                        String fromname = remoteCursor.getString(remoteCursor.getColumnIndex("fromname"));
                        int isAudio = remoteCursor.getInt(remoteCursor.getColumnIndex("audiounread"));
                        int status = remoteCursor.getInt(remoteCursor.getColumnIndex("status"));
                        if (me == 0) {
                            if (StringUtil.isBlank(fromname)) {
                                Contact contact = Contact.findByUserId(userId);
                                if (contact != null) {
                                    if (!StringUtil.isBlank(contact.getRemarkName())) {
                                        fromname = contact.getRemarkName();
                                    } else if (!StringUtil.isBlank(contact.getName())) {
                                        fromname = contact.getName();
                                    }
                                }
                            }
                        } else {
                            fromname = AppStatusManager.userName;
                        }

                        IMessage model = new IMessage();
                        model.setMsgId(msgId);
                        model.setcType(remoteCursor.getInt(remoteCursor.getColumnIndex("chattype")));
                        model.setmType(remoteCursor.getInt(remoteCursor.getColumnIndex("messagetype")));
                        model.setFrom(me == 1 ? AppStatusManager.userId : userId);
                        model.setSessionServerId(sessionServerId);
                        model.setFromName(fromname);
                        model.setSyncKey(remoteCursor.getLong(remoteCursor.getColumnIndex("synckey1")));
                        model.setContent(remoteCursor.getString(remoteCursor.getColumnIndex("content")));
                        model.setCreatedDateTime(remoteCursor.getLong(remoteCursor.getColumnIndex("createddatetime")));
                        model.setSessionId(sessionId);
                        model.setMe(me);
                        model.setAudioUnread(isAudio == 1);
                        model.setStatus(status);

                        // Each row is appended and announced separately, so the list animates per
                        // insert rather than refreshing in one pass.
                        mAdapter.addLastItem(model);
                        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                    }
                    if (mAdapter.getItemCount() > 0) {
                        mCvMessage.smoothMoveToPosition(mAdapter.getItemCount() - 1);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "run: initData", e);
                } finally {
                    if (remoteCursor != null && !remoteCursor.isClosed()) {
                        remoteCursor.close();
                    }
                }
            }
        }, 0);
    }

    private void initEmotionKeyboard() {
        try {
            mEmotionKeyboard = EmotionKeyboard.with(this);
            mEmotionKeyboard.bindToEditText(contentText); //绑定EditText
            mEmotionKeyboard.bindToContent(llChatContainer);//设置页面对应内容视图的根布局，用于隐藏系统软键盘的时候布局高度适配问题以及内容视图高度的设置
            mEmotionKeyboard.setEmotionLayout(mFlBottom);//绑定表情面板视图
            mEmotionKeyboard.bindToEmotionButton(mIvEmo, mIvAdd);//绑定表情按钮,添加按钮
            mEmotionKeyboard.setOnEmotionButtonOnClickListener(new EmotionKeyboard.OnEmotionButtonOnClickListener() {
                @Override
                public boolean onEmotionButtonOnClickListener(View v) {

                    try {
                        // Opening the emoji or add panel while in voice mode first returns to text
                        // mode, which also requests focus and the keyboard.
                        if (mAudioRecorderButton.getVisibility() == View.VISIBLE) {
                            hideBtnAudio();
                        }
                        //解决系统软键盘显示的时候，依然将表情面板显示
                        if (mFlBottom.getVisibility() == View.VISIBLE) {
                            // When the frame is already open, pressing the other button only swaps
                            // which child is visible and returns true. This covers add while emoji
                            // is shown, and emoji while the function pager is shown. Every other
                            // path returns false.
                            if (mEpv.getVisibility() == View.VISIBLE  && v.getId() == R.id.ivAdd) {
                                mEpv.setVisibility(View.GONE);
                                mLlButtomFunc.setVisibility(View.VISIBLE);
                                return true;
                            } else if (mLlButtomFunc.getVisibility() == View.VISIBLE  && v.getId() == R.id.ivEmo) {
                                if (!mEpv.isShown()) {
                                    mEpv.setVisibility(View.VISIBLE);
                                }
                                mLlButtomFunc.setVisibility(View.GONE);
                                return true;
                            }
                        } else {
                            // When the frame is closed, only the child matching the pressed button
                            // is made visible. The frame itself is left to EmotionKeyboard, which
                            // was given mFlBottom as its panel.
                            if (v.getId() == R.id.ivEmo) {
                                mLlButtomFunc.setVisibility(View.GONE);
                                mEpv.setVisibility(View.VISIBLE);
                            } else {
                                mEpv.setVisibility(View.GONE);
                                mLlButtomFunc.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onEmotionButtonOnClickListener: ", e);
                    }

                    return false;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initEmotionKeyboard: ", e);
        }

    }

    private void initEmotionPickerView() {
        mEpv.attachEditText(contentText);
        // Non-managers never see the sticker tab, so onStickerSelected is reachable only through
        // the manager's picker.
        if (!isManager) {
            mEpv.hideStickerTab();
        }
        mEpv.setEmotionSelectedListener(this);
        mEpv.setEmotionExtClickListener(new IEmotionExtClickListener() {
            @Override
            public void onEmotionAddClick(View view) {
            }

            @Override
            public void onEmotionSettingClick(View view) {
                Toast.makeText(getApplicationContext(), "setting", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initBottomFunc() {
        mFragments = new ArrayList<>();
        // The pager holds a single fragment, built for this session id and chat type so its
        // functions act on the same room.
        Func1Fragment func1Fragment = Func1Fragment.create(sessionServerId, chatType);
        mFragments.add(func1Fragment);
        mBottomFucAdapter = new FuncPagerAdapter(getSupportFragmentManager(), mFragments);
        mVpFunc.setAdapter(mBottomFucAdapter);

    }

    private void initToolbar() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvChatBack = (TextView) findViewById(R.id.back_chat_text);

        tvBack.setVisibility(View.VISIBLE);
        tvChatBack.setVisibility(View.VISIBLE);
        ivDammuOpen = (ImageView) findViewById(R.id.ivDammuOpen);
        // The open icon showing means danmaku from others are displayed. The two icons are always
        // toggled as a pair, so exactly one is visible.
        ivDammuOpen.setVisibility(View.VISIBLE);
        ivDammuClose = (ImageView) findViewById(R.id.ivDammuClose);
        ivDammuClose.setVisibility(View.GONE);

        ivEnd = (ImageView) findViewById(R.id.ivEnd);
        // The end-lesson control is shown only to managers.
        if (isManager) {
            ivEnd.setVisibility(View.VISIBLE);
        } else {
            ivEnd.setVisibility(View.GONE);
        }

        sessionName = getIntent().getStringExtra("sessionName");
        // The title shows the session name shortened by StrUtil.shortName with a limit of 12. The
        // connection observer later swaps it for an unconnected notice and back.
        tvChatBack.setText(StrUtil.shortName(sessionName, 12));

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back text asks for confirmation first. On confirm the lesson
                // socket is dropped before the screen finishes.
                showMaterialDialog("", getString(R.string.str_chat_lesson_exit_tips), getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideMaterialDialog();
                        LessonSocketClientManager.getInstance().drop();
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideMaterialDialog();
                    }
                });

            }
        });
        ivDammuOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mDanmakuView != null) {
                        // Turning danmaku off also clears entries already on screen. Later danmaku
                        // from others are skipped in addDanmaku, while the sender's own still
                        // appear.
                        mDanmakuView.clearDanmakusOnScreen();
                        ivDammuOpen.setVisibility(View.GONE);
                        ivDammuClose.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }
            }
        });
        ivDammuClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Turning danmaku back on only swaps the icons. Entries cleared earlier are
                    // not restored.
                    if (mDanmakuView != null) {
                        ivDammuClose.setVisibility(View.GONE);
                        ivDammuOpen.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }
            }
        });
        ivEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMaterialDialog("", getString(R.string.str_close_lesson_tips), getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideMaterialDialog();
                        showWaitingDialog(getString(R.string.str_close_lesson_waiting));
                        try {
                            // Asks the server to close the room and shows a waiting dialog until
                            // OkHttp calls back on its own thread. The waiting dialog is hidden on
                            // both failure and response.
                            ImApi.putChatRoomClose(sessionServerId).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    hideWaitingDialog();
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    hideWaitingDialog();
                                    ResponseBody responseBody = response.body();
                                    try {
                                        String json = responseBody.string();

                                        JSONObject jsonObject = new JSONObject(json);
                                        // Success requires a true "status" and a "code" of "10000"
                                        // inside "data". A missing code becomes an empty string
                                        // and counts as failure. Parsing errors are only logged.
                                        boolean status = jsonObject.getBoolean("status");
                                        if (status) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            boolean has = data.has("code");
                                            String code = has ? data.getString("code") : "";
                                            if ("10000".equals(code)) {
                                                // Dropping the socket and finishing are posted to
                                                // the UI thread, because this callback runs on
                                                // OkHttp's thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            LessonSocketClientManager.getInstance().drop();
                                                            finish();
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "run: ", e);
                                                        }
                                                    }
                                                });
                                            } else {
                                                UIUtils.showToast(context, getString(R.string.str_close_lesson_failure));
                                            }
                                        } else {
                                            UIUtils.showToast(context, getString(R.string.str_close_lesson_failure));
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "onResponse: ", e);
                                    } finally {
                                        // The response body is closed in finally, so it is
                                        // released whether parsing succeeds or throws.
                                        if (responseBody != null) {
                                            responseBody.close();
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
            }
        });
        //最大录音时间
        mAudioRecorderButton.setMaxRecordTime(120);
    }

    private void initRefreshLayout() {
        // The holder uses the mooc-style image and colour resources, and is built without
        // load-more support (false).
        BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(this, false);
        refreshViewHolder.setOriginalImage(R.mipmap.bga_refresh_moooc);
        refreshViewHolder.setUltimateColor(R.color.imoocstyle);
    }

    //打开键盘并获取焦点
    private void openKeyBoardAndGetFocus() {
        // Focus is requested first, then the bottom panel is closed, then the keyboard is asked to
        // open for the focused input.
        contentText.requestFocus();
        hideFunBottom();
        KeyBoardUtils.openKeybord(contentText, this);
    }

    private void hideFunBottom() {
        // Null-safe, so it can run from listeners that fire before or after the views exist. It
        // only ever hides the frame.
        if (mFlBottom != null && mFlBottom.getVisibility() == View.VISIBLE ) {
            mFlBottom.setVisibility(View.GONE);
        }
    }

    //关闭键盘，并且失去焦点
    private void closeKeyBoardAndLoseFocus() {
        contentText.clearFocus();
        KeyBoardUtils.closeKeybord(contentText, this);
    }

    private void hideBtnAudio() {
        // Returns from voice to text mode: recorder hidden, input and emoji button shown, voice
        // icon restored, and the keyboard opened on the input.
        mAudioRecorderButton.setVisibility(View.INVISIBLE);
        contentText.setVisibility(View.VISIBLE);
        mIvEmo.setVisibility(View.VISIBLE);
        chatting_mode_bt.setImageResource(R.mipmap.chatting_setmode_voice_btn);
        openKeyBoardAndGetFocus();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells BGARefreshLayout no load-more starts here. Older history is loaded
        // by the scroll listener instead.
        return false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading of exactly 0.0 counts as near. Audio then goes to the earpiece in
        // communication mode, and any other value restores the speaker in normal mode.
        float distance = event.values[0];
        if (distance == 0.0) {
            setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            setAudioMode(AudioManager.MODE_NORMAL);
        }
    }

    @Override
    public void onEmojiSelected(String key) {

    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath) {
        try {
            // A picked sticker is sent at once as a STICKER message whose content is the
            // attachment's JSON. Failures are logged and nothing is shown to the user.
            StickerAttachment attachment = new StickerAttachment(categoryName, stickerBitmapPath, stickerName);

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
            new MessageTask().sendMsg(message);
        } catch (Exception e) {
            Log.e(TAG, "onStickerSelected: ", e);
        }
    }

    public void setAudioMode(int modeOnCall) {
        // Only MODE_NORMAL (speaker on) and MODE_IN_COMMUNICATION (speaker off) are acted on. Any
        // other mode value is ignored and the AudioManager is left unchanged.
        if ((modeOnCall == AudioManager.MODE_NORMAL) || (modeOnCall == AudioManager.MODE_IN_COMMUNICATION)) {
            if (modeOnCall == AudioManager.MODE_NORMAL) {
                audioManager.setSpeakerphoneOn(true);
            } else if (modeOnCall == AudioManager.MODE_IN_COMMUNICATION) {
                audioManager.setSpeakerphoneOn(false);
            }
            audioManager.setMode(modeOnCall);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up. It removes the receivers, observers and sensor listener,
        // and puts audio back in normal speaker mode. It also releases media playback, the bitmap
        // cache, the danmaku view and the lesson socket.
        super.onDestroy();
        closeKeyBoardAndLoseFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        unregisterBroadcast();
        unRegisterObserver();
        sensorManager.unregisterListener(this);
        setAudioMode(AudioManager.MODE_NORMAL);
        MediaManager.release();
        BitmapCache.getInstance().clearCache();
        // 销毁弹幕主控件
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
        LessonSocketClientManager.getInstance().drop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The danmaku view is released and nulled here as well, so onDestroy's null check skips a
        // second release. The socket is dropped on both paths.
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
        LessonSocketClientManager.getInstance().drop();
    }

    private void unregisterBroadcast() {
        // Both receivers are removed from the same LocalBroadcastManager they were registered with
        // in registerBroadcast.
        LocalManager.getInstance().localBroadcastManager.unregisterReceiver(localReceiver);
        LocalManager.getInstance().localBroadcastManager.unregisterReceiver(localSendMsgRes);
    }

    /**
     * 新消息广播
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only broadcasts for this session and chat type are handled, with a missing extra
                // reading as 0. Everything else is ignored.
                if (intent.getIntExtra("sessionServerId", 0) == sessionServerId && intent.getIntExtra("cType", 0) == chatType) {
                    Long msgId = intent.getLongExtra("msgId", 0);
                    Long sessionId = intent.getLongExtra("sessionId", 0);
                    Long from = intent.getLongExtra("from", 0);
                    int me = intent.getIntExtra("me", 0);
                    int type = intent.getIntExtra("mType", 0);
                    String content = intent.getStringExtra("content");
                    String fromName = intent.getStringExtra("fromName");
                    if (type == ChatMsgType.DANMAKU) {
                        // Incoming danmaku are prefixed "name:" when a sender name exists. They go
                        // only to the overlay and never into mMessages.
                        String danmuContent = StringUtil.isBlank(fromName) ? content : fromName + ":" + content;
                        addDanmaku(danmuContent, false);
                    } else {
                        IMessage message = new IMessage();
                        message.setMe(me);
                        message.setmType(type);
                        message.setContent(content);
                        message.setcType(intent.getIntExtra("cType", ChatType.P2P.getType()));
                        message.setFrom(from);
                        message.setSessionServerId(sessionServerId);
                        message.setFromName(fromName);
                        message.setMsgId(msgId);
                        message.setSessionId(sessionId);
                        message.setCreatedDateTime(intent.getLongExtra("createdDateTime", 0));
                        // Received voice messages start as unread, so the adapter can mark them
                        // until played.
                        if (message.getmType() == ChatMsgType.AUDIO) {
                            message.setAudioUnread(true);
                        }
                        mAdapter.addLastItem(message);
                        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                        ChatRecyclerViewManager.smoothToBottom(mCvMessage, mAdapter);
                    }

                    // Both TEXT and DANMAKU messages can trigger the rain effect, when RainUtils
                    // finds a resource for their content.
                    if ((type == ChatMsgType.TEXT || type == ChatMsgType.DANMAKU) && RainUtils.getRainResId(content) != null) {
                        RainUtils.send(rainView, content);
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "registerReceiver: ", e);
            }
        }
    };
    private BroadcastReceiver localSendMsgRes = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the report for the current user's own sends. No session filter is applied.
            try {
                long msgId = intent.getLongExtra("msgId", 0);
                Long sessionId = intent.getLongExtra("sessionId", 0);
                String content = intent.getStringExtra("content");
                int type = intent.getIntExtra("mType", ChatMsgType.TEXT);

                if (type == ChatMsgType.DANMAKU) {
                    // Own danmaku carry the current user's name as prefix when it is set. They are
                    // shown with self = true, which bypasses the overlay switch and starts the
                    // 5-second send limit.
                    String danmuContent = !StringUtil.isBlank(AppStatusManager.userName) ? AppStatusManager.userName + ":" + content : content;
                    addDanmaku(danmuContent, true);
                } else {
                    IMessage message = new IMessage();
                    message.setMe(1);
                    message.setmType(type);
                    message.setContent(content);
                    message.setFrom(AppStatusManager.userId);
                    message.setSessionServerId(sessionServerId);
                    message.setTo(sessionServerId);
                    message.setcType(chatType);
                    message.setFromName(AppStatusManager.userName);
                    message.setMsgId(msgId);
                    message.setSessionId(sessionId);
                    message.setCreatedDateTime(System.currentTimeMillis());
                    // Own non-danmaku messages are added as SENDING. Later status changes reach
                    // them through mMessageObserver by msgId.
                    message.setStatus(IMMsgStatus.SENDING.getStatus());
                    mAdapter.addLastItem(message);
                    // The ternary gives index 0 instead of −1 if the adapter reports no items.
                    mAdapter.notifyItemInserted(mAdapter.getItemCount() > 0 ? mAdapter.getItemCount() - 1 : 0);

                    mCvMessage.smoothMoveToPosition(mAdapter.getItemCount() > 0 ? mAdapter.getItemCount() - 1 : 0);
                }

                // The input is cleared for every send result, danmaku or not. This is where a
                // successful Send empties the text box.
                contentText.setText("");
            } catch (Exception e) {
                Log.e(TAG, "onReceive: sendMsgRes", e);
            }
        }
    };

    private void registerBroadcast() {
        // Listens on action "newMsg" for incoming messages and "sendMsgRes" for the results of own
        // sends.
        LocalManager.getInstance().localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("newMsg"));
        LocalManager.getInstance().localBroadcastManager.registerReceiver(localSendMsgRes, new IntentFilter("sendMsgRes"));
    }

    private void registerObserver() {
        // 注册消息状态改变监听
        IMMsgStatusObservable.getInstance().addObserver(mMessageObserver);
        // Adds the message-status, connection-state and red-packet observers to their singleton
        // observables. unRegisterObserver removes the same three.
        IMConnectedStatusObservable.getInstance().addObserver(mConnectedStatusObserver);
        RedPacketPackedObservable.getInstance().addObserver(mRedPacketPackedObserver);
    }

    private void unRegisterObserver() {
        // 撤销消息状态改变监听
        IMMsgStatusObservable.getInstance().deleteObserver(mMessageObserver);
        IMConnectedStatusObservable.getInstance().deleteObserver(mConnectedStatusObserver);
        RedPacketPackedObservable.getInstance().deleteObserver(mRedPacketPackedObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The danmaku clock is paused only after the view is prepared. onResume resumes it only
        // when it is both prepared and paused, so the pair stays balanced.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Danmaku margin is 20 in portrait and 40 in landscape. Other orientation values leave it
        // unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDanmakuView.getConfig().setDanmakuMargin(20);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mDanmakuView.getConfig().setDanmakuMargin(40);
        }
    }

    /**
     * Finds the message by id in mMessages and marks it through setAudioUnread(true). The row
     * refresh is posted to the UI thread because observers may call in from any thread. Unknown
     * ids are ignored.
     */
    private void redPacketPackedChange(final IMessage message) {
        int position = getItemIndex(message.getMsgId());
        if (position < 0 || position >= mMessages.size()) {
            return;
        }
        final int index = position;
        mMessages.get(position).setAudioUnread(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(index);
            }
        });
    }

    private void onMessageStatusChange(final IMessage message) {
        int position = getItemIndex(message.getMsgId());
        if (position < 0 || position >= mMessages.size()) {
            return;
        }
        final int index = position;
        // Copies only the new status onto the list's own entry, then refreshes that row on the UI
        // thread. Unknown ids are ignored.
        mMessages.get(position).setStatus(message.getStatus());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(index);
            }
        });
    }

    /**
     * Linear search that returns the first position whose msgId matches, or −1 when none does. The
     * callers treat −1 as "skip".
     */
    private int getItemIndex(long msgId) {
        for (int m = 0; m < mMessages.size(); m ++) {
            if (mMessages.get(m).getMsgId() == msgId) {
                return m;
            }
        }
        return -1;
    }

    /**
     * No session filter is applied here. A status change is applied whenever its msgId is found in
     * this screen's list.
     */
    private IMMsgStatusObserver<IMessage> mMessageObserver = new IMMsgStatusObserver<IMessage>() {
        @Override
        public void update(Observable observable, Object data) {
            IMessage msg = (IMessage) data;
            onMessageStatusChange(msg);
        }
    };

    private RedPacketPackedObserver<IMessage> mRedPacketPackedObserver = new RedPacketPackedObserver<IMessage>() {
        @Override
        public void update(Observable observable, Object data) {
            IMessage msg = (IMessage) data;
            // Red-packet updates are applied only when the message targets this session and chat
            // type.
            if (msg.getTo() != sessionServerId || msg.getcType() != chatType) {
                return;
            }
            redPacketPackedChange(msg);
        }
    };
    private IMConnectedStatusObserver<Boolean> mConnectedStatusObserver = new IMConnectedStatusObserver<Boolean>() {
        @Override
        public void update(Observable observable, final Object data) {
            final Boolean status = (Boolean) data;
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (status) {
                            tvChatBack.setText(StrUtil.shortName(sessionName, 12));
                        } else {
                            tvChatBack.setText(R.string.str_chat_unconnected_tips);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // runOnUiThread runs this Thread's run method on the main thread, where setting the
            // title text is done. The Thread is never started.
            runOnUiThread(th);
        }
    };

    private long lastMsgId = -1;

    /**
     * Builds the intent that initParam and initToolbar read. chatType is always set to LESSON, so
     * initManager will apply manage() for the given isManager flag.
     */
    public static void startLesson(Context context, long sessionServerId, String name, String notice, boolean isManager) {

        Intent lessonIntent = new Intent(context, LessonChatActivity.class);
        lessonIntent.putExtra("sessionServerId", sessionServerId);
        lessonIntent.putExtra("chatType", ChatType.LESSON.getType());
        lessonIntent.putExtra("sessionName", name);
        lessonIntent.putExtra("isManager", isManager);
        lessonIntent.putExtra("announcement", notice);
        context.startActivity(lessonIntent);

    }
}
