/*
 * Lets the user choose the chat background: the default entry clears the stored background, and
 * the photo entry opens the image grid and copies the picked image into the user's folder as
 * background.png. onCreate builds the toolbar, views and listeners, then calls
 * ChatHelper.setBackgroundImagePicker before any pick can start. onActivityResult accepts only the
 * picker's RESULT_CODE_ITEMS result and copies each returned image.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.imagePicker.ImagePicker;
import com.jalronex.tinsecret.chat.imagePicker.bean.ImageItem;
import com.jalronex.tinsecret.chat.imagePicker.ui.ImageGridActivity;
import com.jalronex.tinsecret.chat.sdk.ChatHelper;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.utils.AttachmentStore;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import java.util.ArrayList;

public class ChatBackgroundActivity extends ChatBaseActivity {
    TextView tvBack;
    TextView tvChatBack;
    private static final String TAG = "ChatBackgroundActivity";
    private TextView oivDefault;
    private TextView oivPhoto;
    private TextView tvApplyAll;
    /**
     * Request code used when starting the image grid.
     */
    protected static final int REQUEST_CODE_LOCAL = 2111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_background);
        initToolbar();
        initView();
        initListener();
        ChatHelper.getInstance().setBackgroundImagePicker();
    }

    private void initToolbar() {
        try {
            tvBack = findViewById(R.id.tvBack);
            tvChatBack = findViewById(R.id.back_chat_text);
            tvBack.setVisibility(View.VISIBLE);
            tvChatBack.setVisibility(View.VISIBLE);
            tvChatBack.setText(R.string.chat_background);
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initToolbar: ", e);
        }
    }

    private void initView() {
        oivDefault = findViewById(R.id.oivDefault);
        oivPhoto = findViewById(R.id.oivPhoto);
        tvApplyAll = findViewById(R.id.tvApplyAll);
    }

    private void initListener() {
        oivDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果之前设置过背景图需要清除掉
                AppStatusManager.setBackground(null);
                UIUtils.showToast(ChatBackgroundActivity.this, getString(R.string.set_success));
            }
        });
        oivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imagePicker = new Intent(ChatBackgroundActivity.this, ImageGridActivity.class);
                startActivityForResult(imagePicker, REQUEST_CODE_LOCAL);
            }
        });
        tvApplyAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showToast(ChatBackgroundActivity.this, getString(R.string.set_success));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so any picker result with items
        // is handled here.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                // Picked images arrive as a serializable list under "extra_result_items".
                ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Every image is copied to the same destination file, so with several picks the
                // last successful copy is the one kept.
                for (ImageItem item : imageList) {
                    copyImage(item.path);
                }
                UIUtils.showToast(this, getString(R.string.set_success));
            }
        }
    }

    private void copyImage(String path) {
        long saveImageResult = AttachmentStore.copy(path, AppStatusManager.urlForUserAvatar + "/background.png");
        // AttachmentStore.copy returns -1 on failure, in which case the stored background is left
        // unchanged; on success the relative "/background.png" is stored, not the full path.
        if (saveImageResult != -1) {
            // 设置背景
            AppStatusManager.setBackground("/background.png");
        }
    }
}
