/*
 * Runs a search entry screen that shows stored history and server-supplied popular keywords as
 * tappable chips. A chip tap, or Enter in the text box, saves the term, posts it to the server,
 * and hands off to SearchDetailActivity before closing. An optional row of three checkboxes edits
 * platform, a comma-separated token list that travels in and out through the PLATFORM and
 * SHOWPLATFORM extras. onCreate wires the views and fetches keywords once, onResume rebuilds
 * history and raises the keyboard each time, and onNewIntent refreshes platform state and text
 * when the instance is reused.
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.customView.ZFlowLayout;
import com.jalronex.tinsecret.gsonResponse.SearchKeyResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = SearchActivity.class.getSimpleName();

    private ZFlowLayout history_fl,keyword_fl;
    public SearchActivity thisActivity;
    private TextView cancel_tv,nodata_tv,search_find_tv;
    private ImageView clear_iv;
    private EditText search_et;
    private InputMethodManager inputManager;
    /**
     * Holds the keyword entries from the last successful fetch; the chip click handlers index into
     * it by position.
     */
    private List<SearchKeyResponse.DataBean> searchKeyData;

    //平台选择
    private LinearLayout llShowPlatform;
    private CheckBox cbTingmimi, cbTingo2o, cbTinglife;
    /**
     * These extra keys are used both to read this screen's intent and to forward state to
     * SearchDetailActivity.
     */
    public static final String PLATFORM = "platform";
    /**
     * Comma-separated list of selected tokens, for example "tingmimi,tinglife"; it is null when
     * the intent carries no such extra.
     */
    private String platform = "";
    private boolean showPlatform;
    /**
     * These tokens are matched by substring in initShowPlatform and are added or removed by
     * checkBoxOnCheckedChange.
     */
    private String tingmimi = "tingmimi";
    private String tingo2o = "tingo2o";
    private String tinglife = "tinglife";
    public static final String SHOWPLATFORM = "showPlatform";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        thisActivity=this;
        Intent intent = getIntent();
        platform = intent.getStringExtra(PLATFORM);
        showPlatform = intent.getBooleanExtra(SHOWPLATFORM,false);
        // initView must run first, because the searchKey prefill, the checkbox setup and the key
        // listener all use views it looks up.
        initView();
        if (!TextUtils.isEmpty(intent.getStringExtra("searchKey"))) {
            search_et.setText(intent.getStringExtra("searchKey"));
        }
        initShowPlatform();
        initKeyWord();
        initSearchListen();
    }

    /**
     * History is rebuilt here rather than in onCreate, so the chips match the stored history each
     * time the screen is shown.
     */
    @Override
    protected void onResume() {
        /**
         * 加载历史
         */
        initHistory();
        /**
         * 显示键盘
         */
        showKeyboard();
        super.onResume();
    }

    public void initView(){

        history_fl=findViewById(R.id.history_fl);
        keyword_fl=findViewById(R.id.keyword_fl);
        cancel_tv=findViewById(R.id.cancel_tv);
        nodata_tv=findViewById(R.id.nodata_tv);
        search_find_tv=findViewById(R.id.search_find_tv);
        clear_iv=findViewById(R.id.clear_iv);
        search_et=findViewById(R.id.search_et);

        cancel_tv.setOnClickListener(this);
        clear_iv.setOnClickListener(this);
    }

    /**
     * Listeners are attached before the boxes are set, so each setChecked that changes a box's
     * state runs checkBoxOnCheckedChange and edits platform; CompoundButton fires only on an
     * actual state change. Matching uses contains, so with platform "tingo2o,tinglife" only the
     * second and third boxes end up checked.
     */
    private void initShowPlatform() {
        llShowPlatform = (LinearLayout) findViewById(R.id.llShowPlatform);
        cbTingmimi = (CheckBox) findViewById(R.id.cbTingmimi);
        cbTingo2o = (CheckBox) findViewById(R.id.cbTingo2o);
        cbTinglife = (CheckBox) findViewById(R.id.cbTinglife);

        cbTingmimi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxOnCheckedChange(isChecked, tingmimi);
            }
        });
        cbTingo2o.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxOnCheckedChange(isChecked, tingo2o);
            }
        });
        cbTinglife.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxOnCheckedChange(isChecked, tinglife);
            }
        });

        if (showPlatform) {
            llShowPlatform.setVisibility(View.VISIBLE);

            // When the row is visible and nothing is selected, the selection defaults to tingmimi
            // alone.
            if (TextUtils.isEmpty(platform)) {
                platform = tingmimi;
                cbTingmimi.setChecked(true);
                cbTingo2o.setChecked(false);
                cbTinglife.setChecked(false);
            } else {
                if (platform.contains(tingmimi)) {
                    cbTingmimi.setChecked(true);
                } else {
                    cbTingmimi.setChecked(false);
                }
                if (platform.contains(tingo2o)) {
                    cbTingo2o.setChecked(true);
                } else {
                    cbTingo2o.setChecked(false);
                }
                if (platform.contains(tinglife)) {
                    cbTinglife.setChecked(true);
                } else {
                    cbTinglife.setChecked(false);
                }
            }
        } else {
            llShowPlatform.setVisibility(View.GONE);
        }
    }

    /**
     * Focus is requested at once, but the soft keyboard is asked for only after 998 ms, on the
     * Timer's own thread. The task then cancels the timer so that its thread ends after the single
     * run.
     */
    public void showKeyboard(){
        search_et.setFocusable(true);
        search_et.setFocusableInTouchMode(true);
        search_et.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) search_et.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(search_et, 0);
                timer.cancel();
            }
        }, 998);

    }

    /**
     * Fetches popular keywords with a GET to SearchFindGet and parses the reply with Gson into
     * SearchKeyResponse. For a non-empty list it clears keyword_fl and adds one chip per entry, so
     * a repeated call replaces the chips rather than appending to them. An empty list or a failure
     * hides the heading.
     */
    public void initKeyWord(){

        /**
         * 查询热门关键词
         */
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.SearchFindGet,new RequestParams(), thisActivity), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("search=","keyDate: "+responseObj);
                SearchKeyResponse searchKeyResponse = new Gson().fromJson(responseObj.toString(), SearchKeyResponse.class);
                searchKeyData=searchKeyResponse.getData();
                if(searchKeyData.size()>0){
                    search_find_tv.setVisibility(View.VISIBLE);
                    // One margin object is shared by every chip: 0 left, 15 top, 30 right and 15
                    // bottom, in pixels.
                    ViewGroup.MarginLayoutParams ps = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ps.setMargins(0, 15, 30, 15);
                    keyword_fl.removeAllViews();
                    for (int i = 0; i < searchKeyData.size(); i++) {
                        View keyView = getLayoutInflater().inflate(R.layout.adapter_search_keyword, null);
                        TextView keyword_text = (TextView) keyView.findViewById(R.id.tv_content);
                        keyword_text.setText(searchKeyData.get(i).getPKeywordTag());
                        keyword_text.setBackgroundResource(R.drawable.search_item_radius3);
                        keyword_fl.addView(keyView,ps);

                        // The index is copied because the anonymous listener can only capture
                        // effectively final locals.
                        int j=i;
                        keyword_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tapped keyword is recorded in history before navigation
                                // starts.
                                storeHelper.searchSave(searchKeyData.get(j).getPKeywordTag());
                                goToDetail(searchKeyData.get(j).getPKeywordTag());
                            }
                        });
                    }
                }else{
                    search_find_tv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                search_find_tv.setVisibility(View.GONE);
            }
        })));
    }

    /**
     * Reads the stored history from storeHelper and shows it as chips in history_fl, or shows
     * nodata_tv instead. An empty array and an array holding a single empty string both count as
     * no history.
     */
    public void initHistory(){
        /**
         * 查询历史
         */
        final String data[] =storeHelper.searchGetHistroy();
        LogUtils.i("search=","histroyDataLength: "+data.length);
        if(data.length>0){
            if(data.length==1&& TextUtils.isEmpty(data[0])) {
                history_fl.setVisibility(View.GONE);
                nodata_tv.setVisibility(View.VISIBLE);
            }else{
                history_fl.setVisibility(View.VISIBLE);
                nodata_tv.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams ps = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ps.setMargins(0, 15, 30, 15);
                history_fl.removeAllViews();
                for (int i = 0; i < data.length; i++) {
                    // The first empty entry ends the whole method, so later entries get no chip;
                    // the chips already added stay.
                    if(TextUtils.isEmpty(data[i]))return;
                    View historyView = getLayoutInflater().inflate(R.layout.adapter_search_keyword, null);
                    TextView history_text = (TextView) historyView.findViewById(R.id.tv_content);
                    history_text.setText(data[i]);
                    history_text.setBackgroundResource(R.drawable.search_item_radius3);
                    history_fl.addView(historyView, ps);

                    int j=i;
                    history_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            storeHelper.searchSave(data[j]);
                            goToDetail(data[j]);
                        }
                    });
                }
            }
        }else{
            history_fl.setVisibility(View.GONE);
            nodata_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on Enter key-down: it hides the keyboard, then navigates and saves the term when
     * the trimmed text is not blank. Returning false also passes the key event on to the
     * EditText's own handling.
     */
    public void initSearchListen(){
        search_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(inputManager.isActive()){
                        //如果开启
                        inputManager.hideSoftInputFromWindow(search_et.getApplicationWindowToken(), 0); //隐藏键盘
                    }
                    if(!TextUtils.isEmpty(search_et.getText().toString().trim())) {
                        goToDetail(search_et.getText().toString().trim());
                        storeHelper.searchSave(search_et.getText().toString().trim());
                    }
                }
                return false;
            }
        });
    }

    /**
     * Fills in tingmimi when the platform row is shown but nothing is selected, and posts the term
     * without waiting for the reply. It then opens SearchDetailActivity with the term and the
     * current platform state. This screen finishes with a fade, so Back from the results does not
     * return here.
     */
    public void goToDetail(String searchKey){
        if (showPlatform && TextUtils.isEmpty(platform)) {
            platform = tingmimi;
        }
        postSearchKey(searchKey);
        Intent searchIntent=new Intent(thisActivity, SearchDetailActivity.class);
        searchIntent.putExtra("searchKey",searchKey);
        searchIntent.putExtra(PLATFORM, platform);
        searchIntent.putExtra(SHOWPLATFORM, showPlatform);
        startActivity(searchIntent);
        thisActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        thisActivity.finish();
    }

    /**
     * Sends the term as searchContents in a POST to SearchFindPost. Both outcomes are only logged,
     * and nothing on screen depends on them.
     */
    public void postSearchKey(String searchKey) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("searchContents",searchKey);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.SearchFindPost,requestParams, thisActivity), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("search=","searchPsotSuccess: "+responseObj.toString());
            }

            @Override
            public void onFailure(Object responseObj) {
                LogUtils.i("search=","searchPsotFail: "+responseObj.toString());
            }
        })));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String searchKey1 = intent.getStringExtra("searchKey");
        // The fields are replaced and the checkboxes are synced to them again. getIntent() still
        // returns the original intent.
        platform = intent.getStringExtra(PLATFORM);
        showPlatform = intent.getBooleanExtra(SHOWPLATFORM, false);
        initShowPlatform();
        LogUtils.i("search=", "searchKey1: " + searchKey1);
        // A missing or empty searchKey clears the box rather than keeping the old text. The
        // history chips are not touched here; onResume rebuilds them.
        if (!TextUtils.isEmpty(searchKey1)) {
            search_et.setText(searchKey1);
        } else {
            search_et.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                finish();
                break;
            // Clears the stored history and switches to the empty message. The old chips stay
            // inside the hidden history_fl until initHistory rebuilds it.
            case R.id.clear_iv:
                storeHelper.searchClearHistory();
                history_fl.setVisibility(View.GONE);
                nodata_tv.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Keeps platform as a comma-separated token list. Checking tinglife when platform is
     * "tingmimi" gives "tingmimi,tinglife", and a token already present is not added twice.
     * Unchecking a leading token removes it with its trailing comma, so "tingmimi,tingo2o" minus
     * tingmimi becomes "tingo2o". Any other token is removed with its leading comma, so the same
     * list minus tingo2o becomes "tingmimi". The second replace handles a token that stands alone.
     */
    private void checkBoxOnCheckedChange(boolean isChecked, String shop) {
        try {
            if (isChecked) {
                if (TextUtils.isEmpty(platform)) {
                    platform = shop;
                } else {
                    platform = platform.contains(shop) ? platform : platform + "," + shop;
                }
            } else {
                if (platform.startsWith(shop)) {
                    platform = platform.replace(shop+",", "").replace(shop, "");
                } else {
                    platform = platform.replace("," + shop, "").replace(shop, "");
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null platform when a box is cleared, is logged and leaves
            // platform as it was.
            LogUtils.e(TAG, e.getMessage());
        }
    }
}
