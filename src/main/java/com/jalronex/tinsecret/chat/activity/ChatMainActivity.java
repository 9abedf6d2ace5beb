/*
 * Runs the chat home screen: five fragment pages in a ViewPagerSlide with a bottom tab bar whose
 * two-layer icons and labels cross-fade as pages scroll or jump when a tab is tapped. onCreate
 * wires views, pages and listeners in a fixed order, then sends two asynchronous OkHttp queries
 * (elite role and founder flag) whose callbacks switch to the UI thread to show or hide the
 * service tab and to set isFounder, which the lesson toolbar reads. A connection-status observer
 * rewrites the toolbar title while it is registered, from onCreate to onDestroy. Page indices
 * follow the order of mFragments: message 0, lesson 1, service 2, contacts 3, me 4.
 */
package com.jalronex.tinsecret.chat.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hacknife.immersive.Immersive;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.chat.adapter.ChatMainPagerAdapter;
import com.jalronex.tinsecret.chat.fragment.BaseFragment;
import com.jalronex.tinsecret.chat.fragment.ContactsFragment;
import com.jalronex.tinsecret.chat.fragment.LessonChatFragment;
import com.jalronex.tinsecret.chat.fragment.MeChatFragment;
import com.jalronex.tinsecret.chat.fragment.MessageChatFragment;
import com.jalronex.tinsecret.chat.fragment.ServiceChatFragment;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsManager;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsResultAction;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.observable.IMConnectedStatusObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMConnectedStatusObserver;
import com.jalronex.tinsecret.chat.viewPage.ViewPagerSlide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the five bottom tabs, while the toolbar buttons get anonymous
 * listeners in initListener.
 */
