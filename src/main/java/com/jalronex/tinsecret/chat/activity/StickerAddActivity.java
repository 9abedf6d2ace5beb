/*
 * Lists the sticker categories offered by the server and lets the user preview or download each
 * one. Each onResume runs initData, which starts the HTTP request from a pool thread; the callback
 * parses the JSON into IMCategory objects, each holding its IMSticker list, sorts them, and hands
 * them to the UI thread. There the shared imStickerList is refilled and setAdapter builds the
 * adapter once or rebinds it. Opening a preview or finishing a download sets refreshPreActivity,
 * which makes Close relaunch the calling activity with its session extras instead of simply
 * finishing.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Category;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMCategory;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMSticker;
import com.jalronex.tinsecret.chat.sdk.utils.FileDownloadUtils;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.utils.SortUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerAddActivity extends BaseActivity {

	public static final String TAG = StickerAddActivity.class.getSimpleName() + "TAG";

	/**
	 * Activity class to return to, read from EXTRA_CLAZZ; when it is null, Close only finishes
	 * this screen.
	 */
	private Class clazz;
	/**
	 * These four session values are only carried through, unchanged, into the intent Close builds.
	 */
	private int chatType;
	private String sessionName;
	private long sessionServerId;
	private boolean isManager;

	public static final String EXTRA_CLAZZ = "extra_clazz";
	TextView tvBack;
	TextView tvChatBack;

	/**
	 * Backing list handed to the adapter; it is only changed on the UI thread, and each load
	 * replaces its whole contents.
	 */
	private List<IMCategory> imStickerList = new ArrayList<>();

	LQRRecyclerView mCvSticker;
	LinearLayout mllSticker;
	private View mHeaderView;
	private LQRAdapterForRecyclerView<IMCategory> mAdapter;

	/**
	 * Only ever set to true here, by opening a preview or by a successful download; it stays true
	 * for the life of this instance.
	 */
	private boolean refreshPreActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_add);
		mCvSticker = findViewById(R.id.cvSticker);

		// initHeaderView must run before the first setAdapter call, which attaches mHeaderView;
		// that call only happens after a network response, so onCreate has always finished by
		// then.
		initParam();
		initHeaderView();
		initToolbar();
	}

	private void initParam() {
		Intent intent = getIntent();
		clazz = (Class) intent.getSerializableExtra(EXTRA_CLAZZ);
		// Missing extras fall back to 0L, 0, false and null.
		sessionServerId = intent.getLongExtra("sessionServerId",0L);
		chatType = intent.getIntExtra("chatType",0);
		sessionName = intent.getStringExtra("sessionName");
		isManager = intent.getBooleanExtra("isManager",false);
	}

	private void initHeaderView() {
		mHeaderView = View.inflate(this, R.layout.header_sticker_rv, null);
		mllSticker = mHeaderView.findViewById(R.id.llSticker);
	}

	private void initToolbar() {
		tvBack = findViewById(R.id.tvBack);
		tvBack.setText(R.string.close);
		tvChatBack = findViewById(R.id.back_chat_text);
		tvChatBack.setText(R.string.str_emoji);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both are needed: with clazz set but nothing opened or added, Close just
				// finishes.
				if (clazz != null && refreshPreActivity) {
					Intent intent = new Intent(StickerAddActivity.this, clazz);
					intent.putExtra("sessionServerId",sessionServerId);
					intent.putExtra("chatType",chatType);
					intent.putExtra("sessionName",sessionName);
					intent.putExtra("isManager",isManager);
					// With CLEAR_TOP, an instance of clazz already in the task is brought forward
					// and every activity above it, this one included, is closed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the preview or after a download fetches the
		// list again and refreshes each button's added state.
		initData();
	}

	private void initData() {
		// The pool thread only enqueues the call; OkHttp runs the callback on its own background
		// thread, so no view may be touched there.
		ThreadPoolFactory.getNormalPool().execute(new Runnable() {
			@Override
			public void run() {
				ImApi.getAllOfficialEmoji().enqueue(new Callback() {
					// On a network failure the list currently shown is left as it is.
					@Override
					public void onFailure(Call call, IOException e) {

					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						ResponseBody responseBody = response.body();
						try {
							String result = responseBody.string();
							JSONObject jsonObject = new JSONObject(result);
							boolean status = jsonObject.getBoolean("status");
							if (status) {
								JSONObject data = jsonObject.getJSONObject("data");
								// A missing code yields "", which never equals "10000", so the
								// list is only rebuilt when the server sends exactly that code.
								String rootCode = data.has("code") ? data.getString("code") : "";
								if ("10000".equals(rootCode)) {
									List<IMCategory> imStickers = new ArrayList<>();
									JSONArray jsonArray = data.getJSONArray("res");
									// Each element of res becomes one IMCategory; for example, 3
									// elements with 5, 0 and 2 emojis give 3 categories holding 7
									// stickers in all.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject stickersJson = jsonArray.getJSONObject(i);
										long id = stickersJson.getLong("id");
										// getString throws when the key is absent, so one
										// incomplete entry aborts the whole response through the
										// catch below.
										String name = StrUtil.isNull(stickersJson.getString("name")) ? "" : stickersJson.getString("name");
										String coverUrl = StrUtil.isNull(stickersJson.getString("coverUrl")) ? "" : stickersJson.getString("coverUrl");
										IMCategory imCategory = new IMCategory();
										imCategory.setId(id);
										imCategory.setName(name);
										imCategory.setCoverUrl(coverUrl);
										// This local list shadows the field of the same name; it
										// holds only this category's stickers.
										List<IMSticker> imStickerList = new ArrayList<>();
										imCategory.setImStickers(imStickerList);
										JSONArray jsonArray1 = stickersJson.getJSONArray("emojis");
										for (int j = 0; j < jsonArray1.length(); j++) {
											JSONObject stickerJson = jsonArray1.getJSONObject(j);
											long stickerId = stickerJson.getLong("id");
											String stickerName = StrUtil.isNull(stickerJson.getString("name")) ? "" : stickerJson.getString("name");
											String url = StrUtil.isNull(stickerJson.getString("url")) ? "" : stickerJson.getString("url");
											String thumbnailUrl = StrUtil.isNull(stickerJson.getString("thumbnailUrl")) ? "" : stickerJson.getString("thumbnailUrl");
											IMSticker imSticker = new IMSticker();
											imSticker.setId(stickerId);
											// Each sticker records the id of the category it came
											// from.
											imSticker.setCategoryId(id);
											imSticker.setName(stickerName);
											imSticker.setUrl(url);
											imSticker.setThumbnailUrl(thumbnailUrl);
											imStickerList.add(imSticker);
										}
										imStickers.add(imCategory);
									}
									// Sorted in place before being passed on, so the screen always
									// shows the sorted order.
									SortUtils.sortIMCategory(imStickers);
									final List<IMCategory> sortedStickers = imStickers;
									// The list, adapter and RecyclerView must be touched on the UI
									// thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The contents are replaced rather than the field
											// reassigned, because the adapter keeps a reference to
											// this same list instance.
											imStickerList.clear();
											imStickerList.addAll(sortedStickers);
											setAdapter();
										}
									});
								}
							}
						} catch (Exception e) {
							// Any parse error drops the whole response and leaves the current list
							// unchanged.
							Log.e(TAG, "getOpenedChatRoom: ", e);
						} finally {
							// The body is closed in finally so it is released on success and on a
							// parse failure alike.
							if (responseBody != null) {
								responseBody.close();
							}
						}
					}
				});
			}
		});
	}

	private void setAdapter() {
		// The first call builds the adapter and its header; later calls reattach the same adapter
		// and redraw it from the refilled list.
		if (mAdapter == null) {
			mAdapter = new LQRAdapterForRecyclerView<IMCategory>(this, R.layout.item_sticker_rv, imStickerList) {
				@Override
				public void convert(LQRViewHolderForRecyclerView helper, final IMCategory item, int position) {
					final ImageView imageView = helper.getView(R.id.ivHeader);
					imageView.setVisibility(View.VISIBLE);
					// With an empty cover URL no image load is started for that row.
					if (!TextUtils.isEmpty(item.getCoverUrl())) {
						ImageLoaderManager.LoadAvatarNetImage(ImApi.getStickGif(item.getCoverUrl()), imageView);
					}
					helper.setText(R.id.tvName, item.getName());
					helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            // Set before leaving, so Close later relaunches clazz.
                            refreshPreActivity = true;
                            PreViewEmojiActivity.startActivity(StickerAddActivity.this, item, true);
						}
					});
					final Button btn = helper.getView(R.id.btnDownload);
					// Button state is read from the local database on every bind, so the
					// notifyDataSetChanged after each resume shows categories added elsewhere.
					if (Category.isExists(item.getId())) {
						btn.setText(R.string.str_added);
						btn.setEnabled(false);
					} else {
						btn.setText(R.string.str_add);
						btn.setEnabled(true);
					}
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The download runs on a pool thread; both callbacks switch to the UI
							// thread because they hide the progress dialog and change the button.
							btn.setText(R.string.str_downloading);
							showProgress(StickerAddActivity.this);
							ThreadPoolFactory.getNormalPool().execute(new Runnable() {
								@Override
								public void run() {
									FileDownloadUtils.downloadCategory(item, new FileDownloadUtils.CallBack() {
										@Override
										protected void onSuccess() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													hideProgress(StickerAddActivity.this);
													btn.setText(R.string.str_added);
													btn.setEnabled(false);
													refreshPreActivity = true;
												}
											});
										}

										@Override
										protected void onFailure() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													hideProgress(StickerAddActivity.this);
													btn.setText(R.string.str_add_failure);
													// Re-enabled so the user can try again.
													btn.setEnabled(true);
												}
											});
										}
									});
								}
							});
						}
					});
				}
			};
			// The header is attached only once, when the adapter is created.
			mAdapter.addHeaderView(mHeaderView);
			mCvSticker.setAdapter(mAdapter.getHeaderAndFooterAdapter());
		} else {
			mCvSticker.setAdapter(mAdapter.getHeaderAndFooterAdapter());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The extra keys used here must match the ones initParam reads.
	 */
	public static void startActivity(Context context, Class clazz,long sessionServerId,int chatType,String sessionName,boolean isManager) {
		Intent intent = new Intent(context, StickerAddActivity.class);
		intent.putExtra(EXTRA_CLAZZ, clazz);
		intent.putExtra("sessionServerId",sessionServerId);
		intent.putExtra("chatType",chatType);
		intent.putExtra("sessionName",sessionName);
		intent.putExtra("isManager",isManager);
		context.startActivity(intent);
	}
}
