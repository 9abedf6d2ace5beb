/*
 * Shows the text of a scanned code, passed in the qr_content intent extra, in one text view, with
 * a back button that closes the screen.
 */
package com.priberio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.sdk.R;

public class QrcodeResultActivity  extends Activity {
	private ToggleButton backButton;
	private TextView contentText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_qrcode_result);
		
		backButton=(ToggleButton)
				findViewById(R.id.back_btn);
		contentText=(TextView)
				findViewById(R.id.tv_content);
		backButton.setOnClickListener(backClickListener);
		setContentFromIntent();
		
	}
	private void setContentFromIntent() {
		Intent it=getIntent();
		String resultContent=it.getStringExtra("qr_content");
		// A missing or empty extra shows empty text; otherwise the string is shown as is.
		if(resultContent!=null&&resultContent.length()>0){
			contentText.setText(""+resultContent);
		}else {
			contentText.setText("");
		}
	}

	private OnClickListener backClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The id check means the listener finishes the screen only for the back button, even
			// if it is attached elsewhere.
			if(v.getId()==R.id.back_btn){
				finish();
			}
			
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
