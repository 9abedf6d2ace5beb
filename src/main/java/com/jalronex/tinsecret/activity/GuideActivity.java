/*
 * Shows a full-screen, swipeable guide of images before the main screen, and checks for an app
 * update first. onCreate fills local file paths on a worker thread that it joins, then builds one
 * GifImageView per guide URL from StartActivity's static arrays and loads each with Glide, with a
 * locally saved copy or a bundled drawable as fallback. Page changes keep a row of dot indicators,
 * a skip button and a final enter button in step with the ViewPager, and tapping a dot jumps to
 * its page. A tap (not a swipe) on a page that has a link stores that link and opens MainActivity,
 * as do the skip and enter buttons.
 */
package com.jalronex.tinsecret.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.adapter.ViewPagerAdapter;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.base.view.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

public class GuideActivity extends BaseActivity implements OnClickListener, OnPageChangeListener {
    /**
     * Static handle to the running instance, set in onCreate before versionUpdate runs and cleared
     * in onDestroy.
     */
    public static GuideActivity thisActivity;

    /**
     * Static so that the static showUpdateDialog can build the dialog and its click listeners can
     * dismiss it.
     */
    private static AlertDialog videoDialog, dialog;

    private ViewPager vp;

    private ViewPagerAdapter vpAdapter;

    private StoreHelper storeHelper;

    private List<View> views;

    /**
     * One dot per guide image, in page order; only the dot at currentIndex is enabled.
     */
    private TextView[] dots;

    /**
     * Index of the enabled dot, kept by setCurDot; currentPage is set separately by onPageSelected
     * and indexes LinkURL for taps.
     */
    private int currentIndex;

    private int currentPage = 0;

    /**
     * Scaled paging slop from ViewConfiguration; horizontal movement at or beyond it marks a touch
     * as a swipe rather than a tap.
     */
    private int mTouchSlop = 0;

    private RoundProgressBar roundProgressBar;

    private boolean skip_click;

    private int progress = 0;

    private VideoView mVideoView;

    private RelativeLayout into_now;

    private LinearLayout three_layout;

    private String[] images, imagesDefault;

    private RelativeLayout skip_rl, skip_rlayout;