public class ChatMainActivity extends ChatBaseActivity implements View.OnClickListener {
    public static final String TAG = ChatMainActivity.class.getName() + "TAG";
    public Toolbar toolbar;
    TextView tvBack;
    TextView tvChatBack;
    TextView tvBtn;
    ImageView ivAdd;
    /**
     * Public pager whose item indices must stay in step with the order of mFragments built in
     * initData.
     */
    public ViewPagerSlide mVpContent;
    LinearLayout mLlBottom;
    LinearLayout llMessage;
    LinearLayout llLesson;
    LinearLayout llContacts;
    LinearLayout llService;
    LinearLayout llMe;
    TextView mTvMessageNormal;
    TextView mTvMessagePress;
    TextView mTvMessageTextNormal;
    TextView mTvMessageTextPress;
    public TextView mTvMessageCount;
    TextView mTvLessonNormal;
    TextView mTvLessonPress;
    TextView mTvLessonTextNormal;
    TextView mTvLessonTextPress;
    public TextView mTvLessonCount;
    TextView mTvContactsNormal;
    TextView mTvContactsPress;
    TextView mTvContactsTextNormal;
    TextView mTvContactsTextPress;
    TextView mTvServiceNormal;
    TextView mTvServicePress;
    TextView mTvServiceTextNormal;
    TextView mTvServiceTextPress;
    public TextView mTvServiceCount;
    TextView mTvMeNormal;
    TextView mTvMePress;
    TextView mTvMeTextNormal;
    TextView mTvMeTextPress;
    private MessageChatFragment mMessageChatFragment;
    private LessonChatFragment mLessonChatFragment;
    private ContactsFragment mContactsFragment;
    private ServiceChatFragment mServiceChatFragment;
    private MeChatFragment meChatFragment;
    private List<BaseFragment> mFragments;
    /**
     * Role last received from the elite query, 0 until a reply arrives or whenever the query
     * fails; setVisible and setInVisible also save it to config under "elite_role".
     */
    public int userRole = 0;
    /**
     * Stays false until the founder query succeeds; settingLessonToolbarText reads it only when
     * the lesson tab is tapped, so a later reply changes the buttons only on the next tap.
     */
    public boolean isFounder = false;
    /**
     * Expects a non-null Boolean as data, since the cast and unboxing below would throw on
     * anything else.
     */
    private IMConnectedStatusObserver<Boolean> mConnectedStatusObserver = new IMConnectedStatusObserver<Boolean>() {
        @Override
        public void update(Observable observable, final Object data) {
            final boolean status = (Boolean) data;
            // The Thread object is only used as a Runnable here: runOnUiThread calls its run(),
            // which runs the wrapped Runnable on the UI thread without starting a new thread.
            ChatMainActivity.this.runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any exception from updating the title is logged, not passed on to the
                    // observable that notifies.
                    try {
                        // True sets the single-chat title and false the connection-failed title,
                        // whatever tab is showing, so a later status change can overwrite a title
                        // set by settingLessonToolbarText and the others.
                        if (status) {
                            tvChatBack.setText(R.string.str_single_chat);
                        } else {
                            tvChatBack.setText(R.string.str_chat_connected_fail);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "run: ", e);
                    }
                }
            }));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Immersive.setContentView(this, R.layout.activity_chat_main, R.color.gray1, R.color.gray1, false, false);
        // Toolbar views must be found before initView and initListener, because
        // settingMessageToolbarText and the click listeners use them.
        initToolbar();
        initView();
        // initData needs mVpContent from initView; initListener after it attaches page listeners
        // that call into the fragments created here.
        initData();
        initListener();
        isElite();
        isFounder();
        initAbleToSend();
        // Registered only after tvChatBack exists, since the observer writes to it as soon as a
        // status arrives.
        registerObserver();
        requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the base class's isOnCreate() reports true, the activity restarts itself with its
        // own intent and then calls finishOnCreate().
        if(isOnCreate()){
            Intent intent = getIntent();
            // Calling overridePendingTransition(0, 0) before finish and again after it, together
            // with FLAG_ACTIVITY_NO_ANIMATION, suppresses both the exit and the enter animation of
            // the restart.
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            finishOnCreate();
        }
        Log.i(TAG, "onResume: ");
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvChatBack = (TextView) findViewById(R.id.back_chat_text);
        tvBtn = (TextView) findViewById(R.id.btn);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        // Starts with the message-tab toolbar so it matches page 0, which initData selects.
        settingMessageToolbarText();
    }

    /**
     * Only the message tab shows the create-group text button; the add icon is hidden.
     */
    private void settingMessageToolbarText() {
        tvBack.setText(R.string.str_home_page);
        tvChatBack.setText(R.string.str_single_chat);
        tvBtn.setVisibility(View.VISIBLE);
        tvBtn.setText(R.string.str_create_group);
        ivAdd.setVisibility(View.GONE);
    }

    private void settingLessonToolbarText() {
        tvBack.setText(R.string.str_home_page);
        tvChatBack.setText(R.string.str_chat_lesson);
        // The button choice depends on isFounder at the moment of the call; see setAddVisible.
        setAddVisible(isFounder);
    }

    private void settingContactToolbarText() {
        tvBack.setText(R.string.str_home_page);
        tvChatBack.setText(R.string.str_contact_chat);
        // INVISIBLE keeps the button's layout space, unlike GONE used for the add icon.
        tvBtn.setVisibility(View.INVISIBLE);
        ivAdd.setVisibility(View.GONE);
    }

    private void settingServiceToolbarText() {
        tvBack.setText(R.string.str_home_page);
        tvChatBack.setText(R.string.str_service_platform);
        tvBtn.setVisibility(View.INVISIBLE);
        ivAdd.setVisibility(View.GONE);
    }

    private void settingMeToolbarText() {
        tvBack.setText(R.string.str_home_page);
        tvChatBack.setText(R.string.chat_me);
        tvBtn.setVisibility(View.INVISIBLE);
        ivAdd.setVisibility(View.GONE);
    }

    /**
     * Binds the pager and the four views of every tab: normal icon, pressed icon, normal label,
     * pressed label, and a count badge for message, lesson and service.
     */
    private void initView() {
        mVpContent = (ViewPagerSlide) findViewById(R.id.vpContent);
        mLlBottom = (LinearLayout) findViewById(R.id.llButtom);
        llMessage = (LinearLayout) findViewById(R.id.llMessage);
        mTvMessageNormal = (TextView) findViewById(R.id.tvMessageNormal);
        mTvMessagePress = (TextView) findViewById(R.id.tvMessagePress);
        mTvMessageTextNormal = (TextView) findViewById(R.id.tvMessageTextNormal);
        mTvMessageTextPress = (TextView) findViewById(R.id.tvMessageTextPress);
        mTvMessageCount = (TextView) findViewById(R.id.tvMessageCount);
        llLesson = (LinearLayout) findViewById(R.id.llLesson);
        mTvLessonNormal = (TextView) findViewById(R.id.tvLessonNormal);
        mTvLessonPress = (TextView) findViewById(R.id.tvLessonPress);
        mTvLessonTextNormal = (TextView) findViewById(R.id.tvLessonTextNormal);
        mTvLessonTextPress = (TextView) findViewById(R.id.tvLessonTextPress);
        mTvLessonCount = (TextView) findViewById(R.id.tvLessonCount);
        llContacts = (LinearLayout) findViewById(R.id.llContacts);
        mTvContactsNormal = (TextView) findViewById(R.id.tvContactsNormal);
        mTvContactsPress = (TextView) findViewById(R.id.tvContactsPress);
        mTvContactsTextNormal = (TextView) findViewById(R.id.tvContactsTextNormal);
        mTvContactsTextPress = (TextView) findViewById(R.id.tvContactsTextPress);
        llService = (LinearLayout) findViewById(R.id.llService);
        mTvServiceNormal = (TextView) findViewById(R.id.tvServiceNormal);
        mTvServicePress = (TextView) findViewById(R.id.tvServicePress);
        mTvServiceTextNormal = (TextView) findViewById(R.id.tvServiceTextNormal);
        mTvServiceTextPress = (TextView) findViewById(R.id.tvServiceTextPress);
        mTvServiceCount = (TextView) findViewById(R.id.tvServiceCount);
        llMe = (LinearLayout) findViewById(R.id.llMe);
        mTvMeNormal = (TextView) findViewById(R.id.tvMeNormal);
        mTvMePress = (TextView) findViewById(R.id.tvMePress);
        mTvMeTextNormal = (TextView) findViewById(R.id.tvMeTextNormal);
        mTvMeTextPress = (TextView) findViewById(R.id.tvMeTextPress);
        // Resets every tab to the normal look, then the next two lines highlight the message tab
        // to match page 0.
        setTransparency();
        mTvMessagePress.getBackground().setAlpha(255);
        mTvMessageTextPress.setTextColor(Color.argb(255, 69, 192, 26));
        // Keeps up to five pages on each side of the current one, which with five pages keeps
        // every fragment retained while switching tabs.
        mVpContent.setOffscreenPageLimit(5);
    }

    /**
     * Hides the service tab and records the role both in userRole and in config as a decimal
     * string, for example role 0 becomes "0"; the service page still stays at index 2 in the
     * pager.
     */
    private void setInVisible(int role) {
        llService.setVisibility(View.GONE);
        userRole = role;
        ConfigHelper.setConfig("elite_role", String.valueOf(role));
    }

    /**
     * Same as setInVisible but shows the service tab; both write the role so the config value
     * mirrors the latest reply.
     */
    private void setVisible(int role) {
        llService.setVisibility(View.VISIBLE);
        userRole = role;
        ConfigHelper.setConfig("elite_role", String.valueOf(role));
    }

    /**
     * A founder gets the add icon, which opens LessonCreateActivity, with the text button GONE;
     * otherwise the icon is GONE and the text button INVISIBLE.
     */
    private void setAddVisible(boolean founder) {
        if (founder) {
            tvBtn.setVisibility(View.GONE);
            ivAdd.setVisibility(View.VISIBLE);
        } else {
            tvBtn.setVisibility(View.INVISIBLE);
            ivAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the flag only; nothing visible changes until the lesson tab is tapped again.
     */
    private void setFounder(boolean founder) {
        this.isFounder = founder;
    }

    public void initData() {
        // The add order below fixes page indices: 0 message, 1 lesson, 2 service, 3 contacts, 4
        // me; onPageScrolled, onPageSelected and onClick all depend on it.
        mFragments = new ArrayList<>();
        mMessageChatFragment = new MessageChatFragment();
        mLessonChatFragment = new LessonChatFragment();
        mContactsFragment = new ContactsFragment();
        mServiceChatFragment = new ServiceChatFragment();
        meChatFragment = new MeChatFragment();
        mFragments.add(mMessageChatFragment);
        mFragments.add(mLessonChatFragment);
        mFragments.add(mServiceChatFragment);
        mFragments.add(mContactsFragment);
        mFragments.add(meChatFragment);
        mVpContent.setAdapter(new ChatMainPagerAdapter(getSupportFragmentManager(), mFragments));
        mVpContent.setCurrentItem(0);
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unread-count event is handled on the shared pool so the click does not wait
                // for it, then a "home" marker is stored under "checkBtn" and the activity closes.
                ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        EventProcessor.getInstance().handleEvent("UnReadCount", new JSONObject());
                    }
                });
                new StoreHelper(ChatMainActivity.this).setString("checkBtn", "home");
                finish();
            }
        });
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatMainActivity.this, GroupChatCreateActivity.class));
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatMainActivity.this, LessonCreateActivity.class));
            }
        });
        // All five bottom tabs go through this activity's onClick.
        llMessage.setOnClickListener(this);
        llLesson.setOnClickListener(this);
        llContacts.setOnClickListener(this);
        llService.setOnClickListener(this);
        llMe.setOnClickListener(this);
        //设置ViewPagerSlide滑动监听,切换TAB背景透明度
        mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //位置偏移量
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //1=1*255
                int Press = (int) (positionOffset * 255);
                //0=(1-1)*255
                int Normal = (int) ((1 - positionOffset) * 255);
                // position is the left of the two pages in view; its tab fades out while the next
                // tab fades in. At an offset of 0.5 both values are (int) 127.5 = 127, so both
                // tabs show half-strength icons and labels.
                switch (position) {
                    case 0:
                        // The normal layer of the left tab takes Press and its pressed layer takes
                        // Normal, so at offset 0 the left tab looks fully pressed; the neighbor
                        // gets the opposite values.
                        mTvMessageNormal.getBackground().setAlpha(Press);
                        mTvMessagePress.getBackground().setAlpha(Normal);
                        mTvLessonNormal.getBackground().setAlpha(Normal);
                        mTvLessonPress.getBackground().setAlpha(Press);
                        mTvMessageTextNormal.setTextColor(Color.argb(Press, 153, 153, 153));
                        mTvMessageTextPress.setTextColor(Color.argb(Normal, 69, 192, 26));
                        mTvLessonTextNormal.setTextColor(Color.argb(Normal, 153, 153, 153));
                        mTvLessonTextPress.setTextColor(Color.argb(Press, 69, 192, 26));
                        break;
                    case 1:
                        mTvLessonNormal.getBackground().setAlpha(Press);
                        mTvLessonPress.getBackground().setAlpha(Normal);
                        mTvServiceNormal.getBackground().setAlpha(Normal);
                        mTvServicePress.getBackground().setAlpha(Press);
                        mTvLessonTextNormal.setTextColor(Color.argb(Press, 153, 153, 153));
                        mTvLessonTextPress.setTextColor(Color.argb(Normal, 69, 192, 26));
                        mTvServiceTextNormal.setTextColor(Color.argb(Normal, 153, 153, 153));
                        mTvServiceTextPress.setTextColor(Color.argb(Press, 69, 192, 26));
                        break;
                    case 2:
                        mTvServiceNormal.getBackground().setAlpha(Press);
                        mTvServicePress.getBackground().setAlpha(Normal);
                        mTvContactsNormal.getBackground().setAlpha(Normal);
                        mTvContactsPress.getBackground().setAlpha(Press);
                        mTvServiceTextNormal.setTextColor(Color.argb(Press, 153, 153, 153));
                        mTvServiceTextPress.setTextColor(Color.argb(Normal, 69, 192, 26));
                        mTvContactsTextNormal.setTextColor(Color.argb(Normal, 153, 153, 153));
                        mTvContactsTextPress.setTextColor(Color.argb(Press, 69, 192, 26));
                        break;
                    case 3:
                        mTvContactsNormal.getBackground().setAlpha(Press);
                        mTvContactsPress.getBackground().setAlpha(Normal);
                        mTvMeNormal.getBackground().setAlpha(Normal);
                        mTvMePress.getBackground().setAlpha(Press);
                        mTvContactsTextNormal.setTextColor(Color.argb(Press, 153, 153, 153));
                        mTvContactsTextPress.setTextColor(Color.argb(Normal, 69, 192, 26));
                        mTvMeTextNormal.setTextColor(Color.argb(Normal, 153, 153, 153));
                        mTvMeTextPress.setTextColor(Color.argb(Press, 69, 192, 26));
                        break;
                    // The me page has no page after it, so only its own layers are set.
                    case 4:
                        mTvMeNormal.getBackground().setAlpha(Press);
                        mTvMePress.getBackground().setAlpha(Normal);
                        mTvMeTextNormal.setTextColor(Color.argb(Press, 153, 153, 153));
                        mTvMeTextPress.setTextColor(Color.argb(Normal, 69, 192, 26));
                        break;
                    default:
                        break;
                }
            }
            //页面选中
            @Override
            public void onPageSelected(int position) {
                // The service fragment reloads its data each time page 2 becomes selected.
                if (position == 2) {
                    mServiceChatFragment.initServiceData();
                }
                // The quick index bar belongs to the contacts page at index 3 and is hidden on
                // every other page.
                if (position == 3) {
                    mContactsFragment.showQuickIndexBar(true);
                } else {
                    mContactsFragment.showQuickIndexBar(false);
                }
            }
            //页面滑动状态改变
            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling stops, the quick index bar is shown only if page 3 is current.
                // While dragging or settling it is hidden. This runs alongside onPageSelected,
                // which shows the bar only on page 3.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        mContactsFragment.showQuickIndexBar(mVpContent.getCurrentItem() == 3);
                        break;
                    default:
                        mContactsFragment.showQuickIndexBar(false);
                        break;
                }
            }
        });
    }
    //底部ICON点击事件,切换TAB背景透明度
    @Override
    public void onClick(View v) {
        // Every tab is reset first so that only the tapped tab ends up with opaque pressed layers;
        // the page jumps without a smooth scroll.
        setTransparency();
        switch (v.getId()) {
            case R.id.llMessage:
                mVpContent.setCurrentItem(0, false);
                mTvMessagePress.getBackground().setAlpha(255);
                mTvMessageTextPress.setTextColor(Color.argb(255, 69, 192, 26));
                // Toolbar text changes only in this method; a swipe changes pages without calling
                // any setting*ToolbarText method.
                settingMessageToolbarText();
                break;
            case R.id.llLesson:
                mVpContent.setCurrentItem(1, false);
                mTvLessonPress.getBackground().setAlpha(255);
                mTvLessonTextPress.setTextColor(Color.argb(255, 69, 192, 26));
                settingLessonToolbarText();
                break;
            case R.id.llContacts:
                // Contacts maps to index 3 and service to index 2, following the order in
                // mFragments rather than the order of these cases.
                mVpContent.setCurrentItem(3, false);
                mTvContactsPress.getBackground().setAlpha(255);
                mTvContactsTextPress.setTextColor(Color.argb(255, 69, 192, 26));
                settingContactToolbarText();
                break;
            case R.id.llService:
                mVpContent.setCurrentItem(2, false);
                mTvServicePress.getBackground().setAlpha(255);
                mTvServiceTextPress.setTextColor(Color.argb(255, 69, 192, 26));
                settingServiceToolbarText();
                break;
            case R.id.llMe:
                mVpContent.setCurrentItem(4, false);
                mTvMePress.getBackground().setAlpha(255);
                mTvMeTextPress.setTextColor(Color.argb(255, 69, 192, 26));
                settingMeToolbarText();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null and empty check lets clear run only when initData built a list.
        if (null != mFragments && !mFragments.isEmpty()) {
            mFragments.clear();
        }
        // The observable is a singleton and the anonymous observer holds a reference to this
        // activity, so it must be removed here.
        unRegisterObserver();
    }
    //设置所有TAB背景为透明
    private void setTransparency() {
        mTvMessageNormal.getBackground().setAlpha(255);
        mTvLessonNormal.getBackground().setAlpha(255);
        mTvContactsNormal.getBackground().setAlpha(255);
        mTvServiceNormal.getBackground().setAlpha(255);
        mTvMeNormal.getBackground().setAlpha(255);
        // Pressed backgrounds drop to alpha 1 while pressed labels drop to alpha 0, so the normal
        // grey layers are what shows.
        mTvMessagePress.getBackground().setAlpha(1);
        mTvLessonPress.getBackground().setAlpha(1);
        mTvContactsPress.getBackground().setAlpha(1);
        mTvServicePress.getBackground().setAlpha(1);
        mTvMePress.getBackground().setAlpha(1);
        mTvMessageTextNormal.setTextColor(Color.argb(255, 153, 153, 153));
        mTvLessonTextNormal.setTextColor(Color.argb(255, 153, 153, 153));
        mTvContactsTextNormal.setTextColor(Color.argb(255, 153, 153, 153));
        mTvServiceTextNormal.setTextColor(Color.argb(255, 153, 153, 153));
        mTvMeTextNormal.setTextColor(Color.argb(255, 153, 153, 153));
        mTvMessageTextPress.setTextColor(Color.argb(0, 69, 192, 26));
        mTvLessonTextPress.setTextColor(Color.argb(0, 69, 192, 26));
        mTvContactsTextPress.setTextColor(Color.argb(0, 69, 192, 26));
        mTvServiceTextPress.setTextColor(Color.argb(0, 69, 192, 26));
        mTvMeTextPress.setTextColor(Color.argb(0, 69, 192, 26));
    }

    private void isElite() {
        try {
            // Without a user id no request is sent, so the service tab keeps its layout visibility
            // and userRole stays 0.
            if (AppStatusManager.userId == null) {
                return;
            }
            // OkHttp calls these callbacks on a background thread, which is why every view change
            // below goes through runOnUiThread.
            ImApi.getIsElite(AppStatusManager.userId).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A network failure is treated as role 0, which hides the service tab.
                            setInVisible(0);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    final String s = body.string();
                    try {
                        JSONObject object = new JSONObject(s);
                        // A successful reply looks like
                        // {"status":true,"data":{"code":"10000","res":<int>}}; any other status or
                        // code falls back to role 0.
                        boolean status = object.getBoolean("status");
                        if (status) {
                            JSONObject data = object.getJSONObject("data");
                            // A missing code becomes "" and so fails the "10000" check.
                            String code = data.has("code") ? data.getString("code") : "";
                            if ("10000".equals(code)) {
                                // A non-zero res shows the service tab with that role, for example
                                // res 2 gives userRole 2 and config "2"; a res of 0 hides it.
                                final int isElite = data.getInt("res");
                                ChatMainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isElite != 0) {
                                            setVisible(isElite);
                                        } else {
                                            setInVisible(isElite);
                                        }
                                    }
                                });
                            } else {
                                ChatMainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setInVisible(0);
                                    }
                                });
                            }
                        } else {
                            ChatMainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setInVisible(0);
                                }
                            });
                        }
                    } catch (Exception e) {
                        try {
                            ChatMainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setInVisible(0);
                                }
                            });
                        } catch (Exception ex) {
                            Log.e(TAG, "onResponse: ", ex);
                        }
                        Log.e(TAG, "onResponse:getIsElite ", e);
                    } finally {
                        // The body is closed on every path through the try, including the
                        // fallback.
                        if (body != null) {
                            body.close();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "isElite: ", e);
        }
    }

    /**
     * Same request pattern as isElite, but res is read as a boolean and every failure path sets
     * isFounder to false.
     */
    private void isFounder() {
        try {
            if (AppStatusManager.userId == null) {
                return;
            }
            ImApi.getIsFounder(AppStatusManager.userId).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ChatMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setFounder(false);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    final String s = body.string();
                    try {
                        JSONObject object = new JSONObject(s);
                        boolean status = object.getBoolean("status");
                        if (status) {
                            JSONObject data = object.getJSONObject("data");
                            String code = data.has("code") ? data.getString("code") : "";
                            if ("10000".equals(code)) {
                                // Only a "10000" code with a boolean res changes isFounder from
                                // its default.
                                final boolean isFounder = data.getBoolean("res");
                                ChatMainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setFounder(isFounder);
                                    }
                                });
                            } else {
                                ChatMainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setFounder(false);
                                    }
                                });
                            }
                        } else {
                            ChatMainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setFounder(false);
                                }
                            });
                        }
                    } catch (Exception e) {
                        try {
                            ChatMainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setFounder(false);
                                }
                            });
                        } catch (Exception ex) {
                            Log.e(TAG, "onResponse: ", ex);
                        }
                        Log.e(TAG, "onResponse:getIsElite ", e);
                    } finally {
                        if (body != null) {
                            body.close();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "isFounder: ", e);
        }
    }

    /**
     * Hands the base class's access token and storeHelper to ImApi; any result is handled inside
     * that call, since nothing here reads a return value.
     */
    private void initAbleToSend() {
            ImApi.getAbleToSendRedPacket(getAccessJwt(), storeHelper);
    }

    private void registerObserver() {
        IMConnectedStatusObservable.getInstance().addObserver(mConnectedStatusObserver);
    }

    private void unRegisterObserver() {
        IMConnectedStatusObservable.getInstance().deleteObserver(mConnectedStatusObserver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is forwarded to the PermissionsManager singleton so the action passed in
        // requestPermissions gets notified.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private void requestPermissions() {
        // Asks for audio recording and external storage write access; both callbacks are empty, so
        // nothing here reacts to a grant or a denial.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                new PermissionsResultAction() {

                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
    }
}
