/*
 * Chat settings screen that opens the text-size and background screens and stores whether voice
 * messages play through the earpiece. The ear-mode switch writes its state per user through
 * ConfigHelper whenever it changes. Each onResume reads the stored mode on a pool thread and
 * applies it to the switch on the UI thread, so the switch reflects the saved value every time the
 * screen comes back.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.AudioPlayType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.common.ConfigKey;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;

public class ChatGeneralActivity extends ChatBaseActivity {
    private static final String TAG = "ChatGeneralActivity";
    TextView tvBack;
    TextView tvChatBack;
    private TextView oivTextSize;
    private TextView oivBackground;
    private SwitchButton sbEarMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        // Any failure while finding or setting up the toolbar views is logged, and the screen
        // still goes on to bind its other views.
        initToolbar();
        initView();
        initListener();
    }

    private void initToolbar() {
        try {
            tvBack = (TextView) findViewById(R.id.tvBack);
            tvChatBack = (TextView) findViewById(R.id.back_chat_text);
            tvBack.setVisibility(View.VISIBLE);
            tvChatBack.setVisibility(View.VISIBLE);
            tvChatBack.setText(R.string.chat_general);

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
        oivTextSize = (TextView) findViewById(R.id.oivTextSize);
        oivBackground = (TextView) findViewById(R.id.oivBackground);
        sbEarMode = (SwitchButton) findViewById(R.id.sbEarMode);
    }

    private void initListener() {
        oivTextSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatGeneralActivity.this, ChatTextSizeSetActivity.class));
            }
        });
        oivBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatGeneralActivity.this, ChatBackgroundActivity.class));
            }
        });

        sbEarMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Nothing is stored while there is no user id, since the config key is built from
                // it.
                if (AppStatusManager.userId != null) {
                    // Checked maps to EAR and unchecked to MUSIC; the stored value is that type's
                    // getType().
                    AudioPlayType type = isChecked ? AudioPlayType.EAR : AudioPlayType.MUSIC;
                    ConfigHelper.setConfig(ConfigKey.getAudioPlayType(AppStatusManager.userId), type.getType());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading here rather than in onCreate refreshes the switch each time the user returns,
        // for example from the text-size screen.
        initData();
    }

    private void initData() {
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // isEar is read off the UI thread, and only the resulting boolean crosses back to
                // set the switch.
                final boolean earMode = AudioPlayType.isEar();
               ChatGeneralActivity.this.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       sbEarMode.setChecked(earMode);
                   }
               });
            }
        });

    }
}
