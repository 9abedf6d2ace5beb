/*
 * Lets the user choose how to recover a password. The back row finishes the screen, and the phone
 * and email options both open GetBackPswActivity, differing only in the "getback_type" extra
 * ("phone" or "email").
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;

public class ForgetPswActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout back_layout;
	private TextView title_text,getpsw_phone,getpsw_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_psw);
		initView();
	}

	public void initView() {
		back_layout=(LinearLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);
		title_text=(TextView) findViewById(R.id.title_text);
		// The title and back row are wired by hand in this screen, so the back_layout case in
		// onClick is what closes it.
		title_text.setText(R.string.choose_way_get_psw);
		getpsw_phone=(TextView) findViewById(R.id.getpsw_phone);
		getpsw_phone.setOnClickListener(this);
		getpsw_email=(TextView) findViewById(R.id.getpsw_email);
		getpsw_email.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.getpsw_phone:
			// No finish() follows, so this screen stays on the back stack while recovery runs and
			// is shown again on return.
			Intent intent=new Intent(this, GetBackPswActivity.class);
			intent.putExtra("getback_type", "phone");
			startActivity(intent);
			break;
		case R.id.getpsw_email:
			Intent intent2=new Intent(this, GetBackPswActivity.class);
			intent2.putExtra("getback_type", "email");
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

}
