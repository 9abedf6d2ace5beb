/*
 * Lets the user choose the chat text size on a five-tick slider and previews the choice on three
 * sample text views. The saved index comes from inherited getDefaultTextSize, and moving the thumb
 * resizes the samples live. Finish saves the slider index with setDefaultTextSize. If the index
 * differs from the one loaded at start, it also calls setOnCreate, then closes. Cancel closes
 * without saving.
 */
package com.jalronex.tinsecret.chat.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.utils.ScreenUtil;
import com.jalronex.tinsecret.chat.view.fontsliderbar.FontSliderBar;

/**
 * 文字大小设置
 */
public class ChatTextSizeSetActivity extends ChatBaseActivity {

    private final static String TAG = ChatTextSizeSetActivity.class.getSimpleName();
    TextView tvLtext1;
    TextView tvLtext2;
    TextView tvRtext;
    FontSliderBar seekBar;
    /**
     * Index saved when the page opened; finishPage compares the final slider index against it to
     * tell whether anything changed.
     */
    int currentIndex;
    TextView tvBack;
    TextView tvChatBack;
    TextView tvFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_size_set);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        try {
            tvBack = (TextView) findViewById(R.id.tvBack);
            tvChatBack = (TextView) findViewById(R.id.back_chat_text);
            tvFinish = (TextView) findViewById(R.id.tvFinish);
            tvBack.setVisibility(View.VISIBLE);
            tvChatBack.setVisibility(View.VISIBLE);
            tvBack.setText(R.string.cancel);
            tvChatBack.setText(R.string.chat_update_text_size);
            tvFinish.setText(R.string.finish);

            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            tvFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The slider position is read at click time, so it reflects the last thumb
                        // move rather than the starting value.
                        int index = seekBar.getCurrentIndex();
                        setDefaultTextSize(index);
                        finishPage();
                    } catch (Exception e) {
                        Log.e(TAG, "onClick: ", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initToolbar: ", e);
        }
    }

    private void initView() {
        tvRtext = findViewById(R.id.tvRtext);
        tvLtext1 = findViewById(R.id.tvLtext1);
        tvLtext2 = findViewById(R.id.tvLtext2);
        seekBar = findViewById(R.id.seekBar);
        // Loaded before the slider is built so that setThumbIndex below can place the thumb on the
        // saved size.
        currentIndex = getDefaultTextSize();
        // Five ticks give indices 0 to 4, which the change listener maps to preview sizes 15 to
        // 19.
        seekBar.setTickCount(5)
                .setTickHeight(ScreenUtil.dip2px(15f))
                .setBarColor(0xFF888888)//设置SeekBar未划过的颜色
                .setTextColor(0xFF000000)//设置文字颜色
                .setTextPadding(ScreenUtil.dip2px(10f))//文字与bar间距
                .setTextSize(ScreenUtil.dip2px(14f))
                .setThumbRadius(ScreenUtil.dip2px(10f))
                .setThumbColorNormal(0xFF888888)
                .setThumbColorPressed(0xFF888888)
                .setTextNormal(getString(R.string.normal))
                .setOnSliderBarChangeListener(new FontSliderBar.OnSliderBarChangeListener() {
                    @Override
                    public void onIndexChanged(FontSliderBar rangeSeekBar, int index) {
                        // Indices past the last tick are ignored. Otherwise the size is index +
                        // 15: index 0 gives 15 and index 4 gives 19.
                        if (index > 4) return;
                        setTextSize(index + 15);
                    }
                })
                .setThumbIndex(currentIndex)//设置默认thumb上面的值
                .withAnimation(false)
                .applay();
    }

    private void setTextSize(int size) {
        // TextView.setTextSize(float) takes scaled pixels, so the preview follows the system font
        // scale as well.
        tvRtext.setTextSize(size);
        tvLtext1.setTextSize(size);
        tvLtext2.setTextSize(size);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * 完结页面, 并且是否重现 oncreate
     */
    private void finishPage() {
        // Example: opened at index 2 and finished at 2, only finish runs. Finished at 3,
        // setOnCreate runs first.
        if (currentIndex != seekBar.getCurrentIndex()) {
            setOnCreate();
        }
        finish();
    }

    private void initData() {

    }
}
