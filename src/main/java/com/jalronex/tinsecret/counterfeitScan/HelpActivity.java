/*
 * Shows the help layout and closes the screen when its back image is tapped.
 */
package com.jalronex.tinsecret.counterfeitScan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalronex.tinsecret.R;

public class HelpActivity extends Activity {
    ImageView backButton;

    // 点击事件监听
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The listener is attached only to back_btn, so this case always matches.
                case R.id.back_btn:
                    finish();

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_layout_help);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(backClickListener);
    }
}
