/*
 * Shows the stickers in the favorite category as a grid and lets the user select and delete them.
 * Stickers are read from the database on a pool thread in onResume and after each deletion, then
 * bound on the UI thread. The setting button toggles selection mode, which rebinds rows to show
 * checkboxes. Row taps fill mSelectedStickers, and the delete button removes those ids after
 * confirmation. Going back reloads StickerManager's categories only if something was deleted.
 */
package com.jalronex.tinsecret.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.emoji.StickerManager;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.StickerDbManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Sticker;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMSticker;
import com.jalronex.tinsecret.chat.utils.SortUtils;

import java.util.ArrayList;
import java.util.List;

public class AddedSingleEmojiActivity extends ChatBaseActivity {

    private final static String TAG = "AddedSingleEmojiActivit";
    LQRRecyclerView rvEmoji;
    TextView tvDelete;

    TextView tvBack;
    TextView tvChatBack;
    TextView tvSetting;
    private List<IMSticker> mStickerList = new ArrayList<>();
    private LQRAdapterForRecyclerView mAdapter;
    /**
     * True while selection mode is on and checkboxes are shown.
     */
    private Boolean checkAble = false;
    /**
     * Sticker ids, as strings, currently selected for deletion.
     */
    private List<String> mSelectedStickers = new ArrayList<>();
    /**
     * Set after any deletion so that going back rebuilds StickerManager's sticker categories.
     */
    private Boolean refreshEmoji = false;
    /**
     * Set right after a deletion so rebound checkboxes come up unchecked. The next checkbox or row
     * tap clears it.
     */
    private Boolean deleteEmoji = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_added_single_emoji);
        initToolbar();
        initView();
        initListener();
    }

    private void initToolbar() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvChatBack = (TextView) findViewById(R.id.back_chat_text);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads categories only when a deletion happened on this screen.
                if (refreshEmoji) {
                    //重新加载表情
                    StickerManager.getInstance().reloadStickCategory();
                }
                finish();
            }
        });

        tvSetting = (TextView) findViewById(R.id.tvFinish);

        tvSetting.setText(R.string.str_set);
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkAble) {
                    tvSetting.setText(R.string.finish);
                    tvDelete.setVisibility(View.VISIBLE);
                    checkAble = true;
                } else {
                    tvSetting.setText(R.string.str_set);
                    tvDelete.setVisibility(View.GONE);
                    checkAble = false;
                }
                // The delete button is enabled only while at least one sticker is selected.
                tvDelete.setEnabled(!mSelectedStickers.isEmpty());
                // Rebinds every row so checkboxes appear or disappear. When leaving selection
                // mode, convert also drops each bound row's id from the selection.
                setAdapter();
            }
        });
    }

    private void initView() {
        rvEmoji = (LQRRecyclerView) findViewById(R.id.rvEmoji);
        tvDelete = (TextView) findViewById(R.id.tvDelete);

        tvDelete.setVisibility(View.GONE);
    }

    private void initListener() {
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first listener performs the deletion and the second only closes the dialog.
                showMaterialDialog("", getString(R.string.str_delete_emoji_tips), getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideMaterialDialog();
                        refreshEmoji = true;
                        deleteEmoji = true;
                        // Disabled at once because the selection is emptied below.
                        tvDelete.setEnabled(false);
                        // Deletes using the selected ids before the list is cleared, then reloads
                        // from the database so the grid matches what remains.
                        Sticker.deleteByIds(mSelectedStickers);
                        mSelectedStickers.clear();
                        initData();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideMaterialDialog();
                    }
                });
            }
        });
    }


    /**
     * 初始化数据，开启线程防止页面卡顿
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made elsewhere appear when the user returns.
        initData();
    }

    private void initData() {
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // mStickerList is the adapter's own list. The new contents are built here on a
                // pool thread, and the list is refilled and the adapter told on the UI thread.
                final List<IMSticker> loaded = new ArrayList<>();
                // Reads the favorite category by its id as a string and keeps only id and
                // thumbnail for each sticker, sorted before display.
                List<Sticker> stickers = StickerDbManager.getStickers(String.valueOf(StickerManager.FAVORITE_CATEGORY_ID));
                for (Sticker sticker : stickers) {
                    IMSticker imSticker = new IMSticker();
                    imSticker.setId(sticker.getId());
                    imSticker.setThumbnailUrl(sticker.getThumbnailUrl());
                    loaded.add(imSticker);
                }
                SortUtils.sortIMSticker(loaded);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mStickerList.clear();
                            mStickerList.addAll(loaded);
                            setAdapter();
                        } catch (Exception e) {
                            Log.e(TAG, "run: ", e);
                        }
                    }
                });
            }
        });

    }

    //设置adapter
    private void setAdapter() {
        // The adapter is created once over mStickerList. Later calls only notify it, so every
        // visible row runs convert again, which is how mode changes and deletions reach the
        // checkboxes.
        if (mAdapter == null) {
            mAdapter = new LQRAdapterForRecyclerView<IMSticker>(this, R.layout.item_single_emoji_rv, mStickerList) {
                @Override
                public void convert(LQRViewHolderForRecyclerView helper, IMSticker item, int position) {
                    try {
                        ImageView ivSticker = helper.getView(R.id.ivSticker);
                        CheckBox cb = helper.getView(R.id.cb);
                        // In selection mode a checkbox shows whether its id is selected. Outside
                        // it the box is hidden and unchecked, and its id is removed from the
                        // selection.
                        if (checkAble) {
                            cb.setVisibility(View.VISIBLE);
                            cb.setChecked(mSelectedStickers.contains(String.valueOf(item.getId())));
                        } else {
                            cb.setVisibility(View.GONE);
                            cb.setChecked(false);
                            mSelectedStickers.remove(String.valueOf(item.getId()));
                        }

                        // Right after a deletion, every rebound checkbox is forced unchecked.
                        if (deleteEmoji) {
                            cb.setChecked(false);
                        }

                        // The CheckBox has already toggled itself on click, so this reads its new
                        // state and syncs the selection list.
                        cb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteEmoji = false;
                                if (checkAble) {
                                    if (cb.isChecked()) {
                                        cb.setChecked(true);
                                        mSelectedStickers.add(String.valueOf(item.getId()));
                                    } else {
                                        cb.setChecked(false);
                                        mSelectedStickers.remove(String.valueOf(item.getId()));
                                    }
                                }
                                tvDelete.setEnabled(!mSelectedStickers.isEmpty());
                            }
                        });
                        // A tap anywhere on the row toggles the checkbox by hand and syncs the
                        // selection, but only in selection mode.
                        helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteEmoji = false;
                                if (checkAble) {
                                    if (cb.isChecked()) {
                                        cb.setChecked(false);
                                        mSelectedStickers.remove(String.valueOf(item.getId()));
                                    } else {
                                        cb.setChecked(true);
                                        mSelectedStickers.add(String.valueOf(item.getId()));
                                    }
                                }
                                tvDelete.setEnabled(!mSelectedStickers.isEmpty());
                            }
                        });

                        // Rows with an empty thumbnail skip loading. Otherwise the thumbnail is
                        // turned into a URL by ImApi.getStickGif and loaded.
                        if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
                            ImageLoaderManager.LoadAvatarNetImage(ImApi.getStickGif(item.getThumbnailUrl()), ivSticker);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "convert: ", e);
                    }
                }
            };
            rvEmoji.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
