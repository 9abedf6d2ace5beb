/*
 * Shows one sticker category passed in through the launch intent, with its cover, its name, a grid
 * of its stickers and a button that downloads the whole category. Tapping a sticker opens a dialog
 * that previews it, downloading the file first if there is no local copy, and from there it can be
 * added to the favorites category or forwarded to SessionSelectActivity as a sticker message.
 * Network and database work runs on ThreadPoolFactory's normal pool, and each view update is
 * handed back through runOnUiThread. onCreate binds the views before initParam writes to them, and
 * initParam fills mStickerList, which initData then sorts and hands to the adapter on every
 * resume.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.chat.emoji.StickerManager;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.db.model.Category;
import com.jalronex.tinsecret.chat.sdk.db.model.Sticker;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.StickerAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMCategory;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMSticker;
import com.jalronex.tinsecret.chat.sdk.utils.FileDownloadUtils;
import com.jalronex.tinsecret.chat.sdk.utils.FileUtils;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class PreViewEmojiActivity extends AppCompatActivity {

    /**
     * These views are bound by findViewById in initToolbar and initView, and they stay null until
     * onCreate has run those methods.
     */
    TextView tvChatBack;
    TextView tvBack;
    LQRRecyclerView mRvticker;
    ImageView ivCover;
    TextView tvCoverName;
    Button btnDownload;

    private LQRAdapterForRecyclerView mAdapter;
    /**
     * These keys are shared by startActivity and initParam, so renaming one without the other
     * leaves the screen with a null category and isAdd set to false.
     */
    private static final String IMCATEGORY = "IMCategory";
    private static final String ISADD = "isAdd";
    private final static String TAG = "PreViewEmojiActivity";
    IMCategory imCategory;
    private boolean isAdd;
    /**
     * Holds the sticker dialog that is currently open and is set back to null when it is closed;
     * each sticker tap replaces it.
     */
    private CustomDialog mDialog;
    /**
     * The adapter is given this same list, so sorting it in place and calling notifyDataSetChanged
     * refreshes the grid without creating a new adapter.
     */
    private List<IMSticker> mStickerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_emoji);

        // The order matters, because initParam sets text and listeners on views that only exist
        // after initToolbar and initView have bound them.
        initToolbar();
        initView();
        initParam();
    }

    private void initToolbar() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setText(R.string.str_emoji);
        tvChatBack = (TextView) findViewById(R.id.back_chat_text);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        mRvticker = (LQRRecyclerView) findViewById(R.id.rvSticker);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        tvCoverName = (TextView) findViewById(R.id.tvCoverName);
        btnDownload = (Button) findViewById(R.id.btnDownload);
    }

    private void initParam() {
        Intent intent = getIntent();
        imCategory = (IMCategory) intent.getSerializableExtra(IMCATEGORY);
        isAdd = intent.getBooleanExtra(ISADD, false);

        // A missing extra ends setup here, so the cover, the name and the button listener are
        // never set and mStickerList stays empty.
        if (imCategory == null) {
            return;
        }
        // The category's own list is sorted in place before its elements are copied into
        // mStickerList.
        if (!imCategory.getImStickers().isEmpty()) {
            SortUtils.sortIMSticker(imCategory.getImStickers());
            mStickerList.addAll(imCategory.getImStickers());
        }
        if (!TextUtils.isEmpty(imCategory.getCoverUrl())) {
            ImageLoaderManager.LoadAvatarNetImage(ImApi.getStickGif(imCategory.getCoverUrl()), ivCover);
        }
        // A null or empty name becomes "" so that both labels are set to the same safe value.
        String categoryName = TextUtils.isEmpty(imCategory.getName()) ? "" : imCategory.getName();
        tvCoverName.setText(categoryName);
        tvChatBack.setText(categoryName);

        // There are three button states: hidden when the caller passed no add flag, disabled with
        // the added label when Category.isExists reports this id, and otherwise enabled with the
        // add label.
        if (!isAdd) {
            btnDownload.setVisibility(View.INVISIBLE);
        } else {
            if (Category.isExists(imCategory.getId())) {
                btnDownload.setText(R.string.str_added);
                btnDownload.setEnabled(false);
            } else {
                btnDownload.setText(R.string.str_add);
                btnDownload.setEnabled(true);
            }
        }

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label changes at once, and the final state comes from the download callback.
                btnDownload.setText(R.string.str_downloading);
                ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        FileDownloadUtils.downloadCategory(imCategory, new FileDownloadUtils.CallBack() {
                            @Override
                            protected void onSuccess() {
                                // runOnUiThread runs this on the main thread whichever thread the
                                // callback arrives on, because views may only be changed there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnDownload.setText(R.string.str_added);
                                        btnDownload.setEnabled(false);
                                    }
                                });
                            }

                            @Override
                            protected void onFailure() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The button is enabled again on failure, so a second tap
                                        // retries the download.
                                        btnDownload.setText(R.string.str_add_failure);
                                        btnDownload.setEnabled(true);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so the list is sorted again and the grid is
        // refreshed each time.
        initData();
    }

    private void initData() {
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // With an empty list the adapter is never created and the RecyclerView stays
                // blank.
                if (mStickerList.size() == 0) return;
                SortUtils.sortIMSticker(mStickerList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from building or refreshing the adapter is only logged and
                        // does not close the screen.
                        try {
                            setAdapter();
                        } catch (Exception e) {
                            Log.e(TAG, "run: ", e);
                        }
                    }
                });
            }
        });
    }

    private void setAdapter() {
        // The first call creates the adapter over mStickerList and attaches it, and each later
        // call only tells it that the data changed.
        if (mAdapter == null) {
            mAdapter = new LQRAdapterForRecyclerView(this, R.layout.item_pre_emoji_rv, mStickerList) {
                @Override
                public void convert(LQRViewHolderForRecyclerView helper, final Object item, int position) {
                    try {

                        final ImageView imageView = helper.getView(R.id.ivHeader);
                        final IMSticker sticker = (IMSticker) item;
                        helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The numeric category id is passed as a String, which is the form
                                // StickerManager and StickerAttachment receive below.
                                showChatMsgTransferDialog(String.valueOf(sticker.getCategoryId()), sticker.getName(), sticker.getUrl());
                            }
                        });

                        if (!TextUtils.isEmpty(sticker.getThumbnailUrl())) {
                            ImageLoaderManager.LoadAvatarNetImage(ImApi.getStickGif(sticker.getThumbnailUrl()), imageView);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "convert: ", e);
                    }

                }
            };

            mRvticker.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Builds and shows the preview dialog for one sticker, where category is the sticker's
     * category id, name is its name and stickerPath is its remote url path.
     */
    private void showChatMsgTransferDialog(final String category, final String name, final String stickerPath) {
        View view = View.inflate(this, R.layout.dialog_chat_sticker_transfer, null);
        mDialog = new CustomDialog(this, view, R.style.dialog, 0f);
        // Because the dialog is not cancelable, back presses and outside taps do nothing, and only
        // ivClose or tvSend dismisses it.
        mDialog.setCancelable(false);
        mDialog.show();
        final ImageView ivSticker = (ImageView) view.findViewById(R.id.ivSticker);
        final TextView tvAddSticker = (TextView) view.findViewById(R.id.tvAddSticker);
        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });

        final String uri = StickerManager.getInstance().getStickerBitmapUri(category, stickerPath);

        if (FileUtils.fileExists(uri.replace("file://", ""))) {
            // DiskCacheStrategy.NONE makes Glide skip its disk cache, so the image always comes
            // from the local file.
            GlideUtils.loadImageViewCenterCrop(this, uri, DiskCacheStrategy.NONE, ivSticker);
        } else {
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    FileDownloadUtils.downloadStickUrlSync(stickerPath, new FileDownloadUtils.CallBack() {
                        @Override
                        protected void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GlideUtils.loadImageViewCenterCrop(PreViewEmojiActivity.this, uri, DiskCacheStrategy.NONE, ivSticker);
                                }
                            });
                        }

                        @Override
                        protected void onFailure() {

                        }
                    });
                }
            });
        }

        // The initial label depends on whether this path is already stored under the favorites
        // category.
        if (Sticker.isExists(StickerManager.FAVORITE_CATEGORY_ID, stickerPath)) {
            tvAddSticker.setEnabled(false);
            tvAddSticker.setText(R.string.str_added);
        } else {
            tvAddSticker.setEnabled(true);
            tvAddSticker.setText(R.string.str_add_to_emoji);
        }

        tvAddSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is disabled before the worker starts so that a second tap cannot queue
                // a duplicate add.
                tvAddSticker.setEnabled(false);
                ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The favorites Category row is created on first use, with both its id and
                        // its categoryId set to FAVORITE_CATEGORY_ID.
                        if (!Category.isExists(StickerManager.FAVORITE_CATEGORY_ID)) {
                            Category category = new Category();
                            category.setCategoryId(StickerManager.FAVORITE_CATEGORY_ID);
                            category.setId(StickerManager.FAVORITE_CATEGORY_ID);
                            category.save();
                        }

                        IMSticker sticker = new IMSticker();
                        sticker.setCategoryId(StickerManager.FAVORITE_CATEGORY_ID);
                        sticker.setUrl(stickerPath);
                        // The id is the current time in milliseconds, so two adds within the same
                        // millisecond would share an id.
                        sticker.setId(System.currentTimeMillis());

                        if (!TextUtils.isEmpty(stickerPath)) {
                            // Any path containing "gif" gets a derived thumbnail path. For
                            // example, "imEmoji/abc.gif" loses "imEmoji/" and ".gif" to become
                            // "abc", so the thumbnail is "imThumbnail/abc.png". Other paths reuse
                            // the sticker path itself as the thumbnail.
                            if (stickerPath.contains("gif")) {
                                String thumbnailPath = stickerPath.replace("imEmoji/", "").replace(".gif", "");
                                sticker.setThumbnailUrl("imThumbnail/" + thumbnailPath + ".png");
                            } else {
                                sticker.setThumbnailUrl(stickerPath);
                            }


                            // This runs synchronously, which is acceptable because it is already
                            // on a pool thread.
                            FileDownloadUtils.downloadStickUrlSync(sticker);
                        }

                        // Only gif stickers fetch a separate thumbnail, because for other stickers
                        // the thumbnail and the sticker are the same file.
                        if (!TextUtils.isEmpty(sticker.getThumbnailUrl()) && sticker.getUrl().contains("gif")) {
                            FileDownloadUtils.downloadStickThumbnailSync(sticker);
                        }
                        // StickerManager reloads its categories after the save so that the new
                        // favorite is picked up.
                        StickerManager.getInstance().reloadStickCategory();
                        // The added state and the toast appear once the steps above have returned.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvAddSticker.setEnabled(false);
                                tvAddSticker.setText(R.string.str_added);
                                Toast.makeText(PreViewEmojiActivity.this, getString(R.string.str_add_success), Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                });


            }
        });

        view.findViewById(R.id.tvSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog is dismissed and cleared before the next screen starts, so it is
                    // not left open behind it.
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    // The sticker is packed as JSON into MsgContent, with MsgType set to
                    // ChatMsgType.STICKER, for SessionSelectActivity to read.
                    StickerAttachment stickerAttachment = new StickerAttachment(category, stickerPath, name);
                    Intent intent = new Intent(PreViewEmojiActivity.this, SessionSelectActivity.class);
                    intent.putExtra("MsgType", ChatMsgType.STICKER);
                    intent.putExtra("MsgContent", stickerAttachment.toJson());
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                }
            }
        });
    }


    /**
     * Launches this screen. The category is stored as a Serializable extra, and hasAdd becomes
     * isAdd, which decides whether the download button is shown.
     */
    public static void startActivity(Context context, IMCategory category, boolean hasAdd) {
        Intent intent = new Intent();
        intent.putExtra(IMCATEGORY, category);
        intent.putExtra(ISADD, hasAdd);
        intent.setClass(context, PreViewEmojiActivity.class);
        context.startActivity(intent);
    }

}
