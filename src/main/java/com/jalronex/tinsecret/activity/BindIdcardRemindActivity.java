/*
 * Gates entry to the ID-card binding screen behind an acknowledgement checkbox. Tapping the choose
 * row flips the readed flag and swaps the check image. Tapping the bind text opens
 * BindIdcardNewActivity only while that flag is set; otherwise it shows a reminder toast.
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;

public class BindIdcardRemindActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView choose_img;
	
	private LinearLayout choose_layout;
	
	/**
	 * Starts false, so the row must be tapped once before binding can go ahead; readed() keeps the
	 * check image in step with this flag.
	 */
	private boolean readed;
	
	private TextView bind_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindidcard_remind);
		initView();
	}

	public void initView() {
		registerTopBar(getString(R.string.kindly_reminder));
		choose_layout=(LinearLayout) findViewById(R.id.choose_layout);
		choose_img=(ImageView) findViewById(R.id.choose_img);
		bind_text=(TextView) findViewById(R.id.bind_text);
		choose_layout.setOnClickListener(this);
		bind_text.setOnClickListener(this);
	}
	
	
	/**
	 * Each call inverts the flag, so an even number of taps leaves it unchecked again.
	 */
	public void readed(){
		if (readed) {
			readed=false;
			choose_img.setImageResource(R.drawable.default_indentify);
		}else {
			readed=true;
			choose_img.setImageResource(R.drawable.choose_indentify);
		}
	}
	
	/**
	 * The flag is read at tap time, and no intent is started while it is unchecked.
	 */
	public void gotoBindIdcard(){
		if (readed) {
			Intent intent=new Intent(this, BindIdcardNewActivity.class);
			startActivity(intent);
		}else {
			toastUtil(this, getString(R.string.read_about_content));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_layout:
			readed();
			break;
		case R.id.bind_text:
			gotoBindIdcard();
			break;
		default:
			break;
		}
	}

}
