/*
 * Shows one sticker taken from a chat message together with its category's name and cover, and
 * offers to add that category. The message content comes in as a JSON string; initData parses it
 * into a StickerAttachment, shows the sticker from its local file if one exists, and sets the add
 * button from the local category check. It then fetches the category from the server on a pool
 * thread, builds an IMCategory with its IMSticker list, and on the UI thread fills in the name and
 * cover and wires the bottom bar and add button. The add button gets no click listener until that
 * response arrives, and each onResume repeats the whole load.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.chat.emoji.StickerManager;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Category;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.StickerAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMCategory;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMSticker;
import com.jalronex.tinsecret.chat.sdk.utils.FileDownloadUtils;
import com.jalronex.tinsecret.chat.sdk.utils.FileUtils;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerDetailActivity extends AppCompatActivity {

    private static final String TAG = "StickerDetailActivity";

    /**
     * JSON string from the "content" extra; when it is null or empty, initData does nothing and
     * the screen stays blank.
     */
    private String content;

    public static final String EXTRA_CLAZZ = "extra_clazz";
    TextView tvBack;
    TextView tvChatBack;

    /**
     * These views are looked up in initView, which onCreate runs before the first onResume, so
     * initData can always use them.
     */
    private ImageView ivSticker;
    private ImageView ivHeader;
    private TextView tvName;
    private Button btnAdd;
    private LinearLayout llBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_detail);

        initParam();
        initToolbar();
        initView();
    }

    private void initParam() {
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
    }

    private void initToolbar() {
        tvBack = findViewById(R.id.tvBack);
        tvBack.setText(R.string.close);
        tvChatBack = findViewById(R.id.back_chat_text);
        tvChatBack.setText(R.string.str_my_emoji);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        ivSticker = findViewById(R.id.ivSticker);
        ivHeader = findViewById(R.id.ivHeader);
        tvName = findViewById(R.id.tvName);
        btnAdd = findViewById(R.id.btnAdd);
        llBottom = findViewById(R.id.llBottom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the preview refreshes the added state and the
        // category details.
        initData();
    }

    private void initData() {
        if (!TextUtils.isEmpty(content)) {
            final StickerAttachment attachment = StickerAttachment.parseJson(content);
            String stickerUri = StickerManager.getInstance().getStickerBitmapUri(attachment.getCategory(), attachment.getChartlet());
            String imageUri=stickerUri.replace("file://","");
            // The sticker is drawn only when its file is present locally; DiskCacheStrategy.NONE
            // keeps Glide from writing this image to its disk cache.
            if (FileUtils.fileExists(imageUri)) {
                GlideUtils.loadImageViewCenterCrop(StickerDetailActivity.this, stickerUri,DiskCacheStrategy.NONE, ivSticker);
            }

            // The attachment's category must be a decimal number string, since Long.valueOf throws
            // NumberFormatException for anything else.
            if (Category.isExists(Long.valueOf(attachment.getCategory()))) {
                btnAdd.setText(R.string.str_added);
                btnAdd.setEnabled(false);
            } else {
                btnAdd.setText(R.string.str_add);
                btnAdd.setEnabled(true);
            }
            // The pool thread only enqueues the call; OkHttp delivers the result on its own
            // background thread.
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    ImApi.getSingleOfficialEmoji(attachment.getCategory()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            ResponseBody responseBody = response.body();
                            try {
                                String result = responseBody.string();
                                JSONObject jsonObject = new JSONObject(result);
                                // getBoolean throws when status is absent; that and any other
                                // parse error are caught below.
                                boolean status = jsonObject.getBoolean("status");
                                if (status) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String rootCode = data.has("code") ? data.getString("code") : "";
                                    // Only the exact code "10000" leads to the screen being filled
                                    // in; any other code leaves it unchanged.
                                    if ("10000".equals(rootCode)) {
                                        // Here res is a single category object, not an array of
                                        // them.
                                        JSONObject obj = data.getJSONObject("res");
                                        long id = obj.getLong("id");
                                        String name = StrUtil.isNull(obj.getString("name")) ? "" : obj.getString("name");
                                        String coverUrl = StrUtil.isNull(obj.getString("coverUrl")) ? "" : obj.getString("coverUrl");
                                        final IMCategory imCategory = new IMCategory();
                                        imCategory.setId(id);
                                        imCategory.setName(name);
                                        imCategory.setCoverUrl(coverUrl);
                                        List<IMSticker> imStickerList = new ArrayList<>();
                                        imCategory.setImStickers(imStickerList);
                                        JSONArray jsonArray1 = obj.getJSONArray("emojis");
                                        // Each emoji becomes an IMSticker tagged with this
                                        // category's id; an empty emojis array gives a category
                                        // with no stickers.
                                        for (int j = 0; j < jsonArray1.length(); j++) {
                                            JSONObject stickerJson = jsonArray1.getJSONObject(j);
                                            long stickerId = stickerJson.getLong("id");
                                            String stickerName = StrUtil.isNull(stickerJson.getString("name")) ? "" : stickerJson.getString("name");
                                            String url = StrUtil.isNull(stickerJson.getString("url")) ? "" : stickerJson.getString("url");
                                            String thumbnailUrl = StrUtil.isNull(stickerJson.getString("thumbnailUrl")) ? "" : stickerJson.getString("thumbnailUrl");
                                            IMSticker imSticker = new IMSticker();
                                            imSticker.setId(stickerId);
                                            imSticker.setCategoryId(id);
                                            imSticker.setName(stickerName);
                                            imSticker.setUrl(url);
                                            imSticker.setThumbnailUrl(thumbnailUrl);
                                            imStickerList.add(imSticker);
                                        }
                                        // Final copies captured by the UI runnable below.
                                        final String name_f = name;
                                        final String coverUrl_f = coverUrl;
                                        // Views may only be changed on the UI thread, so every
                                        // screen update is posted there.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tvName.setText(name_f);
                                                ImageLoaderManager.LoadAvatarNetImage(ImApi.getStickGif(coverUrl_f), ivHeader);
                                                // The whole bottom bar opens the preview of the
                                                // category just fetched.
                                                llBottom.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        PreViewEmojiActivity.startActivity(StickerDetailActivity.this, imCategory, true);
                                                    }
                                                });
                                                // Before this runs, tapping the add button does
                                                // nothing, because it has no click listener yet.
                                                btnAddListener(imCategory);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                // A parse error is logged and the screen keeps whatever it showed
                                // before.
                                Log.e(TAG, "getSingleOfficialEmoji: ", e);
                            } finally {
                                // The body is closed in finally so it is released on success and
                                // on a parse failure alike.
                                if (responseBody != null) {
                                    responseBody.close();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Downloads the whole category on a pool thread; the callbacks come back on another thread, so
     * each one posts its button change to the UI thread.
     */
    private void btnAddListener(final IMCategory imCategory) {
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the list screen, no progress dialog is shown; only the button text
                // changes while downloading.
                btnAdd.setText(R.string.str_downloading);
                ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        FileDownloadUtils.downloadCategory(imCategory, new FileDownloadUtils.CallBack() {
                            @Override
                            protected void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Disabled once added, which matches the state that
                                        // initData sets on the next resume.
                                        btnAdd.setText(R.string.str_added);
                                        btnAdd.setEnabled(false);
                                    }
                                });
                            }

                            @Override
                            protected void onFailure() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnAdd.setText(R.string.str_add_failure);
                                        // Re-enabled so the user can try the download again.
                                        btnAdd.setEnabled(true);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The content should be the JSON that StickerAttachment.parseJson reads in initData.
     */
    public static void startActivity(Context context, String content) {
        Intent intent = new Intent(context, StickerDetailActivity.class);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }
}
