/*
 * Lists the notices of one category, chosen by the "type" extra, and opens each notice's
 * attachment. onCreate turns the type into a title, then initView builds the views and click
 * handler, then getData loads the list. getData must run after initView because it fills views
 * found there. Tapping an item marks it read both in memory and through NoticeManager. It then
 * opens a link in PubWebViewActivity or text in NoticeTextActivity, depending on "attach_type".
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.adapter.NoticeListAdapter;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.notice.NoticeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息列表
 * */
public class NoticeListActivity extends BaseActivity implements View.OnClickListener {
    private NoticeListActivity thisActivity;
    private String type,title;
    private SmartRefreshLayout refreshLayout;
    private TextView nomessage_text;//无消息的文本提示
    private ListView listView;
    private NoticeListAdapter noticeListAdapter;
    /**
     * The same list object is handed to NoticeListAdapter, so changing a map here and calling
     * notifyDataSetChanged redraws that row.
     */
    private List<Map<String,String>> listCategory=new ArrayList<Map<String,String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        thisActivity=this;
        type = getIntent().getStringExtra("type");
        // The codes match those sent by NoticeActivity. Any other value, or no extra, leaves title
        // null.
        if("1".equals(type)){//系统通知
            title=getString(R.string.notification_system);
        }else if("2".equals(type)){//配送通知
            title=getString(R.string.distribution_note);
        }else if("3".equals(type)){//我的便签
            title=getString(R.string.my_note);
        }else if("4".equals(type)){//物流助手
            title=getString(R.string.logistics_helper);
        }
        initView();
        getData();
    }

    @Override
    protected void onResume() {
        // Nothing is reloaded on resume. Rows already read stay correct because the click handler
        // updates the in-memory map directly.
        super.onResume();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        registerTopBar(title);
        //下拉刷新
        refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
        nomessage_text=(TextView) findViewById(R.id.nomessage_text);
        // Pull-to-refresh is turned off. Only the footer style is set.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new BallPulseFooter(thisActivity).setSpinnerStyle(SpinnerStyle.Scale));
        //条目
        listView=(ListView)findViewById(R.id.listView);
        // The handler reads the field listCategory when a click happens, so it sees the list that
        // getData assigns after this setup.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//条目点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // Setting "unread" to "0" updates the row at once, without reloading from
                // NoticeManager.
                listCategory.get(postion).put("unread","0");//已读
                noticeListAdapter.notifyDataSetChanged();

                NoticeManager mNoticeManager=new NoticeManager(thisActivity);
                // Saves the read state under the notice's "id". NoticeActivity's counts reflect it
                // on its next onResume.
                mNoticeManager.updateNotificationRead(listCategory.get(postion).get("id"));//更新未读为已读
                String attach_type=listCategory.get(postion).get("attach_type");
                LogUtils.i("noticeList=","attach_type----->"+attach_type);
                // Attach type "2" is a link, and "3" is text. Any other type is only marked read
                // and opens nothing.
                if("2".equals(attach_type)){
                    //如果为链接：
                    String link=listCategory.get(postion).get("attach_file");
                    if(!link.contains("http")){
                        toastUtil(thisActivity,getString(R.string.link_invalid));
                    }else{
                        Intent toWeb=new Intent(thisActivity,PubWebViewActivity.class);
                        toWeb.putExtra("params",link);
                        startActivity(toWeb);
                    }
                }else if("3".equals(attach_type)){
                    //如果为文本：
                    Intent toText=new Intent(thisActivity,NoticeTextActivity.class);
                    toText.putExtra("title",listCategory.get(postion).get("title"));
                    toText.putExtra("body",listCategory.get(postion).get("body"));
                    startActivity(toText);
                }
            }
        });
    }

    /**
     * 获取数据
     * */
    public void getData(){
        NoticeManager mNoticeManager=new NoticeManager(thisActivity);
        listCategory=mNoticeManager.getNoticeCategoryList(type);
        LogUtils.i("noticeList=","listCategorySize------->"+listCategory.size());
        // If the category is empty, the list area is hidden and the no-message text is shown
        // instead.
        if(listCategory.size()>0){
            nomessage_text.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            noticeListAdapter=new NoticeListAdapter(this,listCategory); //实例化自定义adapter，传入的数据并显示
            listView.setAdapter(noticeListAdapter);
        }else{
            nomessage_text.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
