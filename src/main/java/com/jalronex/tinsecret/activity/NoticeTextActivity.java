/*
 * Shows one notice's text: the "title" extra becomes the top bar title and the "body" extra fills
 * the content view. Both extras are read in onCreate before initView uses them.
 */
package com.jalronex.tinsecret.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;

/**
 * 消息内容显示界面
 * */
public class NoticeTextActivity extends BaseActivity {

    private String title,body;
    private TextView content_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_text);
        title=getIntent().getStringExtra("title");
        body=getIntent().getStringExtra("body");
        initView();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        registerTopBar(title);
        content_text=(TextView)findViewById(R.id.content_text);
        content_text.setText(body);
    }
}
