/*
 * Shows a full-screen, swipeable guide of images before the main screen and opens MainActivity
 * when the user skips, finishes or taps a page that has a link. onCreate builds local file paths
 * on a worker thread, waits for it, then creates one image view per entry of
 * StartActivity.url_guide and hands the list to a ViewPager. Page changes drive the dot indicator,
 * the skip button and the "enter now" button through currentPage, currentIndex and thirdPage. With
 * no connection, or on any error while building pages, it goes straight to MainActivity.
 */
package com.jalronex.tinsecret;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalronex.tinsecret.view.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class GuideActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	Button EntryButton, btn_noAD;
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private GifImageView iv;
	private ImageView iv_default_1, iv_default_2, iv_default_3;
	private TextView[] dots;
	/**
	 * Index of the dot that is currently enabled; setCurDot keeps it in step with the selected
	 * page.
	 */
	private int currentIndex; // 记录当前选中位置
	/**
	 * Page used to look up StartActivity.LinkURL when a page is tapped; set in onPageSelected.
	 */
	private int currentPage = 0;
	private RoundProgressBar roundProgressBar;
	private RelativeLayout skip_rl, skip_rlayout, into_now;
	private LinearLayout three_layout;
	private boolean skip_click;
	private boolean thirdPage;
	private StoreHelper storeHelper;
	private int mTouchSlop = 0;
	private static final String DownloadURL = "https://api.example/splash"; // 后台接口地址

	private String[] images;
	private String[] imagesDefault;
	private String[] imageUrl = { "", "", "" };
	private int progress = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SetContentView No Title Positi
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 在Activity里加入代码，以实现全屏效果
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);
		storeHelper = new StoreHelper(this);

		// Filled with one image view per guide entry and given to the adapter below; stays empty
		// if there is no connection or the build fails.
		views = new ArrayList<View>();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				setImages();
			}
		});
		try {

			if (MainApplication.application.isConnected()) {
				// Both arrays are sized before the thread starts because setImages writes into
				// them by index.
				images = new String[StartActivity.url_guide.length];
				imagesDefault = new String[StartActivity.url_guide.length];
				thread.start();
				// join blocks until setImages returns, so the loop below always sees the paths
				// that setImages filled.
				thread.join();
				boolean firstDownLoaded = "1".equals(storeHelper.getString("firstDownLoad"));
				for (int i = 0; i < images.length; i++) {
					Log.i("TAG===", "finishiTag======" + StartActivity.finishTag[i]);
					iv = new GifImageView(this);
					iv.setLayoutParams(lp);

					// The flag is written on the first run, so every later launch takes this
					// branch. Memory and disk caching are off in both branches, so the image is
					// fetched each time.
					if (firstDownLoaded) {// 第二次进入判断缓存是否存在
						try {
							Glide.with(this).load(StartActivity.url_guide[i]).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
									.centerCrop().into(iv);
							views.add(iv);
						} catch (Exception e) {
							// If the remote load throws, the local path built by setImages for the
							// same index is used instead.
							Glide.with(this).load(Uri.fromFile(new File(imagesDefault[i]))).diskCacheStrategy(DiskCacheStrategy.NONE)
									.skipMemoryCache(true).centerCrop().into(iv);
							views.add(iv);
						}

					} else {// 首次进入直接加载缓存里面的图片

						// Written on every pass of the loop; once stored as "1", the next launch
						// takes the branch above.
						storeHelper.setString("firstDownLoad", "1");
						// 自下而下判断 缓存是否存在，若存在加载缓存图片，若不存在加载默认本地图片
						if ("1".equals(StartActivity.finishTag[i])) {
							try {

								Glide.with(this).load(StartActivity.url_guide[i]).skipMemoryCache(true)
										.diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.guide_default_1).centerCrop().into(iv);
								views.add(iv);
							} catch (Exception e) {
								Glide.with(this).load(Uri.fromFile(new File(imagesDefault[i]))).skipMemoryCache(true)
										.diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.guide_default_1).centerCrop().into(iv);
								views.add(iv);
							}
						} else {
                            try {
                                Glide.with(this).load(StartActivity.url_guide[i]).skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.guide_default_1).centerCrop().into(iv);
                                views.add(iv);
                            } catch (Exception e) {
                                // Last fallback is the bundled drawable, which the other loads
                                // also use as their error image.
                                Glide.with(this).load(R.drawable.guide_default_1).centerCrop().into(iv);
                                views.add(iv);
                            }
						}

					}

				}
			} else {
				// finish does not return from onCreate, so the setup below still runs with an
				// empty page list.
				Intent intent = new Intent(GuideActivity.this, MainActivity.class);
				startActivity(intent);
				this.finish();
			}
		} catch (Exception e) {
			Intent intent = new Intent(GuideActivity.this, MainActivity.class);
			startActivity(intent);
			this.finish();

		}

		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);

		// Paging slop is the distance a finger may move before the ViewPager treats it as a swipe;
		// the listener below uses it to tell taps from drags.
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(this));

		vp.setOnTouchListener(new View.OnTouchListener() {
			int touchFlag = 0;
			float x = 0;
			float y = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// touchFlag stays 0 only for a tap. DOWN resets it, and a MOVE sets it to -1
				// unless the horizontal move is under the slop and at least as large as the
				// vertical one. For example, with a slop of 16, dx 10 and dy 4 keep it 0, while dx
				// 10 and dy 12 set -1.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchFlag = 0;
					x = event.getX();
					y = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = Math.abs(event.getX() - x);
					float dy = Math.abs(event.getY() - y);
					// 移动距离很小时仍视为点击
					if (dx < mTouchSlop && dx >= dy) {
						touchFlag = 0;
						break;
					}
					touchFlag = -1;
					break;
				case MotionEvent.ACTION_UP:
					if (touchFlag == 0) {
						Log.i("TAG====", "这是点击跳转链接---" + StartActivity.LinkURL[currentPage]);
						// A tap opens the link only when the current page has a non-empty URL; it
						// is stored under "linkUrl" for MainActivity to read, and the guide
						// closes.
						if (!TextUtils.isEmpty(StartActivity.LinkURL[currentPage])) {
							storeHelper.setString("linkUrl", StartActivity.LinkURL[currentPage]);
							Intent intent = new Intent();
							intent.setClass(GuideActivity.this, MainActivity.class);
							startActivity(intent);
							GuideActivity.this.finish();
						}
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the ViewPager, so swipes still change pages.
				return false;
			}
		});
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		skip_rl = (RelativeLayout) findViewById(R.id.skip_rl);
		skip_rlayout = (RelativeLayout) findViewById(R.id.skip_rlayout);
		into_now = (RelativeLayout) findViewById(R.id.into_now);
		skip_rl.setOnClickListener(OnClickNoAdBtn);
		skip_rlayout.setOnClickListener(OnClickNoAdBtn);
		into_now.setOnClickListener(OnClickNoAdBtn);
		three_layout = (LinearLayout) findViewById(R.id.ll);

		// A single page is also the last page, so the dots are hidden and "enter now" is shown
		// from the start; images is null when the connection check failed.
		if (images != null && images.length == 1) {
			into_now.setVisibility(View.VISIBLE);
			three_layout.setVisibility(View.GONE);
		}
		initDots();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initDots() {
		try {
			// Dots are the first images.length children of the dot layout, so the layout needs at
			// least that many. Errors, such as a null images array, are swallowed and leave no
			// dots.
			dots = new TextView[images.length];
			for (int i = 0; i < images.length; i++) {
				dots[i] = (TextView) three_layout.getChildAt(i);
				dots[i].setVisibility(View.VISIBLE);

				dots[i].setEnabled(false);// 都设为默认状态
				dots[i].setOnClickListener(this);
				dots[i].setTag(i);// 设置TAG号与下标号一致
			}

			currentIndex = 0;
			dots[currentIndex].setEnabled(true);// 设置第一个为选中状态
		} catch (Exception e) {

		}

	}

	/**
	 *
	 * 设置当前页面的位置
	 */
	private void setCurView(int position) {
		// Out-of-range positions are ignored so a bad tag cannot move the pager.
		if (position < 0 || position >= images.length) {
			return;
		}

		vp.setCurrentItem(position);
	}

	/**
	 *
	 * 设置当前的小点的位置
	 */
	private void setCurDot(int positon) {
		// Enables the new dot before disabling the old one; for example, going from 0 to 2 enables
		// dots[2], disables dots[0] and sets currentIndex to 2. The same position is a no-op.
		if (positon < 0 || positon > images.length - 1 || currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(true);
		dots[currentIndex].setEnabled(false);
		currentIndex = positon;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageSelected(int position) {
		// 设置底部小点选中状态
		currentPage = position;
		// A skips value of "1" shows the skip button on this page; any other value hides it.
		if (StartActivity.skips[position].equals("1")) {
			skip_rlayout.setVisibility(View.VISIBLE);
		} else {
			skip_rlayout.setVisibility(View.GONE);

		}
		// With three images, position 2 is the last page: the dots hide, "enter now" shows, and
		// thirdPage lets the timed skip leave.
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

	/**
	 *
	 * 进度条结束后自动跳过
	 */
	private void skipAimation() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Steps progress from its current value to 100, one step every 50 ms, which is
				// about 5 seconds from 0. The field is never reset, so a second run starts where
				// the first one stopped.
				while (progress <= 100) {
					roundProgressBar.setProgress(progress);

					progress++;
					try {
						Thread.sleep(50);// 50毫秒*100 == 5秒钟后 模拟结束进度条 或自动跳转页面
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Starting the next activity must happen on the UI thread. It is skipped if the
				// user clicked skip or is not on the last page.
				runOnUiThread(new Runnable() {
					public void run() {
						if (!skip_click && thirdPage) {
							Intent intent = new Intent(GuideActivity.this, MainActivity.class);
							startActivity(intent);
							GuideActivity.this.finish();
						}
					}
				});

			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// The tag is the dot's index, set in initDots.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	// 跳过、立即体验：进入主页
	View.OnClickListener OnClickNoAdBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GuideActivity.this, MainActivity.class);
			startActivity(intent);
			GuideActivity.this.finish();

		}
	};

	// 本地应用默认图片
	public void setImages() {

		try {

			for (int i = 0; i < StartActivity.url_guide.length; i++) {
				// Default path is filesDir + "/images/" + a 1-based number + imgEndStr[i]; for i =
				// 0 that is ".../images/1" followed by the suffix.
				imagesDefault[i] = new String(MainApplication.application.getFilesDir().getAbsolutePath() + "/images/" + (i + 1) + StartActivity.imgEndStr[i]);
				Log.i("TAG===", "显示图片Default" + imagesDefault[i]);
			}

			for (int i = 0; i < StartActivity.url_guide.length; i++) {
				// Uses the "new" prefix plus url_guide_load[i]. An exception in either loop is
				// only logged, which leaves the later entries null.
				images[i] = new String(MainApplication.application.getFilesDir().getAbsolutePath() + "/images/" + "new" + StartActivity.url_guide_load[i]);
				Log.i("TAG===", "显示图片" + images[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
