/*
 * Shows a paged grid of entries for the folder named by the "path" extra, fetched from
 * UrlUtils.Poster_One. onCreate finds the views in initView and then calls getData. getData loads
 * the first page, records its marker, truncation flag and cdn, and shows either the grid or the
 * empty layout. Reaching the footer calls LoadMore one second later, which sends the saved marker
 * and appends the next page to the same list. isTruncated, marker and isLoadingMore together
 * decide whether another page may be requested.
 */
package com.jalronex.tinsecret.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.adapter.PosterGridAdapter;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.gsonResponse.PosterOneResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.util.ArrayList;
import java.util.List;

public class PosterThreeActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridview;
    private LinearLayout file_no_layout;
    /**
     * Used as the Context inside the anonymous callbacks, where a bare this would mean the
     * listener.
     */
    public PosterThreeActivity thisActivity;
    private SmartRefreshLayout refreshLayout;
    private PosterGridAdapter gridAdapter;
    /**
     * Set from each response's isTruncated; LoadMore sends nothing unless it is true.
     */
    private boolean isTruncated;
    /**
     * Set when a load-more request goes out and cleared in both callbacks, so a footer trigger
     * while a page is in flight does not fetch the same marker twice.
     */
    private boolean isLoadingMore;

    /**
     * Starts at the public image URL; a response replaces it only with a non-empty cdn.
     */
    private String cdn = UrlUtils.ImgUrl_public;
    /**
     * Paging cursor; a response with a null marker leaves the old value, and while it is empty
     * LoadMore does nothing.
     */
    private String marker = "";
    private String path = "";
    private String name = "";
    /**
     * getData replaces this with the first page's list; LoadMore appends to it.
     */
    private List<PosterOneResponse.DataBean.ContentsBean> contentsBean = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_one);
        thisActivity = this;
        path = getIntent().getStringExtra("path");
        name = getIntent().getStringExtra("name");

        // initView must come first, since getData's callbacks use the views it looks up.
        initView();
        getData();
    }

    public void initView(){
        registerTopBar(name);
        gridview = (GridView) findViewById(R.id.gridview);
        file_no_layout = (LinearLayout) findViewById(R.id.file_no_layout);

        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        // Pull-down refresh is off; only the load-more footer is used, and each response's
        // truncation flag toggles it.
        refreshLayout.setEnableRefresh(false);

        // 设置Footer为球脉冲
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The footer is closed after 1000 ms and LoadMore is posted with the same delay,
                // so the request starts as the animation ends.
                refreshLayout.finishLoadMore(1000);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadMore();
                    }
                }, 1000);
            }
        });
    }

    public void getData(){
        RequestParams params = new RequestParams();
        params.put("target",path);

        // Only target is sent, with no marker, so this asks for the first page.
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.Poster_One,params,thisActivity),new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener(){
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("poster3","success----->"+responseObj.toString());
                        Gson gson = new Gson();
                        PosterOneResponse response = gson.fromJson(responseObj.toString(),PosterOneResponse.class);
                        // Example: isTruncated true with marker "m1" turns the footer on, and the
                        // next LoadMore sends target=path and marker=m1.
                        isTruncated = response.getData().isIsTruncated();
                        if(isTruncated){
                            refreshLayout.setEnableLoadMore(true);
                        }else {
                            refreshLayout.setEnableLoadMore(false);
                        }
                        if(response.getData().getMarker()!=null) {
                            marker = response.getData().getMarker().toString();
                        }
                        if(!TextUtils.isEmpty(response.getData().getCdn())){
                            cdn = response.getData().getCdn();
                        }
                        if(response.getData().getContents().size()>0){
                            gridview.setVisibility(View.VISIBLE);
                            file_no_layout.setVisibility(View.GONE);
                            // Replacing the list and building a new adapter drops any entries
                            // shown before.
                            contentsBean = response.getData().getContents();
                            // The adapter gets the cdn known now; a cdn from a later page reaches
                            // only an adapter built after it.
                            gridAdapter = new PosterGridAdapter(thisActivity,contentsBean,cdn,3);
                            gridview.setAdapter(gridAdapter);
                        }else {
                            // gridAdapter stays null after an empty first page, a case LoadMore
                            // handles.
                            gridview.setVisibility(View.GONE);
                            file_no_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("poster3","fail------>"+responseObj.toString());
                    }
                })));
    }

    public void LoadMore(){
        // Needs a marker to continue from, a last response that reported more entries, and no page
        // in flight. Otherwise the call does nothing, so footer triggers after paging ends send no
        // request.
        if(!TextUtils.isEmpty(marker) && isTruncated && !isLoadingMore){
            isLoadingMore = true;
            RequestParams params = new RequestParams();
            params.put("target",path);
            params.put("marker",marker);

            CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.Poster_One,params,thisActivity),new CommonJsonCallback(
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            // Cleared before parsing, so a later request is allowed even if
                            // parsing throws.
                            isLoadingMore = false;
                            LogUtils.i("poster3","moreSuccess------->"+responseObj.toString());
                            Gson gson = new Gson();
                            PosterOneResponse response = gson.fromJson(responseObj.toString(),PosterOneResponse.class);
                            isTruncated = response.getData().isIsTruncated();
                            if(isTruncated){
                                refreshLayout.setEnableLoadMore(true);
                            }else {
                                refreshLayout.setEnableLoadMore(false);
                            }
                            if(response.getData().getMarker()!=null) {
                                marker = response.getData().getMarker().toString();
                            }
                            if(!TextUtils.isEmpty(response.getData().getCdn())){
                                cdn = response.getData().getCdn();
                            }
                            if(response.getData().getContents().size()>0){
                                gridview.setVisibility(View.VISIBLE);
                                file_no_layout.setVisibility(View.GONE);
                                // Appends to the list the adapter holds. When an empty first page
                                // left gridAdapter null, one is built over it.
                                contentsBean.addAll(response.getData().getContents());

                                // An adapter from getData already holds contentsBean, so a notify
                                // shows the appended entries.
                                if(null != gridAdapter){
                                    gridAdapter.notifyDataSetChanged();
                                }else{
                                    gridAdapter = new PosterGridAdapter(thisActivity,contentsBean,cdn,3);
                                    gridview.setAdapter(gridAdapter);
                                }
                            }else {
                                // An empty further page turns the footer off even when isTruncated
                                // came back true.
                                refreshLayout.setEnableLoadMore(false);
                                refreshLayout.setEnableLoadMore(false);
                            }
                        }

                        @Override
                        public void onFailure(Object responseObj) {
                            // marker and isTruncated are left as they were, so the next footer
                            // trigger retries the same page.
                            isLoadingMore = false;
                            LogUtils.i("poster3","moreFail--------->"+responseObj.toString());
                        }
                    })

            ));
        }
    }

    @Override
    public void onClick(View v) {

    }
}
