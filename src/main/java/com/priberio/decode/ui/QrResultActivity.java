/*
 * Shows the text of a scanned QR code that is not a web address, taken from the "qr_content"
 * intent extra, with a back button that closes the screen. The text is set once in onCreate.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.R;

public class QrResultActivity extends Activity {

	/**
	 * 返回按钮
	 */
	private ToggleButton backButton;
	
	private TextView contentView;
	/**
	 * 返回按钮监听
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back_btn) {
				QrResultActivity.this.finish();
			} 
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.layout_qrcode_result);

		backButton = (ToggleButton)findViewById(R.id.back_btn);
		
		contentView = (TextView)findViewById(R.id.tv_content);
		
		backButton.setOnClickListener(backClickListener);
		
		// Runs after contentView is bound, because showContent writes into it.
		showContent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void showContent() {
		Intent intent = getIntent();
		String content = intent.getStringExtra("qr_content");
		// A missing or empty extra shows empty text instead of the word "null".
		if (content == null || content.length() <= 0) {
			contentView.setText("");
		} else {
			contentView.setText(""+content);
		}
	}
}
