/*
 * Shows the user's coin balance and a paged, filterable history of coin records. On creation,
 * initData fills the filter option lists and sends two GET requests: getCoinInfo fills the balance
 * header, and getCoinList loads page 1 of records into listView through ListAdapter. Two header
 * buttons open one shared dropdown (listViewItem inside item_layout). The first picks the
 * direction held in type; the second picks a detail code held in codeChose from the list for that
 * direction, and either pick resets page to 1 and reloads. Pulling up calls LoadMore, which
 * appends the next page to dataList until an empty page adds the footer and turns loading off.
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.customView.GlideCircleTransform;
import com.jalronex.tinsecret.gsonResponse.UserCoinCountResponse;
import com.jalronex.tinsecret.gsonResponse.UserCoinListResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCoinActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set at the start of initView; used as the context for requests, inflating list rows and
     * starting activities.
     */
    private MyCoinActivity thisActivity;
    private TextView gold_in_text,all_type_text,coin_all_text,coin_used_text,desc_text;
    private SmartRefreshLayout refreshLayout;
    private ListView listView,listViewItem;
    /**
     * Records shown by ListAdapter, which reads this field directly. getCoinList replaces it with
     * page 1 and LoadMore appends later pages to it.
     */
    private List<UserCoinListResponse.DataBean.DatasBean>dataList;
    private View footerView;
    private ListAdapter listAdapter;
    /**
     * True while footerView is attached to listView. LoadMore checks it so the footer is added at
     * most once, and getCoinList uses it to remove the footer and turn load-more back on.
     */
    private boolean showFootView;
    private LinearLayout rule_layout,gold_in_layout,all_type_layout,item_layout,coin_use_layout;
    private ImageView gold_in_img,all_type_img,head_img;
    /**
     * Direction options for the first dropdown; an entry's position plus one equals the type value
     * sent to the server. Each map holds the keys code, typeStr and select.
     */
    private List<Map<String,String>> typeAll = new ArrayList<>();
    /**
     * Points at whichever detail list showListItem last chose, so the item click listener in
     * listType 2 reads the same list the dropdown shows.
     */
    private List<Map<String,String>> typeTemp = new ArrayList<>();
    private List<Map<String,String>> typeIn = new ArrayList<>();
    private List<Map<String,String>> typeOut = new ArrayList<>();
    private List<Map<String,String>> typeRefound = new ArrayList<>();
    private ListItemAdapter listItemAdapter;
    /**
     * Open state (0 or 1) of the direction and detail dropdowns. onClick zeroes the other flag on
     * each tap, so at most one is marked open.
     */
    private int press1=0,press2=0;
    /**
     * Which list the shared listViewItem shows: 1 for direction options, 2 for detail options. The
     * item click listener and ListItemAdapter branch on it.
     */
    private int listType = 1;
    private int page =1;
    private int pageSize = 10;
    /**
     * Direction sent as the "type" parameter; showListItem also uses it to choose the detail list
     * (1 typeIn, 2 typeOut, 3 typeRefound).
     */
    private int type = 1;
    /**
     * Detail filter code; 100 matches the "all types" entry, and with it no typeDt parameter is
     * sent.
     */
    private int codeChose =100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coin);
        initData();
        initView();
    }

    /**
     * Builds the option maps; each code equals a typeDt value that ListAdapter turns back into the
     * same label. Both detail lists start with the code 100 entry, so choosing position 0 there
     * clears the detail filter.
     */
    public void initData(){
        Map<String,String> map1 = new HashMap<>();
        map1.put("code","1");
        map1.put("typeStr",getString(R.string.gold_income));
        map1.put("select","1");
        typeAll.add(map1);
        Map<String,String> map2 = new HashMap<>();
        map2.put("code","2");
        map2.put("typeStr",getString(R.string.gold_pay));
        map2.put("select","0");
        typeAll.add(map2);

        Map<String,String> map3 = new HashMap<>();
        map3.put("code","100");
        map3.put("typeStr",getString(R.string.all_type));
        map3.put("select","1");
        typeIn.add(map3);
        Map<String,String> map4 = new HashMap<>();
        map4.put("code","101");
        map4.put("typeStr",getString(R.string.shop_gift));
        map4.put("select","0");
        typeIn.add(map4);
        Map<String,String> map5 = new HashMap<>();
        map5.put("code","102");
        map5.put("typeStr",getString(R.string.rank_reward));
        map5.put("select","0");
        typeIn.add(map5);
        Map<String,String> map6 = new HashMap<>();
        map6.put("code","103");
        map6.put("typeStr",getString(R.string.rank_hot));
        map6.put("select","0");
        typeIn.add(map6);
        Map<String,String> map7 = new HashMap<>();
        map7.put("code","109");
        map7.put("typeStr",getString(R.string.add_manual));
        map7.put("select","0");
        typeIn.add(map7);
        Map<String,String> map114 = new HashMap<>();
        map114.put("code","110");
        map114.put("typeStr","首次进入庭豆商城");
        map114.put("select","0");
        typeIn.add(map114);
        Map<String,String> map115 = new HashMap<>();
        map115.put("code","300");
        map115.put("typeStr","商城签到");
        map115.put("select","0");
        typeIn.add(map115);
        Map<String,String> map116 = new HashMap<>();
        map116.put("code","301");
        map116.put("typeStr",getString(R.string.mall_refund));
        map116.put("select","0");
        typeIn.add(map116);

        Map<String,String> map8 = new HashMap<>();
        map8.put("code","100");
        map8.put("typeStr",getString(R.string.all_type));
        map8.put("select","1");
        typeOut.add(map8);
        Map<String,String> map9 = new HashMap<>();
        map9.put("code","201");
        map9.put("typeStr",getString(R.string.pay_mall));
        map9.put("select","0");
        typeOut.add(map9);
        Map<String,String> map10 = new HashMap<>();
        map10.put("code","202");
        map10.put("typeStr",getString(R.string.order_achieve_cancel));
        map10.put("select","0");
        typeOut.add(map10);
        Map<String,String> map11 = new HashMap<>();
        map11.put("code","203");
        map11.put("typeStr",getString(R.string.exchange_gift));
        map11.put("select","0");
        typeOut.add(map11);
        Map<String,String> map12 = new HashMap<>();
        map12.put("code","204");
        map12.put("typeStr",getString(R.string.exchange_service));
        map12.put("select","0");
        typeOut.add(map12);
        Map<String,String> map13 = new HashMap<>();
        map13.put("code","205");
        map13.put("typeStr",getString(R.string.exchange_course));
        map13.put("select","0");
        typeOut.add(map13);
        Map<String,String> map14 = new HashMap<>();
        map14.put("code","206");
        map14.put("typeStr",getString(R.string.exchange_juan));
        map14.put("select","0");
        typeOut.add(map14);
        Map<String,String> map15 = new HashMap<>();
        map15.put("code","209");
        map15.put("typeStr",getString(R.string.reduc_manual));
        map15.put("select","0");
        typeOut.add(map15);
        Map<String,String> map113 = new HashMap<>();
        map113.put("code","210");
        map113.put("typeStr","订单取消扣除");
        map113.put("select","0");
        typeOut.add(map113);

        // Both requests start here with the default filters, type 1 and codeChose 100; their
        // callbacks write into views that initView looks up.
        getCoinInfo();
        getCoinList();


    }

    public void initView(){
        thisActivity = this;
        registerTopBar(getString(R.string.my_gold));
        footerView = LayoutInflater.from(this).inflate(R.layout.footerview,null);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        // Only pull-up loading is used: the footer shows a ball-pulse spinner and pull-down
        // refresh is turned off.
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setEnableRefresh(false);
        listView = (ListView)findViewById(R.id.listView);
        listViewItem = (ListView)findViewById(R.id.listView_item);
        rule_layout = (LinearLayout)findViewById(R.id.rule_layout);
        gold_in_layout = (LinearLayout)findViewById(R.id.gold_in_layout);
        all_type_layout = (LinearLayout)findViewById(R.id.all_type_layout);
        item_layout = (LinearLayout)findViewById(R.id.item_layout);
        gold_in_text = (TextView)findViewById(R.id.gold_in_text);
        all_type_text = (TextView)findViewById(R.id.all_type_text);
        coin_all_text = (TextView)findViewById(R.id.coin_all_text);
        coin_used_text = (TextView)findViewById(R.id.coin_used_text);
        gold_in_img = (ImageView)findViewById(R.id.gold_in_img);
        all_type_img = (ImageView)findViewById(R.id.all_type_img);
        head_img = (ImageView)findViewById(R.id.head_img);
        coin_use_layout = (LinearLayout)findViewById(R.id.coin_use_layout);
        desc_text = (TextView)findViewById(R.id.desc_text);
        rule_layout.setOnClickListener(this);
        gold_in_layout.setOnClickListener(this);
        all_type_layout.setOnClickListener(this);
        coin_use_layout.setOnClickListener(this);

        LogUtils.i("coin=","avatar---->"+getAvatar());
        // The avatar is requested only when the stored URL is non-empty; otherwise head_img keeps
        // whatever the layout gives it.
        if (!TextUtils.isEmpty(getAvatar())) GlideUtils.loadImageView(thisActivity,getAvatar(), GlideUtils.requestOptions().centerCrop().placeholder(R.drawable.user_icon).transform(new GlideCircleTransform(this)),head_img);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // The spinner closes after 1000 ms and LoadMore is posted with the same 1000 ms
                // delay, so the next page is requested as the animation ends.
                refreshlayout.finishLoadMore(1000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //请求数据
                        LoadMore();
                    }
                }, 1000);

            }
        });

        listViewItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any pick closes the dropdown and zeroes both flags, so the next tap on either
                // header opens its list again.
                press1=0;
                press2=0;
                item_layout.setVisibility(View.GONE);
                page = 1;
                if (listType == 1) {
                    gold_in_text.setText(typeAll.get(position).get("typeStr"));
                    // Changing direction drops the old detail filter, because detail codes belong
                    // to one direction. Example: with type 1, picking position 1 gives 1 != 2, so
                    // codeChose goes back to 100 and type becomes 2 below.
                    if (type != position + 1) {
                        codeChose = 100;
                        all_type_text.setText(getString(R.string.all_type));
                    }
                    listItemAdapter.notifyDataSetChanged();

                    if (position==0){
                        type = 1;
                    }else if (position == 1){
                        type = 2;
                    }else if (position == 2){
                        type = 3;
                    }

                }else if (listType == 2) {
                    // typeTemp is empty until showListItem has chosen a detail list, and this
                    // check keeps the lookup from running then.
                    if (typeTemp.size() > 0) {
                        all_type_text.setText(typeTemp.get(position).get("typeStr"));
                        // The chosen code is parsed from the map's "code" string; for example,
                        // picking "pay_mall" in typeOut sets codeChose to 201.
                        codeChose = Integer.parseInt(typeTemp.get(position).get("code"));
                    }
                }
                // Reloads from page 1 with the new type and codeChose, replacing what the list
                // showed.
                getCoinList();
            }
        });
    }

    /**
     * Requests the balance summary for currency type 1 and copies available quantity, used
     * quantity and the note into the header. On failure it only logs.
     */
    public void getCoinInfo(){
        RequestParams params = new RequestParams();
        params.put("currencyType","1");
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.GetUserCoinInfo, params,thisActivity), new CommonJsonCallback(                new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("coin=","success------->"+responseObj.toString());
                Gson gson = new Gson();
                UserCoinCountResponse coinCountResponse = gson.fromJson(responseObj.toString(),UserCoinCountResponse.class);
                // Concatenating with "" turns the numbers into strings, so setText gets text
                // rather than an int that it would treat as a resource id.
                coin_all_text.setText(coinCountResponse.getData().getAvailQty()+"");
                coin_used_text.setText(coinCountResponse.getData().getUsedQty()+"");
                desc_text.setText(coinCountResponse.getData().getNote());

            }

            @Override
            public void onFailure(Object responseObj) {
                LogUtils.i("coin=","fail------>"+responseObj.toString());
            }
        })));
    }

    /**
     * Loads one page with the current filters and replaces dataList. Callers that change filters
     * set page to 1 before calling.
     */
    public void getCoinList(){
        // Undoes the end-of-list state LoadMore may have left: the footer comes off and load-more
        // is turned back on.
        if (showFootView){
            showFootView = false;
            listView.removeFooterView(footerView);
            refreshLayout.setEnableLoadMore(true);
        }
        showProgress(this);
        RequestParams params = new RequestParams();
        params.put("currencyType","1");
        params.put("currentPage",page+"");
        params.put("pageSize",pageSize+"");
        params.put("type",type+"");
        // The detail filter is sent only when one is chosen; for example, codeChose 201 adds
        // typeDt=201, while 100 sends type alone.
        if (codeChose!=100) params.put("typeDt",codeChose+"");
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.GetUserCoinList, params,thisActivity), new CommonJsonCallback(                new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("coinList=","success------->"+responseObj.toString());
                hideProgress(MyCoinActivity.this);
                Gson gson = new Gson();
                UserCoinListResponse response = gson.fromJson(responseObj.toString(),UserCoinListResponse.class);
                dataList = response.getData().getDatas();
                if (dataList.size() > 0){
                    // The adapter is created on the first non-empty result. After that, notifying
                    // is enough because ListAdapter reads the reassigned dataList field.
                    if (listAdapter == null){
                        listAdapter = new ListAdapter();
                        listView.setAdapter(listAdapter);
                    }else listAdapter.notifyDataSetChanged();
                }else {
                    // An empty page 1 attaches the "no more" footer, and showFootView records it
                    // so the next getCoinList removes it.
                    showFootView = true;
                    listView.addFooterView(footerView);//添加到底部
                }

            }

            @Override
            public void onFailure(Object responseObj) {
                hideProgress(MyCoinActivity.this);
                LogUtils.i("coinList=","fail------->"+responseObj.toString());
            }
        })));
    }

    /**
     * Requests the page after the current one with the same filters and appends it to dataList.
     */
    public void LoadMore(){
        // page moves forward before the request; onFailure moves it back so the next pull asks for
        // the same page again.
        page++;
        RequestParams params = new RequestParams();
        params.put("currencyType","1");
        params.put("currentPage",page+"");
        params.put("pageSize",pageSize+"");
        params.put("type",type+"");
        if (codeChose!=100) params.put("typeDt",codeChose+"");
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.GetUserCoinList, params,thisActivity), new CommonJsonCallback(                new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("coinList=","successMore------->"+responseObj.toString());
                Gson gson = new Gson();
                UserCoinListResponse response = gson.fromJson(responseObj.toString(),UserCoinListResponse.class);
                List<UserCoinListResponse.DataBean.DatasBean>list = response.getData().getDatas();
                if (list.size() > 0){
                    dataList.addAll(list);
                    if (listAdapter != null)listAdapter.notifyDataSetChanged();
                }else {
                    // The footer is attached only if it is not already there, and load-more is
                    // turned off so no further pages are requested until getCoinList turns it on
                    // again.
                    if (!showFootView) listView.addFooterView(footerView);//添加到底部
                    showFootView = true;
                    refreshLayout.setEnableLoadMore(false);
                }

            }

            @Override
            public void onFailure(Object responseObj) {
                LogUtils.i("coinList=","failMore------->"+responseObj.toString());
                page--;
            }
        })));
    }


    /**
     * Styles the two headers so only the tapped one is highlighted when open, then binds a fresh
     * ListItemAdapter for the matching list. The parameter shadows the field type, so this.type is
     * used for the direction.
     */
    public void showListItem(int type){
        if (type == 1){
            all_type_img.setImageResource(R.drawable.arrow_no_selected);
            all_type_text.setTextColor(getResources().getColor(R.color.text_black));
            if (press1 == 1) {
                item_layout.setVisibility(View.VISIBLE);
                gold_in_img.setImageResource(R.drawable.arrow_selected);
                gold_in_text.setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                item_layout.setVisibility(View.GONE);
                gold_in_img.setImageResource(R.drawable.arrow_no_selected);
                gold_in_text.setTextColor(getResources().getColor(R.color.text_black));
            }
            // The direction dropdown always shows typeAll, whatever the current direction.
            listItemAdapter = new ListItemAdapter(typeAll);
        }else if (type == 2){
            gold_in_img.setImageResource(R.drawable.arrow_no_selected);
            gold_in_text.setTextColor(getResources().getColor(R.color.text_black));
            if (press2 == 1) {
                item_layout.setVisibility(View.VISIBLE);
                all_type_img.setImageResource(R.drawable.arrow_selected);
                all_type_text.setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                item_layout.setVisibility(View.GONE);
                all_type_img.setImageResource(R.drawable.arrow_no_selected);
                all_type_text.setTextColor(getResources().getColor(R.color.text_black));
            }
            // The detail options follow the current direction, for example typeOut after the user
            // picks the second direction.
            if (this.type == 1){
                typeTemp = typeIn;
            }else if (this.type == 2){
                typeTemp = typeOut;
            }else if (this.type == 3){
                typeTemp = typeRefound;
            }
            listItemAdapter = new ListItemAdapter(typeTemp);
        }
        // A new adapter is set on each tap, so rows are redrawn and highlighted against the
        // current header texts.
        listViewItem.setAdapter(listItemAdapter);
    }


    /**
     * Opens PubWebViewActivity with the given key in the "params" extra; onClick passes
     * "goldRules".
     */
    public void gotoCoinRule(String param){
        Intent intent = new Intent(thisActivity, PubWebViewActivity.class);
        intent.putExtra("params",param);
        thisActivity.startActivity(intent);
    }

    /**
     * Opens PubWebViewActivity the same way; onClick passes "coinStore".
     */
    public void gotoUserCoin(String param){
        Intent intent = new Intent(thisActivity, PubWebViewActivity.class);
        intent.putExtra("params",param);
        thisActivity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Header taps flip their own flag and zero the other, then set listType before
        // showListItem so the dropdown and later item clicks use the same list.
        switch (view.getId()){
            case R.id.rule_layout:
                gotoCoinRule("goldRules");
                break;
            case R.id.gold_in_layout:
                press2=0;
                if (press1 == 0){
                    press1=1;
                }else {
                    press1 = 0;
                }
                listType = 1;
                showListItem(listType);
                break;
            case R.id.all_type_layout:
                press1=0;
                if (press2 == 0){
                    press2=1;
                }else {
                    press2 = 0;
                }
                listType = 2;
                showListItem(listType);
                break;
            case R.id.coin_use_layout:
                gotoUserCoin("coinStore");
                break;
        }
    }

    /**
     * Rows of the shared dropdown; currentList is the option list handed in by showListItem.
     */
    class ListItemAdapter extends BaseAdapter{
        List<Map<String,String>>currentList;

        public ListItemAdapter(List<Map<String, String>> currentList) {
            this.currentList = currentList;
        }

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            try {
                ItemViewHolder viewHolder;
                if (view == null) {
                    viewHolder = new ItemViewHolder();
                    view = LayoutInflater.from(thisActivity).inflate(R.layout.list_user_coin_item, null);
                    viewHolder.item_text = (TextView) view.findViewById(R.id.item_text);
                    viewHolder.item_view = view.findViewById(R.id.item_view);
                    view.setTag(viewHolder);
                } else viewHolder = (ItemViewHolder) view.getTag();
                // Rows show the option's typeStr label, and the row text is reused through the
                // view holder.
                LogUtils.i("aaa",currentList.get(i).get("typeStr"));
                viewHolder.item_text.setText(currentList.get(i).get("typeStr"));
                // The selected row is found by comparing labels with the header text, not through
                // the "select" key. For example, after picking the second direction, gold_in_text
                // holds that label and its row is drawn in theme_color.
                if (listType == 1) {
                    if (gold_in_text.getText().toString().equals(currentList.get(i).get("typeStr"))) {
                        viewHolder.item_text.setTextColor(getResources().getColor(R.color.theme_color));
                    } else
                        viewHolder.item_text.setTextColor(getResources().getColor(R.color.text_black));
                } else if (listType == 2) {
                    if (all_type_text.getText().toString().equals(currentList.get(i).get("typeStr"))) {
                        viewHolder.item_text.setTextColor(getResources().getColor(R.color.theme_color));
                    } else
                        viewHolder.item_text.setTextColor(getResources().getColor(R.color.text_black));
                }
            }catch (Exception e){
                
            }
            return view;
        }

        class ItemViewHolder{
            TextView item_text;
            View item_view;
        }
    }


    /**
     * Rows of the coin history; each shows the record's detail label, creation date and quantity
     * from dataList.
     */
    class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            try {
                ViewHolderList viewHolder;
                if (view == null) {
                    viewHolder = new ViewHolderList();
                    view = LayoutInflater.from(thisActivity).inflate(R.layout.list_user_coin, null);
                    viewHolder.type = (TextView) view.findViewById(R.id.type_text);
                    viewHolder.timeStr = (TextView) view.findViewById(R.id.time_text);
                    viewHolder.count = (TextView) view.findViewById(R.id.count_text);
                    view.setTag(viewHolder);
                } else viewHolder = (ViewHolderList) view.getTag();

                // Turns the record's typeDt code into the same label initData gives that code; for
                // example, 203 shows exchange_gift.
                int typeStr = dataList.get(i).getTypeDt();
                if (typeStr==101){
                    viewHolder.type.setText(getString(R.string.shop_gift));
                }else if (typeStr==102){
                    viewHolder.type.setText(getString(R.string.rank_reward));
                }else if (typeStr==103) {
                    viewHolder.type.setText(getString(R.string.rank_hot));
                }else if (typeStr==109) {
                    viewHolder.type.setText(getString(R.string.add_manual));
                }else if (typeStr==110){
                    viewHolder.type.setText("首次进入庭豆商城");
                }else if (typeStr==300){
                    viewHolder.type.setText("商城签到");
                }else if (typeStr==201) {
                    viewHolder.type.setText(getString(R.string.pay_mall));
                }else if (typeStr==202) {
                    viewHolder.type.setText(getString(R.string.order_achieve_cancel));
                }else if (typeStr==203) {
                    viewHolder.type.setText(getString(R.string.exchange_gift));
                }else if (typeStr==204) {
                    viewHolder.type.setText(getString(R.string.exchange_service));
                }else if (typeStr==205) {
                    viewHolder.type.setText(getString(R.string.exchange_course));
                }else if (typeStr==206) {
                    viewHolder.type.setText(getString(R.string.exchange_juan));
                }else if (typeStr==209) {
                    viewHolder.type.setText(getString(R.string.reduc_manual));
                }else if (typeStr==210) {
                    viewHolder.type.setText("订单取消扣除");
                }else if (typeStr==301) {
                    viewHolder.type.setText(getString(R.string.mall_refund));
                }
                // Date and quantity are written as received; the quantity is turned into text by
                // concatenation.
                viewHolder.timeStr.setText(dataList.get(i).getCreateDate());
                viewHolder.count.setText(dataList.get(i).getQty()+"");
            }catch (Exception e){

            }
            return view;
        }

        class ViewHolderList{
            TextView type;
            TextView timeStr;
            TextView count;
        }
    }
}
