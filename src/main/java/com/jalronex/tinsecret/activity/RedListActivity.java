/*
 * Shows a grid of items fetched page by page from UrlUtils.Poster_One for one target path.
 * onCreate reads the path and title from the intent, initView binds the views and a load-more
 * footer, and getData asks for the first page. Each response sets isTruncated, marker and cdn. A
 * later pull-up calls LoadMore, which sends the stored marker to fetch the next page and appends
 * the items to contentsBean. isLoadingMore lets only one follow-up request be in flight at a time.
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
import com.jalronex.tinsecret.adapter.RedListGridAdapter;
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

public class RedListActivity extends BaseActivity implements View.OnClickListener {
    public RedListActivity thisActivity;
    /**
     * Continuation token from the last response. It stays empty until a response carries a
     * non-null marker, and LoadMore sends nothing while it is empty.
     */
    private String marker = "";
    /**
     * Image base passed to the adapter; it is replaced only when a response returns a non-empty
     * cdn.
     */
    private String cdn = UrlUtils.ImgUrl_public;
    /**
     * Sent as the target parameter; it keeps this value unless the intent supplies a non-empty
     * path extra.
     */
    private String path = "appboard/";
    private String name = "";
    private GridView gridview;
    private LinearLayout file_no_layout;
    private RedListGridAdapter gridAdapter;
    private List<PosterOneResponse.DataBean.ContentsBean> contentsBean = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * True when the server reports more items beyond the current page; it gates both the load-more
     * footer and LoadMore.
     */
    private boolean isTruncated;
    /**
     * Set before a follow-up request is sent and cleared in both of its callbacks, so pull-ups
     * that arrive during a request send nothing.
     */
    private boolean isLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_one);
        thisActivity = this;
        // Both extras fall back to defaults when missing or empty: path keeps its initial value
        // and name becomes the red_list string.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("path"))) {
            path = getIntent().getStringExtra("path");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
            name = getIntent().getStringExtra("name");
        } else {
            name = getString(R.string.red_list);
        }
        // initView must run before getData, because the response callback writes to gridview,
        // file_no_layout and refreshLayout.
        initView();
        getData();
    }

    public void initView() {
        registerTopBar(name);
        gridview = (GridView) findViewById(R.id.gridview);
        file_no_layout = (LinearLayout) findViewById(R.id.file_no_layout);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Only pull-up loading is used here; load-more is switched on later, and only when a
        // response reports truncation.
        refreshLayout.setEnableRefresh(false);
        BallPulseFooter ballPulseFooter = new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale);
        refreshLayout.setRefreshFooter(ballPulseFooter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // The footer is closed after 1000 ms and LoadMore runs after the same delay, so
                // the request starts as the spinner ends. The guards inside LoadMore decide
                // whether anything is actually sent.
                refreshlayout.finishLoadMore(1000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadMore();
                    }
                }, 1000);
            }
        });
    }

    public void getData() {
        RequestParams params = new RequestParams();
        params.put("target", path);
        // The first page sends only target, with no marker.
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.Poster_One, params, thisActivity), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("redList1=", "success----->" + responseObj.toString());
                        PosterOneResponse info = new Gson().fromJson(responseObj.toString(), PosterOneResponse.class);
                        isTruncated = info.getData().isIsTruncated();
                        if (isTruncated) {
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            refreshLayout.setEnableLoadMore(false);
                        }
                        if (info.getData().getMarker() != null) {
                            marker = info.getData().getMarker().toString();
                        }
                        if (!TextUtils.isEmpty(info.getData().getCdn())) {
                            cdn = info.getData().getCdn();
                        }
                        // An empty first page hides the grid and shows the empty layout;
                        // gridAdapter then stays null until a later page brings items.
                        if (info.getData().getContents().size() > 0) {
                            gridview.setVisibility(View.VISIBLE);
                            file_no_layout.setVisibility(View.GONE);
                            // The list from the response becomes contentsBean, which LoadMore
                            // later appends to.
                            contentsBean = info.getData().getContents();
                            gridAdapter = new RedListGridAdapter(thisActivity, contentsBean, cdn, 1);
                            gridview.setAdapter(gridAdapter);
                        } else {
                            gridview.setVisibility(View.GONE);
                            file_no_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("redList1=", "fail------>" + responseObj.toString());
                    }
                })));

    }

    public void LoadMore() {
        // Example: the first page returns isTruncated true and marker "m1", so a pull-up sends
        // target plus marker "m1", and the reply's marker replaces "m1" for the next pull-up. If
        // no marker ever arrives, nothing is sent.
        if (!TextUtils.isEmpty(marker)) {
            if (isTruncated && !isLoadingMore) {
                isLoadingMore = true;
                RequestParams params = new RequestParams();
                params.put("target", path);
                params.put("marker", marker);
                CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.Poster_One, params, thisActivity), new CommonJsonCallback(
                        new DisposeDataHandle(new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                isLoadingMore = false;
                                LogUtils.i("redList1=", "moreSuccess------->" + responseObj.toString());
                                PosterOneResponse info = new Gson().fromJson(responseObj.toString(), PosterOneResponse.class);
                                isTruncated = info.getData().isIsTruncated();
                                if (isTruncated) {
                                    refreshLayout.setEnableLoadMore(true);
                                } else {
                                    refreshLayout.setEnableLoadMore(false);
                                }
                                if (info.getData().getMarker() != null) {
                                    marker = info.getData().getMarker().toString();
                                }
                                if (!TextUtils.isEmpty(info.getData().getCdn())) {
                                    cdn = info.getData().getCdn();
                                }
                                if (info.getData().getContents().size() > 0) {
                                    gridview.setVisibility(View.VISIBLE);
                                    file_no_layout.setVisibility(View.GONE);
                                    // New items are appended after the existing ones instead of
                                    // replacing them.
                                    contentsBean.addAll(info.getData().getContents());
                                    // gridAdapter is still null when the first page came back
                                    // empty, so it is created here over the same list.
                                    if (gridAdapter != null) {
                                        gridAdapter.notifyDataSetChanged();
                                    } else {
                                        gridAdapter = new RedListGridAdapter(thisActivity, contentsBean, cdn, 1);
                                        gridview.setAdapter(gridAdapter);
                                    }
                                } else {
                                    // An empty follow-up page turns load-more off even if the
                                    // server still reports truncation.
                                    refreshLayout.setEnableLoadMore(false);
                                }
                            }

                            @Override
                            public void onFailure(Object responseObj) {
                                // Clearing the flag on failure lets the next pull-up retry with
                                // the same marker.
                                isLoadingMore = false;
                                LogUtils.i("redList1=", "moreFail--------->" + responseObj.toString());
                            }
                        })));
            }
        }
    }

    /**
     * Has no body, so any click routed here does nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
