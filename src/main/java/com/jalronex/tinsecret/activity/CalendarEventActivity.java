/*
 * Shows a month calendar of promotional activities and, below it, the activities for the selected
 * day, filtered by a five-way tab (all plus four activity types). Selecting a day records month
 * and day query strings and calls initDayData, which fetches that day's activities, sorts and
 * splits them in sortCaList, then calls initData to fetch the month's marked dates. initData's
 * success callback calls setCalendarDate, which turns the shared fields allDate, the per-type
 * lists and type into a scheme map and currentList. setData then applies both on the UI thread.
 * Tab changes only rerun setCalendarDate on data already held, without a new request.
 */
package com.jalronex.tinsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseCalendarActivity;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.calendar.Article;
import com.jalronex.tinsecret.calendar.ArticleAdapter;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.utils.DateUtils;
import com.jalronex.tinsecret.gsonResponse.CalendarDateResponse;
import com.jalronex.tinsecret.gsonResponse.CalendarListResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动日历
 */
public class CalendarEventActivity extends BaseCalendarActivity implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener,View.OnClickListener {

    /**
     * 活动日历头部
     */
    private LinearLayout back_layout;
    private TextView  titleText;

    /**
     * Launches this screen from any Context with a plain explicit Intent and no extras.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context,CalendarEventActivity.class));
    }

    /**
     * Set to this in initView so anonymous listeners and callbacks can pass the activity as a
     * Context; it is null until initView runs.
     */
    public CalendarEventActivity thisActivity;
    /**
     * Created on the first setData call and reused afterwards; null means the list adapter and
     * header have not been attached yet.
     */
    private LQRAdapterForRecyclerView articleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_event);
        initView();
        // The image base URL is read after initView; it is only used when list rows are bound
        // later in setData.
        imageResource = imgResouses();
    }

    /**
     * Binds the header, tab group, calendar widgets and list, and seeds the top labels from the
     * calendar's current day; every handler reads these view fields, so this must run before any
     * callback.
     */
    public void initView() {
        thisActivity = this;
        back_layout = findViewById(R.id.back_layout);
        titleText = findViewById(R.id.title_text);
        back_layout.setOnClickListener(this);
        titleText.setText(getString(R.string.calendar));
        tab_group = findViewById(R.id.tab_group);
        // A tab change only sets type and rebuilds marks and rows from data already loaded.
        tab_group.setOnCheckedChangeListener(new CalendarCheckListener());
        mTextMonthDay = findViewById(R.id.tv_month_day);
        mTextMonthDay.setOnClickListener(this);
        no_activity_text=findViewById(R.id.no_activity_text);
        mTextMonthDay = findViewById(R.id.tv_month_day);
        mTextYear = findViewById(R.id.tv_year);
        mTextLunar = findViewById(R.id.tv_lunar);
        mRelativeTool = findViewById(R.id.rl_tool);
        mCalendarView = findViewById(R.id.calendarView);
        mTextCurrentDay = findViewById(R.id.tv_current_day);
        // This listener replaces the one set a few lines above, since a View keeps only one click
        // listener. When the calendar layout is collapsed it only opens the year picker; when
        // expanded it also hides the lunar and year labels and shows the year in the month-day
        // label, which onCalendarSelect later restores.
        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCalendarLayout.isExpand()) {
                    mCalendarView.showYearSelectLayout(mYear);
                    return;
                }
                mCalendarView.showYearSelectLayout(mYear);
                mTextLunar.setVisibility(View.GONE);
                mTextYear.setVisibility(View.GONE);
                mTextMonthDay.setText(String.valueOf(mYear));
            }
        });
        fl_current = findViewById(R.id.fl_current);
        fl_current.setOnClickListener(this);
        // Replaces the listener set just above; both scroll the calendar back to today.
        findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToCurrent();
            }
        });
        mCalendarLayout = findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));
        // mYear is the year the year picker opens at; onCalendarSelect updates it on each
        // selection.
        mYear = mCalendarView.getCurYear();
        // Starts in the same month 月 day 日 format that onCalendarSelect writes.
        mTextMonthDay.setText(mCalendarView.getCurMonth() + "月" + mCalendarView.getCurDay() + "日");
        mTextLunar.setText("今日");
        mTextCurrentDay.setText(String.valueOf(mCalendarView.getCurDay()));
        mRecyclerView = (LQRRecyclerView) findViewById(R.id.recyclerView);
        // initHeader inflates with thisActivity, so it has to run after that field is set at the
        // top of this method.
        initHeader();
    }

    private void initHeader() {
        // Inflated without a parent; it is attached to the list only when setData first builds the
        // adapter, and its date label copies the month-day label whenever rows exist.
        mHeaderView = View.inflate(thisActivity, R.layout.item_calendar_header, null);
        text_predate = (TextView)mHeaderView.findViewById(R.id.text_predate);
    }

    private FrameLayout fl_current;
    private CalendarLayout mCalendarLayout;
    private RadioGroup tab_group;
    private TextView mTextMonthDay;
    private TextView no_activity_text;
    private TextView mTextYear;
    private TextView mTextLunar;
    private TextView mTextCurrentDay;
    private CalendarView mCalendarView;
    private RelativeLayout mRelativeTool;
    private LQRRecyclerView mRecyclerView;
    private TextView text_predate;

    /**
     * Month response; only its allDate list is kept from it.
     */
    private CalendarDateResponse calendarRes;
    /**
     * Dates of the current month that have activities, each expected as year, month and day
     * separated by hyphens; replaced on each parsed month response.
     */
    private List<String> allDate = new ArrayList<>();
    private List<String> newDate = new ArrayList<>();
    private List<String> qiangDate = new ArrayList<>();
    private List<String> gouDate = new ArrayList<>();
    private List<String> dingDate = new ArrayList<>();
    private int mYear;
    private View mHeaderView;
    /**
     * Rows for the visible list as string maps; rebuilt from scratch on each setCalendarDate call
     * and read by setData on the UI thread.
     */
    private List<Map<String,String>> currentList;
    /**
     * Active tab: all, new, qiang, gou or ding. setCalendarDate branches on it, and the non-all
     * branches also store it as each row's colorType.
     */
    private String type="all";

    /**
     * Latest parsed day response; null until a day request has succeeded, and setCalendarDate
     * checks it before building any rows.
     */
    private CalendarListResponse CaListRes;
    /**
     * Filled by sortCaList: showList holds every visible activity in sorted order, and the four
     * per-type lists hold its subsets by type.
     */
    private List<CalendarListResponse.DateBean.PromotionResultVoBean> newList = new ArrayList<>();
    private List<CalendarListResponse.DateBean.PromotionResultVoBean> qiangList=new ArrayList<>();
    private List<CalendarListResponse.DateBean.PromotionResultVoBean> gouList=new ArrayList<>();
    private List<CalendarListResponse.DateBean.PromotionResultVoBean> dingList=new ArrayList<>();
    private List<CalendarListResponse.DateBean.PromotionResultVoBean> showList=new ArrayList<>();

    private String imageResource;
    private String imgResouses() {
        return UrlUtils.ImgUrl;
    }

    /**
     * Fetches the month's activity dates for paramseMonth on a pool thread, so setCalendarDate and
     * its work run off the main thread when reached this way, and setData switches back. A failure
     * is only logged, so the previous marks stay in place.
     */
    protected void initData() {
        Log.i("calendar=","paramMonth:"+paramseMonth+"   paramsDay:"+paramsDay);
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("date", paramseMonth);
                    params.put("platformType", "1");
                    CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.GetCalendarDates, params,thisActivity), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            Log.i("calendar=","success---->"+responseObj.toString());
                            try {
                                // A parse error or a null data object throws into the catch below
                                // before allDate is replaced, so the marks keep their previous
                                // values.
                                calendarRes=new Gson().fromJson(responseObj.toString(),CalendarDateResponse.class);
                                allDate=calendarRes.getData().getAllDate();
                                setCalendarDate();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            Log.i("calendar=","fail---->"+reasonObj.toString());
                        }
                    })));

                }catch (Exception e){
                    e.printStackTrace();
               }
            }
        });
    }

    /**
     * Set only by onCalendarSelect, so both are null until a day has been selected.
     */
    private String paramsDay;
    private String paramseMonth;

    /**
     * Requests the activities of paramsDay. A successful response that parses goes through
     * sortCaList and then initData. A failed request goes straight to initData with the old day
     * lists. A parse error stops the chain after printing the stack trace.
     */
    public void initDayData() {
        RequestParams params = new RequestParams();
        params.put("date", paramsDay);
        params.put("platformType", "1");
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.GetCalendarList, params,thisActivity), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                try {
                    LogUtils.i("calendar=","daySuccess----->"+responseObj.toString());
                    CaListRes=new Gson().fromJson(responseObj.toString(), CalendarListResponse.class);
                    sortCaList();
                    initData();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                LogUtils.i("calendar=","dayFail----->"+reasonObj.toString());
                initData();
            }
        })));
    }

    /**
     * Builds both the calendar marks and the row maps for the active type. Each branch marks every
     * date in allDate with that tab's own color and one-character label, so the marked days do not
     * depend on which types occur on them. Rows come from showList for the all tab and from the
     * matching per-type list otherwise. Reached from initData's pool thread and from the tab
     * listener on the UI thread.
     */
    public void setCalendarDate() {
        Map<String, Calendar> map = new HashMap<>();
        currentList=new ArrayList<>();
        if ("all".equals(type)){
            if (allDate.size()>0){
                for (int i = 0; i < allDate.size(); i++) {
                    // An entry that does not split into exactly three parts keeps year, month and
                    // day at 0 and is still marked; a part that is not a number makes parseInt
                    // throw, which ends the whole call.
                    String[] str=allDate.get(i).split("-");
                    int year=0,month=0,day=0;
                    if (str.length==3){
                        year=Integer.parseInt(str[0]);
                        month=Integer.parseInt(str[1]);
                        day=Integer.parseInt(str[2]);
                    }
                    // Key and value are two Calendar objects built from the same arguments; the
                    // map is later handed to setSchemeDate.
                    map.put(getSchemeCalendar(year, month, day,0xFFFE5371, "全").toString(),
                            getSchemeCalendar(year, month, day, 0xFFFE5371, "全"));
                }
            }
            //全部---数据
            if (CaListRes!=null&&CaListRes.getData()!=null&&CaListRes.getData().getPromotionActivityVos()!=null&&CaListRes.getData().getPromotionActivityVos().size()>0){
                // The all tab requires the raw response to be non-empty but lists showList, so it
                // only shows activities that passed sortCaList's show-time filter, in start-time
                // order.
                List<CalendarListResponse.DateBean.PromotionResultVoBean> allList=showList;
                    if (allList.size()>0){
                    for (CalendarListResponse.DateBean.PromotionResultVoBean bean:allList) {
                        //type: 1 新, 2 购, 3 抢, 4 订
                        int type=bean.getType();
                        Map<String,String> hashMap = new HashMap<>();
                        // cutTime turns the start date into a 12-hour label such as 2:30PM, or an
                        // empty string for short input.
                        hashMap.put("timeStr",cutTime(bean.getStartDate()));
                        hashMap.put("title",bean.getPlatform());
                        hashMap.put("content",bean.getProductName());
                        hashMap.put("productId",String.valueOf(bean.getProductId()));
                        hashMap.put("salePrice",bean.getSalePrice());
                        hashMap.put("smallImage",bean.getSmallImage());
                        hashMap.put("colorType",type==1?"new":type==2?"gou":type==3?"qiang":type==4?"ding":"");
                        currentList.add(hashMap);
                    }
                    }
            }
        } else if("new".equals(type)){
            if (allDate.size()>0){
                for (int i = 0; i < allDate.size(); i++) {
                    String[] str=allDate.get(i).split("-");
                    int year=0,month=0,day=0;
                    if (str.length==3){
                         year=Integer.parseInt(str[0]);
                         month=Integer.parseInt(str[1]);
                         day=Integer.parseInt(str[2]);
                    }
                    map.put(getSchemeCalendar(year, month, day,0xFFE3B0EF, "新").toString(),
                            getSchemeCalendar(year, month, day, 0xFFE3B0EF, "新"));
                }
            }

            // Only a null response skips the rows; a response with no activities leaves newList
            // empty after sortCaList, so no rows are added either way.
            if (CaListRes!=null){
                List<CalendarListResponse.DateBean.PromotionResultVoBean> dataList=newList;
                if (dataList.size()>0){
                    for (int i = 0; i < dataList.size(); i++) {
                        HashMap<String,String> hashMap = new HashMap<>();
                        hashMap.put("timeStr",cutTime(dataList.get(i).getStartDate()));
                        hashMap.put("title",dataList.get(i).getPlatform());
                        hashMap.put("content",dataList.get(i).getProductName());
                        hashMap.put("productId",String.valueOf(dataList.get(i).getProductId()));
                        // Here colorType is the tab name itself, the same string the all branch
                        // derives from numeric type 1.
                        hashMap.put("colorType",type);
                        hashMap.put("salePrice",dataList.get(i).getSalePrice());
                        hashMap.put("smallImage",dataList.get(i).getSmallImage());
                        currentList.add(hashMap);
                    }
                }
            }
        }else if ("qiang".equals(type)) {
            if (allDate.size() > 0) {
                for (int i = 0; i < allDate.size(); i++) {
                    String[] str=allDate.get(i).split("-");
                    int year=0,month=0,day=0;
                    if (str.length==3){
                        year=Integer.parseInt(str[0]);
                        month=Integer.parseInt(str[1]);
                        day=Integer.parseInt(str[2]);
                    }
                    map.put(getSchemeCalendar(year, month, day, 0xFFEFC0B0, "抢").toString(),
                            getSchemeCalendar(year, month, day, 0xFFEFC0B0, "抢"));
                }
            }
            if (CaListRes!=null){
                // Same row building as the new branch, drawn from the type 3 list.
                List<CalendarListResponse.DateBean.PromotionResultVoBean> dataList=qiangList;
                if (dataList.size()>0){
                    for (int i = 0; i < dataList.size(); i++) {
                        Map<String,String> hashMap = new HashMap<>();
                        hashMap.put("timeStr",cutTime(dataList.get(i).getStartDate()));
                        hashMap.put("title",dataList.get(i).getPlatform());
                        hashMap.put("content",dataList.get(i).getProductName());
                        hashMap.put("productId",String.valueOf(dataList.get(i).getProductId()));
                        hashMap.put("colorType",type);
                        hashMap.put("salePrice",dataList.get(i).getSalePrice());
                        hashMap.put("smallImage",dataList.get(i).getSmallImage());
                        currentList.add(hashMap);
                    }
                }
            }
        }else if ("gou".equals(type)) {
            if (allDate.size() > 0) {
                for (int i = 0; i<allDate.size(); i++) {
                    String[] str=allDate.get(i).split("-");
                    int year=0,month=0,day=0;
                    if (str.length==3){
                        year=Integer.parseInt(str[0]);
                        month=Integer.parseInt(str[1]);
                        day=Integer.parseInt(str[2]);
                    }
                    map.put(getSchemeCalendar(year, month, day, 0xFFB0BDEF, "购").toString(),
                            getSchemeCalendar(year, month, day, 0xFFB0BDEF, "购"));
                }
            }
            if (CaListRes!=null){
                // Same row building, drawn from the type 2 list.
                List<CalendarListResponse.DateBean.PromotionResultVoBean> dataList=gouList;
                if (dataList.size()>0){
                    for (int i = 0; i < dataList.size(); i++) {
                        Map<String,String> hashMap = new HashMap<>();
                        hashMap.put("timeStr",cutTime(dataList.get(i).getStartDate()));
                        hashMap.put("title",dataList.get(i).getPlatform());
                        hashMap.put("content",dataList.get(i).getProductName());
                        hashMap.put("productId",String.valueOf(dataList.get(i).getProductId()));
                        hashMap.put("colorType",type);
                        hashMap.put("salePrice",dataList.get(i).getSalePrice());
                        hashMap.put("smallImage",dataList.get(i).getSmallImage());
                        currentList.add(hashMap);
                    }
                }
            }
        }else if ("ding".equals(type)) {
            if (allDate.size() > 0) {
                for (int i = 0; i < allDate.size(); i++) {
                    String[] str=allDate.get(i).split("-");
                    int year=0,month=0,day=0;
                    if (str.length==3){
                        year=Integer.parseInt(str[0]);
                        month=Integer.parseInt(str[1]);
                        day=Integer.parseInt(str[2]);
                    }
                    map.put(getSchemeCalendar(year, month, day, 0xFFB0E1EF, "订").toString(),
                            getSchemeCalendar(year, month, day, 0xFFB0E1EF, "订"));
                }
            }
            if (CaListRes!=null){
                // Same row building, drawn from the type 4 list.
                List<CalendarListResponse.DateBean.PromotionResultVoBean> dataList=dingList;
                if (dataList.size()>0){
                    for (int i = 0; i < dataList.size(); i++) {
                        Map<String,String> hashMap = new HashMap<>();
                        hashMap.put("timeStr",cutTime(dataList.get(i).getStartDate()));
                        hashMap.put("title",dataList.get(i).getPlatform());
                        hashMap.put("content",dataList.get(i).getProductName());
                        hashMap.put("productId",String.valueOf(dataList.get(i).getProductId()));
                        hashMap.put("colorType",type);
                        hashMap.put("salePrice",dataList.get(i).getSalePrice());
                        hashMap.put("smallImage",dataList.get(i).getSmallImage());
                        currentList.add(hashMap);
                    }
                }
            }
        }
        // currentList is complete before setData posts its runnable, which reads it later on the
        // UI thread.
        setData(map);
    }

    /**
     * Posts all view updates to the UI thread. With at least one row it shows the list and header
     * and copies the month-day label into the header; with none it shows the empty text instead.
     * The adapter and header are attached only once; later calls refill list and notify through
     * the adapter's wrapper.
     */
    private void setData(final Map<String, Calendar> map){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentList.size()>0){
                        no_activity_text.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mHeaderView.setVisibility(View.VISIBLE);
                        text_predate.setText(mTextMonthDay.getText());
                    }else {
                        //当前页没有活动
                        mRecyclerView.setVisibility(View.GONE);
                        no_activity_text.setVisibility(View.VISIBLE);
                        mHeaderView.setVisibility(View.GONE);
                    }
                    // Gives the calendar this call's map of marks for the active tab.
                    mCalendarView.setSchemeDate(map);
                    list.clear();
                    // Rows are converted to Article objects and copied into the existing list
                    // instance rather than assigning a new list to the field.
                    list.addAll(ArticleAdapter.create(currentList));
                    if (articleAdapter == null) {
                        articleAdapter = new LQRAdapterForRecyclerView<Article>(thisActivity, R.layout.item_list_article, list) {
                            @Override
                            public void convert(LQRViewHolderForRecyclerView helper, final Article item, int position) {
                                TextView content = helper.getView(R.id.tv_title);
                                TextView salePrice=helper.getView(R.id.tv_salePrice);
                                ImageView smaleImage=helper.getView(R.id.imageView);
                                TextView timeTxt = helper.getView(R.id.tv_time);
                                FrameLayout llRoot = helper.getView(R.id.llRoot);
                                content.setText(item.getContent());
                                salePrice.setText(item.getSalePrice());
                                GlideUtils.loadImageView(thisActivity, imageResource+item.getSmaleImage(), GlideUtils.requestOptions()
                                        .error(R.drawable.calendar_point_white)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE), smaleImage);
                                timeTxt.setText(item.getTimeStr());
                                llRoot.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A row with an empty product id does nothing on click.
                                        // Otherwise the product id is appended as an extra query
                                        // parameter to one of two detail page URLs, chosen by
                                        // whether the row's title, taken from the activity's
                                        // platform, is tinglife.
                                        if (!TextUtils.isEmpty(item.getProductId())) {
                                            String url="";
                                            if ("tinglife".equals(item.getTitle())){
                                                url = String.format("%s&productId=%s", UrlUtils.getSkuDetailLife(), item.getProductId());
                                            }else {
                                                url = String.format("%s&productId=%s", UrlUtils.getSkuDetail(), item.getProductId());
                                            }
                                            PubWebViewActivity.startWeb(thisActivity, url);
                                        }
                                    }
                                });
                            }
                        };
                        // The header is added before the wrapper adapter is set, and only on this
                        // first pass.
                        articleAdapter.addHeaderView(mHeaderView);
                        mRecyclerView.setAdapter(articleAdapter.getHeaderAndFooterAdapter());
                    } else {
                        articleAdapter.notifyDataSetChangedWrapper();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one marked day: the tab color and label as the main scheme, then an empty Scheme and
     * two more schemes sharing one color, labelled 假 and 节, which each mark built here gets
     * whatever its date.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        calendar.addScheme(0xFF008800, "假");
        calendar.addScheme(0xFF008800, "节");
        return calendar;
    }

    @Override
    public void onYearChange(int year) {
        mTextMonthDay.setText(String.valueOf(year));
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        mTextLunar.setVisibility(View.VISIBLE);
        mTextYear.setVisibility(View.VISIBLE);
        mTextMonthDay.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
        mTextYear.setText(String.valueOf(calendar.getYear()));
        mTextLunar.setText(calendar.getLunar());
        mYear = calendar.getYear();

        // Adding the int year to the month string is string concatenation: paramseMonth is the
        // year directly followed by the month string, and paramsDay joins year, month string and
        // day string with hyphens.
        paramseMonth=calendar.getYear()+calendar.getMonthStr();
        paramsDay=calendar.getYear()+"-"+calendar.getMonthStr()+"-"+calendar.getDayStr();
        initDayData();
        LogUtils.i("calendar=","year:"+calendar.getYear()+"   month:"+calendar.getMonthStr()+"   day:"+calendar.getDayStr());
    }

    /**
     * Article rows shown by the adapter, which is constructed with this instance; setData only
     * clears and refills it.
     */
    private List<Article> list = new ArrayList<>();

    /**
     * Takes the clock part from the end of the string: the two hour digits sit 8 to 6 characters
     * from the end and the minute text, with its leading colon, 6 to 3 from the end, so the input
     * is expected to end in HH:mm:ss. A string ending 14:30:00 gives hour 14, min :30 and the
     * result 2:30PM; one ending 00:05:00 gives 12:05AM. Strings of 8 characters or fewer give an
     * empty label, and a non-numeric hour makes parseInt throw.
     */
    public String cutTime(String dateStr) {
        String strTime = "";
        if (dateStr.length()>8){
            String hour = dateStr.substring(dateStr.length() - 8, dateStr.length() - 6);
            String min = dateStr.substring(dateStr.length() - 6, dateStr.length() - 3);
            int hourNum = Integer.parseInt(hour);
            // Hours 0 to 11 get "AM" and 12 to 23 get "PM", with hours 0 and 12 shown as 12.
            if (hourNum < 12) {
                strTime = (hourNum == 0 ? 12 : hourNum) + min + "AM";
            } else {
                int difHour = hourNum == 12 ? 12 : hourNum - 12;
                if (difHour < 10) {
                    strTime = difHour + min + "PM";
                } else {
                    strTime = difHour + min + "PM";
                }
            }
            return strTime;
        }else {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.fl_current:
                mCalendarView.scrollToCurrent();
                break;
        }
    }

    //对本地数据进行处理
    private void sortCaList(){
        newList=new ArrayList<>();
        qiangList=new ArrayList<>();
        gouList=new ArrayList<>();
        dingList=new ArrayList<>();
        showList=new ArrayList<>();
        if (CaListRes!=null&&CaListRes.getData()!=null&&CaListRes.getData().getPromotionActivityVos()!=null&&CaListRes.getData().getPromotionActivityVos().size()>0){
            List<CalendarListResponse.DateBean.PromotionResultVoBean> allList=CaListRes.getData().getPromotionActivityVos();
            List<CalendarListResponse.DateBean.PromotionResultVoBean> beans=new ArrayList<>();
            Long showDate=System.currentTimeMillis();
            //去除不能显示的活动
            for (CalendarListResponse.DateBean.PromotionResultVoBean bean:allList) {
                try{
                    // An activity is kept once its show time is at or before now; a parse error or
                    // a null result lands in the catch and drops only that activity.
                    if (showDate >= DateUtils.parseDate(bean.getShowDate(), DateUtils.YYYY_MM_DD_HH_MM.toPattern()).getTime()) {
                        beans.add(bean);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Ascending by start time, then by platform name for equal times. Collections.sort is
            // stable, so activities the comparator reports as equal, including any whose start
            // dates fail to parse, keep their filtered order.
            Collections.sort(beans, new Comparator<CalendarListResponse.DateBean.PromotionResultVoBean>() {
                @Override
                public int compare(CalendarListResponse.DateBean.PromotionResultVoBean bean1, CalendarListResponse.DateBean.PromotionResultVoBean bean2) {
                    if (bean1==null||bean2==null){
                        return 0;
                    }
                    if (bean1!=null&&bean2!=null){
                        try {
                            Date d1=DateUtils.parseDate(bean1.getStartDate(), DateUtils.YYYY_MM_DD_HH_MM.toPattern());
                            Date d2=DateUtils.parseDate(bean2.getStartDate(), DateUtils.YYYY_MM_DD_HH_MM.toPattern());
                            int result=Long.compare(d1.getTime(), d2.getTime());
                            if (result == 0) result = bean1.getPlatform().compareTo(bean2.getPlatform());
                            return result;
                        }catch (Exception e){
                            return 0;
                        }
                    }else {
                        return 0;
                    }
                }
            });
            // showList is the sorted list object itself, and the per-type lists below hold the
            // same bean objects.
            showList=beans;
            //数据拆解
            for (CalendarListResponse.DateBean.PromotionResultVoBean bean:beans) {
                if (bean.getType()==1){
                    newList.add(bean);
                }else if (bean.getType()==2){
                    gouList.add(bean);
                }else if (bean.getType()==3){
                    qiangList.add(bean);
                }else if (bean.getType()==4){
                    dingList.add(bean);
                }
            }
        }
    }

    /**
     * Maps each tab id to its type string and rebuilds marks and rows at once from cached data. No
     * request is made, so a tab switch before any response shows whatever allDate and the lists
     * currently hold, which start empty.
     */
    private class CalendarCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.tab_all://全部
                    type="all";
                    setCalendarDate();
                    break;

                case R.id.tab_new://新
                    type="new";
                    setCalendarDate();
                    break;

                case R.id.tab_qiang://抢
                    type="qiang";
                    setCalendarDate();
                    break;

                case R.id.tab_gou://购
                    type="gou";
                    setCalendarDate();
                    break;

                case R.id.tab_ding://订
                    type="ding";
                    setCalendarDate();
                    break;
            }

        }
    }
}
