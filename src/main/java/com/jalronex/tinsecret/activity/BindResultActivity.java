/*
 * Shows an existing binding. The caller passes bindType and bindCode as intent extras. bindType
 * selects the title and the status line, and bindCode is shown as given.
 */
package com.jalronex.tinsecret.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;

public class BindResultActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView bind_type_text,bind_code_text;
	
	private String bindType,bindCode,title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_result);
		// Both extras are read once here, and initView relies on bindType already being set.
		bindType=getIntent().getStringExtra("bindType");
		bindCode=getIntent().getStringExtra("bindCode");
		initView();
	}

	public void initView() {
		bind_type_text=(TextView) findViewById(R.id.bind_type_text);
		bind_code_text=(TextView) findViewById(R.id.bind_code_text);
		// Matches bindType exactly. "discount" and "discountOffLine" share the status text but get
		// different titles. For an unmatched type, title stays null and the status text keeps the
		// layout's value.
		switch (bindType) {
		case "weChat":
			title=getString(R.string.bind_wechat);
			bind_type_text.setText(getString(R.string.binded_wechat_y));
			break;
		case "phone":
			title=getString(R.string.bind_phone);
			bind_type_text.setText(getString(R.string.binded_phone_y));
			break;
		case "email":
			title=getString(R.string.bind_email);
			bind_type_text.setText(getString(R.string.bind_email_y));
			break;
		case "discount":
			title=getString(R.string.bind_discount);
			bind_type_text.setText(getString(R.string.binded_discount_y));
			break;
		case "discountOffLine":
			title=getString(R.string.bind_discount_offline);
			bind_type_text.setText(getString(R.string.binded_discount_y));
			break;
		case "bindBank":
			title=getString(R.string.bind_bank_card);
			bind_type_text.setText(getString(R.string.binded_bank_card));
			break;
		default:
			break;
		}
		registerTopBar(title);
		bind_code_text.setText(bindCode);
	}

	@Override
	public void onClick(View v) {
	}

}
