/*
 * Shows four notice categories, each as a row with its latest title, time and unread badge, and
 * opens the list for a category when its row is tapped. Every onResume rebuilds the rows from
 * NoticeManager.getNoticeCategory. Each returned map is matched to a row by its "category" value,
 * "1" to "4". The same codes are passed as the "type" extra to NoticeListActivity. That screen
 * marks notices read, so coming back here refreshes the counts.
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.notice.NoticeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通知
 * */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity and is used as the Context for NoticeManager.
     */
    private NoticeActivity noticeActivity;
    private LinearLayout notice_system;//系统通知
    private LinearLayout notice_distribution;//配送通知
    private LinearLayout notice_mynote;//我的便签
    private LinearLayout notice_helper;//物流助手
    /**
     * Each badge layout wraps the matching unread TextView. It is hidden, not emptied, when there
     * is nothing unread.
     */
    private LinearLayout unread_system_layout,unread_distribution_layout,unread_mynote_layout,unread_helper_layout;//未读个数
    private TextView unread_system,unread_distribution,unread_mynote,unread_helper;
    private TextView time_system,time_distribution,time_mynote,time_helper;
    private TextView title_system,title_distribution,title_mynote,title_helper;
    /**
     * Replaced on every getNoticeData call by the list the manager returns. Each map carries
     * "category" and optionally "title", "datetime" and "unread".
     */
    private List<Map<String,String>> noticeList=new ArrayList<Map<String,String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        noticeActivity=this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than only in onCreate picks up notices that were marked read in
        // NoticeListActivity.
        getNoticeData();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        registerTopBar(getString(R.string.notification));
        notice_system=(LinearLayout)findViewById(R.id.notice_system);
        notice_distribution=(LinearLayout)findViewById(R.id.notice_distribution);
        notice_mynote=(LinearLayout)findViewById(R.id.notice_mynote);
        notice_helper=(LinearLayout)findViewById(R.id.notice_helper);
        notice_system.setOnClickListener(this);
        notice_distribution.setOnClickListener(this);
        notice_mynote.setOnClickListener(this);
        notice_helper.setOnClickListener(this);
        unread_system=(TextView)findViewById(R.id.unread_system);
        unread_distribution=(TextView)findViewById(R.id.unread_distribution);
        unread_mynote=(TextView)findViewById(R.id.unread_mynote);
        unread_helper=(TextView)findViewById(R.id.unread_helper);
        time_system=(TextView)findViewById(R.id.time_system);
        time_distribution=(TextView)findViewById(R.id.time_distribution);
        time_mynote=(TextView)findViewById(R.id.time_mynote);
        time_helper=(TextView)findViewById(R.id.time_helper);
        title_system=(TextView)findViewById(R.id.title_system);
        title_distribution=(TextView)findViewById(R.id.title_distribution);
        title_mynote=(TextView)findViewById(R.id.title_mynote);
        title_helper=(TextView)findViewById(R.id.title_helper);
        unread_system_layout=(LinearLayout)findViewById(R.id.unread_system_layout);
        unread_distribution_layout=(LinearLayout)findViewById(R.id.unread_distribution_layout);
        unread_mynote_layout=(LinearLayout)findViewById(R.id.unread_mynote_layout);
        unread_helper_layout=(LinearLayout)findViewById(R.id.unread_helper_layout);
    }

    /**
     * 获取消息列表数据
     * */
    public void getNoticeData(){
        NoticeManager mNoticeManager=new NoticeManager(noticeActivity);
        noticeList=mNoticeManager.getNoticeCategory();
        LogUtils.i("notice=","noticeList------>"+noticeList.toString());
        // An empty list leaves every row as it was, either the layout defaults or the values from
        // the last resume.
        if(noticeList.size()>0){
            // Each entry updates only the row named by its "category". Entries with any other
            // value are ignored. If two entries share a category, the later one wins. A category
            // with no entry keeps its old text.
            for (int i=0;i<noticeList.size();i++){
                if("1".equals(noticeList.get(i).get("category"))){
                    // A missing "title" shows the no-notification string, and a missing "datetime"
                    // clears the time.
                    if(noticeList.get(i).containsKey("title")){
                        title_system.setText(noticeList.get(i).get("title"));
                    }else{
                        title_system.setText(getString(R.string.notification_no));
                    }
                    if(noticeList.get(i).containsKey("datetime")){
                        time_system.setText(noticeList.get(i).get("datetime"));
                    }else{
                        time_system.setText("");
                    }
                    // The badge shows only when "unread" is present and not "0". For example, "12"
                    // shows "12", "1500" (over 999) shows "···", and "0" or a missing key hides
                    // the badge.
                    if(noticeList.get(i).containsKey("unread")&&!"0".equals(noticeList.get(i).get("unread"))){
                        if(Integer.parseInt(noticeList.get(i).get("unread"))>999){
                            unread_system.setText("···");
                        }else{
                            unread_system.setText(noticeList.get(i).get("unread"));
                        }
                        unread_system_layout.setVisibility(View.VISIBLE);
                    }else{
                        unread_system_layout.setVisibility(View.GONE);
                    }
                }else if("2".equals(noticeList.get(i).get("category"))){
                    if(noticeList.get(i).containsKey("title")){
                        title_distribution.setText(noticeList.get(i).get("title"));
                    }else{
                        title_distribution.setText(getString(R.string.notification_no));
                    }
                    if(noticeList.get(i).containsKey("datetime")){
                        time_distribution.setText(noticeList.get(i).get("datetime"));
                    }else{
                        time_distribution.setText("");
                    }
                    if(noticeList.get(i).containsKey("unread")&&!"0".equals(noticeList.get(i).get("unread"))){
                        unread_distribution_layout.setVisibility(View.VISIBLE);
                        if(Integer.parseInt(noticeList.get(i).get("unread"))>999){
                            unread_distribution.setText("···");
                        }else{
                            unread_distribution.setText(noticeList.get(i).get("unread"));
                        }
                    }else{
                        unread_distribution_layout.setVisibility(View.GONE);
                    }
                }else if("3".equals(noticeList.get(i).get("category"))){
                    if(noticeList.get(i).containsKey("title")){
                        title_mynote.setText(noticeList.get(i).get("title"));
                    }else{
                        title_mynote.setText(getString(R.string.notification_no));
                    }
                    if(noticeList.get(i).containsKey("datetime")){
                        time_mynote.setText(noticeList.get(i).get("datetime"));
                    }else{
                        time_mynote.setText("");
                    }
                    if(noticeList.get(i).containsKey("unread")&&!"0".equals(noticeList.get(i).get("unread"))){
                        unread_mynote_layout.setVisibility(View.VISIBLE);
                        if(Integer.parseInt(noticeList.get(i).get("unread"))>999){
                            unread_mynote.setText("···");
                        }else{
                            unread_mynote.setText(noticeList.get(i).get("unread"));
                        }
                    }else{
                        unread_mynote_layout.setVisibility(View.GONE);
                    }
                }else if("4".equals(noticeList.get(i).get("category"))){
                    if(noticeList.get(i).containsKey("title")){
                        title_helper.setText(noticeList.get(i).get("title"));
                    }else{
                        title_helper.setText(getString(R.string.notification_no));
                    }
                    if(noticeList.get(i).containsKey("datetime")){
                        time_helper.setText(noticeList.get(i).get("datetime"));
                    }else{
                        time_helper.setText("");
                    }
                    if(noticeList.get(i).containsKey("unread")&&!"0".equals(noticeList.get(i).get("unread"))){
                        unread_helper_layout.setVisibility(View.VISIBLE);
                        if(Integer.parseInt(noticeList.get(i).get("unread"))>999){
                            unread_helper.setText("···");
                        }else{
                            unread_helper.setText(noticeList.get(i).get("unread"));
                        }
                    }else{
                        unread_helper_layout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 前往消息列表界面
     * */
    public void gotoNotice(String type){
        // The type string both picks the title in NoticeListActivity and filters which notices it
        // loads.
        Intent tolist=new Intent(NoticeActivity.this,NoticeListActivity.class);
        tolist.putExtra("type",type);
        startActivity(tolist);
    }

    @Override
    public void onClick(View v) {
        // Each row sends the category code that getNoticeData uses for the same row.
        switch (v.getId()){
            case R.id.notice_system:
                gotoNotice("1");//系统通知
                break;
            case R.id.notice_distribution:
                gotoNotice("2");//配送通知
                break;
            case R.id.notice_mynote:
                gotoNotice("3");//我的便签
                break;
            case R.id.notice_helper:
                gotoNotice("4");//物流助手
                break;
        }
    }
}