    /**
     * True while the last page is selected, set in onPageSelected.
     */
    private boolean thirdPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);

        thisActivity = this;

        storeHelper = new StoreHelper(this);

        // Runs after thisActivity and storeHelper are set: it reads the stored versionName through
        // storeHelper and hands thisActivity to the update dialog as its Context.
        versionUpdate(StartActivity.VersionCode);

        views = new ArrayList<View>();

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // setImages writes into images and imagesDefault, so both arrays are sized to
        // url_guide.length before the thread starts.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                setImages();
            }
        });


        try {
            if (StartActivity.isConnect) {
                images = new String[StartActivity.url_guide.length];
                imagesDefault = new String[StartActivity.url_guide.length];

                thread.start();
                // join blocks until setImages returns, so the loop below reads fully built paths
                // in imagesDefault and the filled images array.
                thread.join();
                boolean firstDownLoaded = "1".equals(storeHelper.getString("firstDownLoad"));
                // Builds one page per guide URL, in order, and every branch adds iv to views
                // exactly once, so views index i lines up with finishTag, LinkURL and skips index
                // i.
                for (int i = 0; i < images.length; i++) {
                    LogUtils.i("TAG===", "finishiTag======" + StartActivity.finishTag[i]);
                    final GifImageView iv = new GifImageView(this);
                    iv.setScaleType(ScaleType.CENTER);
                    iv.setLayoutParams(params);
                    RequestListener listener;
                    // Both callbacks return false so Glide keeps its own handling: the error
                    // fallback runs on failure and the image is set on success; a loaded image
                    // also gets a black background on API 23 and above.
                    listener = new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    iv.setBackgroundColor(getBaseContext().getResources().getColor(R.color.black));
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            return false;
                        }
                    };
                    // The first run stores "firstDownLoad" = "1" and uses options that show
                    // guide_default_1 on error. Later runs fall back to the saved copy on error.
                    if (firstDownLoaded) {
                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .fitCenter()
                                ;

                        try {
                            // A failed network load chains to a second request for the saved local
                            // copy at imagesDefault[i], using the same listener and options.
                            Glide
                                    .with(this)
                                    .load(StartActivity.url_guide[i])
                                    .listener(listener)
                                    .apply(options)
                                    .error(Glide
                                            .with(this)
                                            .load(Uri.fromFile(new File(imagesDefault[i])))
                                            .listener(listener)
                                            .apply(options))
                                    .into(iv);
                            views.add(iv);
                        } catch (Exception e) {
                            // If building the request throws, the page shows the local copy
                            // directly; views.add still runs once for this page.
                            Glide
                                    .with(this)
                                    .load(Uri.fromFile(new File(imagesDefault[i])))
                                    .listener(listener)
                                    .apply(options)
                                    .into(iv);
                            views.add(iv);
                        }
                    } else {
                        storeHelper.setString("firstDownLoad", "1");
                        // Same caching rules as the branch above (no disk cache, no memory cache),
                        // but the error case shows the bundled guide_default_1 drawable instead of
                        // the local file.
                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .fitCenter()
                                .error(R.drawable.guide_default_1)
                                ;

                        // Whatever finishTag[i] holds, the page loads url_guide[i] with the
                        // drawable fallback; the local file is used only if the call throws.
                        if ("1".equals(StartActivity.finishTag[i])) {
                            try {
                                Glide
                                        .with(this)
                                        .load(StartActivity.url_guide[i])
                                        .listener(listener)
                                        .apply(options)
                                        .into(iv);
                                views.add(iv);

                            } catch (Exception e) {
                                Glide
                                        .with(this)
                                        .load(Uri.fromFile(new File(imagesDefault[i])))
                                        .listener(listener)
                                        .apply(options)
                                        .into(iv);
                                views.add(iv);
                            }
                        } else {
                            try {
                                Glide
                                        .with(this)
                                        .load(StartActivity.url_guide[i])
                                        .listener(listener)
                                        .apply(options)
                                        .into(iv);
                                views.add(iv);
                            } catch (Exception e) {
                                Glide
                                        .with(this)
                                        .load(Uri.fromFile(new File(imagesDefault[i])))
                                        .listener(listener)
                                        .apply(options)
                                        .into(iv);
                                views.add(iv);
                            }
                        }
                    }
                }
            } else {
                // Offline: go straight to MainActivity. The rest of onCreate still runs with
                // images left null, which the null check before the single-page case and the catch
                // in initDots absorb.
                startActivity(new Intent(this, MainActivity.class));
                GuideActivity.this.finish();
            }
        } catch (Exception e) {
            // Any exception while building pages, including one thrown by a local fallback load
            // inside a catch, leaves the guide the same way.
            startActivity(new Intent(this, MainActivity.class));
            GuideActivity.this.finish();
        }

        vp = (ViewPager) findViewById(R.id.viewpager);

        vpAdapter = new ViewPagerAdapter(views);

        vp.setAdapter(vpAdapter);


        vp.setOnPageChangeListener(this);

        final ViewConfiguration configration = ViewConfiguration.get(this);

        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configration);

        // Tells a tap from a swipe by comparing each move with the down point.
        vp.setOnTouchListener(new OnTouchListener() {
            float x, y;
            int touchFlag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = ev.getX();
                        y = ev.getY();
                        touchFlag = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Each move recomputes touchFlag from the down point, so only the last
                        // move before UP decides. Example with slop 16: 20 px across marks a
                        // swipe; 5 across and 10 down also gives -1 because vertical movement
                        // dominates; 5 across and 2 down keeps it a tap.
                        float xDiff = Math.abs(ev.getX() - x);
                        float yDiff = Math.abs(ev.getY() - y);

                        if (xDiff >= mTouchSlop || xDiff < yDiff) {
                            touchFlag = -1;
                        } else {
                            touchFlag = 0;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // A tap opens MainActivity only when the current page has a non-empty
                        // LinkURL; the link is passed on through storeHelper under the key
                        // linkUrl.
                        if (touchFlag == 0) {
                            LogUtils.i("TAG====", "这是点击跳转链接---" + StartActivity.LinkURL[currentPage]);
                            if (!TextUtils.isEmpty(StartActivity.LinkURL[currentPage])) {
                                storeHelper.setString("linkUrl", StartActivity.LinkURL[currentPage]);
                                Intent intent = new Intent();
                                intent.setClass(GuideActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        break;

                    default:
                        break;
                }

                // Returning false leaves the gesture to the ViewPager, so swipes keep paging.
                return false;
            }
        });


        roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);

        skip_rl = (RelativeLayout) findViewById(R.id.skip_rl);
        skip_rlayout = (RelativeLayout) findViewById(R.id.skip_rlayout);
        into_now = (RelativeLayout) findViewById(R.id.into_now);

        // All three buttons leave the guide for MainActivity.
        skip_rl.setOnClickListener(OnClickNoAdBtn);
        skip_rlayout.setOnClickListener(OnClickNoAdBtn);
        into_now.setOnClickListener(OnClickNoAdBtn);

        three_layout = (LinearLayout) findViewById(R.id.ll);

        // onPageSelected does not run for the first page shown, so with a single image the enter
        // button is shown and the dot row hidden here.
        if (images != null && images.length == 1) {
            into_now.setVisibility(View.VISIBLE);
            three_layout.setVisibility(View.GONE);
        }

        initDots();
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only if a newer GuideActivity has not already replaced it.
        if (thisActivity == this) {
            thisActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Inflates one guide_dot per image into the dot row, tags each with its index for onClick, and
     * enables dot 0 to match the first page. When images is null the exception is swallowed and no
     * dots are added.
     */
    private void initDots() {
        try {
            dots = new TextView[images.length];

            for (int i = 0; i < images.length; i++) {
                View viewa = getLayoutInflater().inflate(R.layout.guide_dot, null);
                TextView tvDot = (TextView) viewa.findViewById(R.id.tvDot);
                tvDot.setEnabled(false);

                tvDot.setOnClickListener(this);

                tvDot.setTag(i);

                three_layout.addView(viewa);

                dots[i] = tvDot;
            }
            currentIndex = 0;

            dots[currentIndex].setEnabled(true);
        } catch (Exception e) {

        }
    }

    private void setCurView(int position) {
        // Ignores positions outside 0..images.length-1; with three images, -1 and 3 are both
        // dropped.
        if (position < 0 || position >= images.length) {
            return;
        }
        vp.setCurrentItem(position);
    }

    /**
     * Moves the enabled state from the old dot to positon; an out-of-range position, or the one
     * already current, leaves the dots unchanged.
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > images.length - 1
                || currentIndex == positon) {
            return;
        }

        dots[positon].setEnabled(true);
        dots[currentIndex].setEnabled(false);

        currentIndex = positon;
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // skips is indexed by page; a value of "1" shows the skip button on that page.
        if (StartActivity.skips[position].equals("1")) {
            skip_rlayout.setVisibility(View.VISIBLE);
        } else {
            skip_rlayout.setVisibility(View.GONE);
        }

        // Example with three images: positions 0 and 1 show the dots, and position 2 hides them
        // and shows the enter button.
        if (position == images.length - 1) {
            thirdPage = true;
            three_layout.setVisibility(View.GONE);
            into_now.setVisibility(View.VISIBLE);
        } else {
            thirdPage = false;
            three_layout.setVisibility(View.VISIBLE);
            into_now.setVisibility(View.GONE);
        }
        setCurDot(position);
    }

    private void skipAimation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progress <= 100) {
                    roundProgressBar.setProgress(progress);

                    progress += 1;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!skip_click) {
                            if (thirdPage) {
                                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    View.OnClickListener OnClickNoAdBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
            startActivity(intent);
            GuideActivity.this.finish();
        }
    };

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onClick(View v) {
        // Dot tags are the Integer indices set in initDots.
        int position = (Integer) v.getTag();
        setCurView(position);
        // If the page change has already moved the dot, setCurDot returns early because
        // currentIndex already matches.
        setCurDot(position);
    }

    /**
     * Builds local paths in the guide image folder that StartActivity downloads into
     * (FileUtils.getGuideImgPath, filesDir/guidImg/). Defaults are named by 1-based position plus
     * imgEndStr[i]; for example, i = 0 with ".gif" gives ".../guidImg/1.gif". images uses
     * url_guide_load[i]. On an exception, entries filled before it are kept.
     */
    public void setImages() {
        try {
            for (int i = 0; i < StartActivity.url_guide.length; i++) {
                imagesDefault[i] = new String(FileUtils.getGuideImgPath(MainApplication.application)
                        + (i + 1) + StartActivity.imgEndStr[i]);
                LogUtils.i("guide=", "显示图片Default" + imagesDefault[i]);
            }

            for (int i = 0; i < StartActivity.url_guide.length; i++) {
                images[i] = new String(FileUtils.getGuideImgPath(MainApplication.application)
                        + StartActivity.url_guide_load[i]);
                LogUtils.i("guide=", "显示图片" + images[i]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the release notes from StartActivity.VersionDesc, one entry per line, and shows the
     * update dialog only when updateVersion finds VersionCode newer than the stored versionName. A
     * null array leaves the notes empty; an empty array gives a fixed placeholder text.
     */
    public void versionUpdate(String VersionCode) {
        JSONArray jsonArray = StartActivity.VersionDesc;
        StringBuffer content = new StringBuffer();
        String versionName = storeHelper.getString("versionName");
        try {
            if (jsonArray != null) {
                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LogUtils.i("versionUpdate", jsonArray.getString(i));
                        content.append(jsonArray.getString(i));
                        content.append("\n");
                    }
                } else {
                    content.append("暂无更新内容");
                }
            }
            if (updateVersion(VersionCode, versionName)) {
                showUpdateDialog(content.toString(), thisActivity, 1, VersionCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示更新
     */
    public boolean updateVersion(String VersionL, String versionName) {
        // Compares dotted versions numerically, segment by segment from the left, and a missing
        // stored segment counts as 0. Examples: "1.2.10" against "1.2.9" returns true at the third
        // segment; "1.2" against "1.2.1" returns false because only VersionL's two segments are
        // compared and they match. An empty string on either side, or a segment that is not an
        // integer, gives false.
        try {
            if (!TextUtils.isEmpty(VersionL) && !TextUtils.isEmpty(versionName)) {
                String arrLtmp[] = VersionL.split("\\.");
                String arrNtmp[] = versionName.split("\\.");
                if (arrLtmp.length > 0) {
                    for (int i = 0; i < arrLtmp.length; i++) {
                        int stored = i < arrNtmp.length ? Integer.parseInt(arrNtmp[i]) : 0;
                        if (Integer.parseInt(arrLtmp[i]) > stored) {
                            return true;
                        } else if (Integer.parseInt(arrLtmp[i]) < stored) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * noNeedUpdate 0 shows an up-to-date notice with one confirm button; any other value shows
     * VersionL, the release notes, and the ignore and go-to-update buttons. This file calls it
     * only with 1.
     */
    private static void showUpdateDialog(String content, final Context context, int
            noNeedUpdate, String VersionL) {
        dialog = new AlertDialog.Builder(context, R.style.testDlg)
                .create();
        // show() comes first so that AlertDialog's own layout is installed before setContentView
        // replaces it; the findViewById calls below then find views from updateversion.
        dialog.show();
        dialog.setContentView(R.layout.updateversion);
        dialog.setCanceledOnTouchOutside(false);
        TextView ignore_text = (TextView) dialog.findViewById(R.id.ignore_text);
        TextView goto_text = (TextView) dialog.findViewById(R.id.goto_text);
        TextView update_text = (TextView) dialog.findViewById(R.id.update_text);
        LinearLayout confirm_layout = (LinearLayout) dialog.findViewById(R.id.confirm_layout);
        LinearLayout goto_layout = (LinearLayout) dialog.findViewById(R.id.goto_layout);
        TextView title_text = (TextView) dialog.findViewById(R.id.title_text);

        if (noNeedUpdate == 0) {
            title_text.setText("当前已是最新版本!");
            confirm_layout.setVisibility(View.VISIBLE);
            goto_layout.setVisibility(View.GONE);
            update_text.setVisibility(View.GONE);
        } else {
            title_text.setText("发现新版本:" + VersionL);
            confirm_layout.setVisibility(View.GONE);
            goto_layout.setVisibility(View.VISIBLE);
            update_text.setVisibility(View.VISIBLE);
            update_text.setText(content);
        }
        //确认
        confirm_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //忽略
        ignore_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //去更新
        goto_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                downloadApk();
            }
        });
    }
}
