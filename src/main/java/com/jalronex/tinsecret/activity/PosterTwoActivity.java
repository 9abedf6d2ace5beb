/*
 * Loads and pages a grid of entries for the "path" extra through the same request and state flow
 * as PosterThreeActivity, with 2 as the last adapter argument and "poster2" as the log tag.
 * initView sets up the views and footer. getData fetches the first page from UrlUtils.Poster_One
 * and keeps its marker, truncation flag and cdn. LoadMore, fired a second after the footer is
 * reached, sends that marker and appends the result to the shared list. A page request goes out
 * only while isTruncated is true, marker is non-empty and no earlier load-more is pending.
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

public class PosterTwoActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridview;
    private LinearLayout file_no_layout;
    /**
     * Context for the callbacks below, where this refers to the anonymous listener.
     */
    public PosterTwoActivity thisActivity;
    private SmartRefreshLayout refreshLayout;
    private PosterGridAdapter gridAdapter;
    /**
     * Copied from every response; false stops LoadMore and disables the footer.
     */
    private boolean isTruncated;
    /**
     * Guards against overlapping load-more requests; set on send, reset on success and on failure.
     */
    private boolean isLoadingMore;

    /**
     * Default image base, replaced only by a non-empty cdn in a response.
     */
    private String cdn = UrlUtils.ImgUrl_public;
    /**
     * Cursor for the next page; null markers in responses do not clear it, and an empty value
     * blocks LoadMore.
     */
    private String marker = "";
    private String path = "";
    private String name = "";
    /**
     * The first page replaces it; later pages are appended to it.
     */
    private List<PosterOneResponse.DataBean.ContentsBean> contentsBean = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_one);
        thisActivity = this;
        // path is sent as target on every request; name goes to the top bar.
        path = getIntent().getStringExtra("path");
        name = getIntent().getStringExtra("name");

        // Views are found before the request starts because its callbacks touch them.
        initView();
        getData();
    }

    public void initView(){
        registerTopBar(name);
        gridview = (GridView) findViewById(R.id.gridview);
        file_no_layout = (LinearLayout) findViewById(R.id.file_no_layout);

        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        // Only load-more is used; each response enables or disables it.
        refreshLayout.setEnableRefresh(false);

        // 设置Footer为球脉冲
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Closing the footer and posting LoadMore both use 1000 ms, so the footer
                // animation finishes as the next request starts.
                refreshlayout.finishLoadMore(1000);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadMore();
                    }
                },1000);
            }
        });
    }

    public void getData(){
        RequestParams params = new RequestParams();
        // No marker here: this request always asks for the first page.
        params.put("target",path);

        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.Poster_One,params,thisActivity),new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener(){
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("poster2","success----->"+responseObj.toString());
                        Gson gson = new Gson();
                        PosterOneResponse response = gson.fromJson(responseObj.toString(),PosterOneResponse.class);
                        // Example: a reply with isTruncated false turns the footer off, and later
                        // LoadMore calls send nothing.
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
                            // The response's list becomes the shared list, so entries shown before
                            // are discarded.
                            contentsBean = response.getData().getContents();
                            // cdn is passed as it stands now; a value from a later page reaches
                            // only an adapter created after it.
                            gridAdapter = new PosterGridAdapter(thisActivity,contentsBean,cdn,2);
                            gridview.setAdapter(gridAdapter);
                        }else {
                            // Nothing to show: the no-file layout replaces the grid and no adapter
                            // is created.
                            gridview.setVisibility(View.GONE);
                            file_no_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        // Only logged; the grid and footer keep their current state.
                        LogUtils.i("poster2","fail------>"+responseObj.toString());
                    }
                })));
    }

    public void LoadMore(){
        // All three checks must hold: a cursor, a truncated previous page and no pending request.
        // Otherwise the call does nothing, which is what happens to footer triggers once paging
        // has ended.
        if(!TextUtils.isEmpty(marker) && isTruncated && !isLoadingMore){
            isLoadingMore = true;
            RequestParams params = new RequestParams();
            params.put("target",path);
            params.put("marker",marker);

            CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.Poster_One,params,thisActivity),new CommonJsonCallback(
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            // Reset at the top so it is cleared even if the lines below throw.
                            isLoadingMore = false;
                            LogUtils.i("poster2","moreSuccess------->"+responseObj.toString());
                            Gson gson = new Gson();
                            PosterOneResponse response = gson.fromJson(responseObj.toString(),PosterOneResponse.class);
                            // The truncation flag, footer, marker and cdn are refreshed from this
                            // page before its entries are added.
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
                                // Appends in place to the adapter's list. When no adapter exists
                                // because the first page was empty, one is built over it.
                                contentsBean.addAll(response.getData().getContents());

                                // The adapter from getData wraps contentsBean already, so
                                // notifying it displays the new entries.
                                if(null != gridAdapter){
                                    gridAdapter.notifyDataSetChanged();
                                }else{
                                    gridAdapter = new PosterGridAdapter(thisActivity,contentsBean,cdn,2);
                                    gridview.setAdapter(gridAdapter);
                                }
                            }else {
                                // A page with no entries ends paging even if it claimed to be
                                // truncated.
                                refreshLayout.setEnableLoadMore(false);
                            }
                        }

                        @Override
                        public void onFailure(Object responseObj) {
                            // Nothing else changes, so the same marker is requested again on the
                            // next footer trigger.
                            isLoadingMore = false;
                            LogUtils.i("poster2","moreFail--------->"+responseObj.toString());
                        }
                    })

            ));
        }
    }

    @Override
    public void onClick(View v) {

    }
}
