/*
 * Shows the sticker categories stored on the device and lets the user remove one, then reopens the
 * calling screen if anything changed. On create it reads the launch extras, wires the close and
 * single-emoji buttons, then loads data. A pool thread turns each stored Category and its Sticker
 * rows into IMCategory and IMSticker objects and swaps them into the list backing the adapter. It
 * then hands off to the UI thread to build or refresh the adapter. Removing a category deletes its
 * rows on a pool thread and then, on the UI thread, drops it from the list and reloads the
 * in-memory sticker set.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.chat.emoji.StickerManager;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.CategoryManager;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.StickerDbManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Category;
import com.jalronex.tinsecret.chat.sdk.db.model.Sticker;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMCategory;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMSticker;

import java.util.ArrayList;
import java.util.List;

public class StickerSettingActivity extends BaseActivity {
    private static final String TAG = StickerSettingActivity.class.getSimpleName();
    /**
     * Extra key for the Class of the screen to relaunch on close; written by startActivity and
     * read back in initParam.
     */
    public static final String EXTRA_CLAZZ = "extra_clazz";

    TextView tvBack;
    TextView tvChatBack;
    TextView tvSingleEmoji;
    LQRRecyclerView mCvSticker;

    private List<IMCategory> imStickerList = new ArrayList<>();
    private LQRAdapterForRecyclerView<IMCategory> mAdapter;
    /**
     * Screen to relaunch on close; when absent it stays null and closing only finishes this
     * activity.
     */
    private Class clazz;
    //返回的时候重新刷新上个页面
    private boolean refreshPreActivity = false;

    /**
     * The session extras below are kept only to pass back to clazz on close; missing extras
     * default to 0, null and false.
     */
    private long sessionServerId;
    private int chatType;
    private String sessionName;
    private boolean isManager = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_setting);
        tvSingleEmoji = findViewById(R.id.tvSingleEmoji);
        mCvSticker = findViewById(R.id.cvSticker);
        // Order matters: initParam fills clazz and the session fields used by the close handler,
        // and initData runs last because it posts setAdapter, which needs mCvSticker.
        initParam();
        initToolbar();
        initListener();
        initData();

    }

    private void initParam() {
        Intent intent = getIntent();
        clazz = (Class) intent.getSerializableExtra(EXTRA_CLAZZ);
        sessionServerId = intent.getLongExtra("sessionServerId",0);
        chatType = intent.getIntExtra("chatType",0);
        sessionName = intent.getStringExtra("sessionName");
        isManager = intent.getBooleanExtra("isManager",false);
    }


    private void initToolbar() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setText(R.string.close);
        tvChatBack = (TextView) findViewById(R.id.back_chat_text);
        tvChatBack.setText(R.string.str_my_emoji);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relaunch only after a change (single-emoji page opened or a category removed);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing clazz instance forward and removes
                // activities above it, this one included.
                if (clazz != null && refreshPreActivity) {
                    Intent intent = new Intent(StickerSettingActivity.this, clazz);
                    intent.putExtra("sessionServerId",sessionServerId);
                    intent.putExtra("chatType",chatType);
                    intent.putExtra("sessionName",sessionName);
                    intent.putExtra("isManager",isManager);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });
    }

    private void initListener(){
        tvSingleEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before leaving because edits made on the single-emoji page are not visible
                // here, so the caller is refreshed regardless.
                refreshPreActivity = true;
                startActivity(new Intent(StickerSettingActivity.this, AddedSingleEmojiActivity.class));
            }
        });
    }


    private void initData() {
        // Database reads run off the main thread; results go into a local list first and reach
        // imStickerList only when complete.
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override public void run() {
                List<Category> categorys = CategoryManager.getCategorys();
                List<IMCategory> imCategoryList = new ArrayList<>();
                for (Category entity : categorys) {
                    IMCategory category = new IMCategory();
                    category.setId(entity.getCategoryId());
                    category.setName(entity.getName());
                    category.setCoverUrl(entity.getCoverUrl());
                    List<IMSticker> imStickers = new ArrayList<>();
                    category.setImStickers(imStickers);
                    // Sticker rows are looked up by the category id converted to a string.
                    List<Sticker> Stickers = StickerDbManager.getStickers(String.valueOf(entity.getCategoryId()));
                    for (Sticker entity1 : Stickers) {
                        IMSticker sticker = new IMSticker();
                        sticker.setId(entity1.getId());
                        sticker.setCategoryId(entity1.getCategoryId());
                        sticker.setName(entity1.getName());
                        sticker.setUrl(entity1.getUrl());
                        sticker.setThumbnailUrl(entity1.getThumbnailUrl());
                        imStickers.add(sticker);
                    }
                    imCategoryList.add(category);
                }
                // Mutated in place rather than replaced, because the adapter was built over this
                // same list object and would not see a new one.
                imStickerList.clear();
                imStickerList.addAll(imCategoryList);
                StickerSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // First call creates the adapter; any later call only reattaches and
                        // notifies it.
                        setAdapter();
                    }
                });
            }
        });
    }


    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new LQRAdapterForRecyclerView<IMCategory>(this, R.layout.item_sticker_rv, imStickerList) {
                @Override
                public void convert(LQRViewHolderForRecyclerView helper, final IMCategory item, int position) {
                    ImageView ivHeader = helper.getView(R.id.ivHeader);
                    ivHeader.setVisibility(View.VISIBLE);
                    // With no cover URL the image view is left as it is.
                    if (!TextUtils.isEmpty(item.getCoverUrl())) {
                        ImageLoaderManager
                                .LoadAvatarNetImage(ImApi.getStickGif(item.getCoverUrl()), ivHeader);
                    }
                    helper.setText(R.id.tvName, item.getName());

                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            PreViewEmojiActivity.startActivity(StickerSettingActivity.this, item,false);
                        }
                    });

                    Button btnDownload = helper.getView(R.id.btnDownload);
                    // The row's download button is reused here, relabelled as remove.
                    btnDownload.setText(R.string.str_remove);
                    btnDownload.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            refreshPreActivity = true;
                            showProgress(StickerSettingActivity.this);
                            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                                @Override public void run() {
                                    // Sticker rows go before their category row; both deletes are
                                    // keyed by the category id.
                                    Sticker.deleteByCategoryId(item.getId());
                                    Category.deleteByCategoryId(item.getId());
                                    StickerSettingActivity.this.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            // Removes the item captured by this row's convert
                                            // call, then redraws the whole list.
                                            imStickerList.remove(item);
                                            mAdapter.notifyDataSetChanged();
                                            //同步内存的表情
                                            StickerManager.getInstance().reloadStickCategory();
                                            // Progress is hidden only after the list and in-memory
                                            // stickers are updated.
                                            hideProgress(StickerSettingActivity.this);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            };
            mCvSticker.setAdapter(mAdapter);
        } else {
            mCvSticker.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }




    /**
     * Launch helper; each extra it writes is read back by initParam under the same key.
     */
    public static void startActivity(Context context, Class clazz, long sessionServerId, int chatType,String sessionName,boolean isManager) {
        Intent intent = new Intent(context, StickerSettingActivity.class);
        intent.putExtra(EXTRA_CLAZZ, clazz);
        intent.putExtra("sessionServerId", sessionServerId);
        intent.putExtra("chatType", chatType);
        intent.putExtra("sessionName",sessionName);
        intent.putExtra("isManager",isManager);
        context.startActivity(intent);
    }

}
