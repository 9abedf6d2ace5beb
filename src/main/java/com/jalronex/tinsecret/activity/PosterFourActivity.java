/*
 * Lists poster entries for the folder given by the Intent's path extra in a grid that grows page
 * by page. getData requests the first page and LoadMore requests each following one from the same
 * endpoint. Both parse the reply into PosterOneResponse and update shared fields: isTruncated and
 * marker gate the next request, cdn goes to the adapter, and contentsBean is the list the grid
 * shows. The views must be looked up in initView before getData runs, since its callbacks touch
 * them.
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

public class PosterFourActivity extends BaseActivity implements View.OnClickListener {


    public PosterFourActivity thisActivity;
    private GridView gridview;
    private LinearLayout file_no_layout;
    /**
     * Base passed to PosterGridAdapter. It starts at the public image URL and changes only when a
     * reply has a non-empty cdn.
     */
    private String cdn = UrlUtils.ImgUrl_public;
    /**
     * Cursor for the next page. While it is empty, LoadMore sends no request.
     */
    private String marker = "";
    private PosterGridAdapter gridAdapter;
    /**
     * Taken from each reply. It enables the footer and is one of the conditions LoadMore checks.
     */
    private boolean isTruncated;
    /**
     * True while a page request is running; LoadMore will not start another until it is cleared.
     */
    private boolean isLoadingMore;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list for the grid. The first page swaps in the reply's list, and later pages are
     * added to its end.
     */
    private List<PosterOneResponse.DataBean.ContentsBean> contentsBean = new ArrayList<>();
    private String path = "";
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_one);
        thisActivity = this;
        // A missing extra leaves the field null. path becomes target in every request, and name
        // becomes the title.
        path = getIntent().getStringExtra("path");
        name = getIntent().getStringExtra("name");
        // Order matters: the callbacks from getData use gridview, file_no_layout and
        // refreshLayout, which initView assigns.
        initView();
        getData();
    }

    public void initView() {
        registerTopBar(name);
        gridview = findViewById(R.id.gridview);
        file_no_layout = findViewById(R.id.file_no_layout);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off. Only the footer triggers paging, and each reply switches the
        // footer on or off.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The footer closes after one second, independent of the request. LoadMore runs
                // after another one-second delay through a Handler, and its guard decides whether
                // anything is sent.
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

    @Override
    public void onClick(View view) {
    }

    /**
     * Fetches the first page for path. On failure the reply is only logged.
     */
    public void getData() {
        RequestParams params = new RequestParams();
        params.put("target", path);
        CommonOkHttpClient.sendRequest(
                CommonRequest.createGetRequest(UrlUtils.Poster_One, params, thisActivity),
                new CommonJsonCallback(
                        new DisposeDataHandle(new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                LogUtils.i("poster4", "success----->" + responseObj.toString());
                                PosterOneResponse response = new Gson().fromJson(responseObj.toString(), PosterOneResponse.class);
                                // Example: a reply with isTruncated true and a marker turns the
                                // footer on, and the next pull asks for the page after that
                                // marker. A reply with isTruncated false turns it off, and
                                // LoadMore then does nothing.
                                isTruncated = response.getData().isIsTruncated();
                                if (isTruncated) {
                                    refreshLayout.setEnableLoadMore(true);
                                } else {
                                    refreshLayout.setEnableLoadMore(false);
                                }
                                // A null marker keeps the earlier one.
                                if (response.getData().getMarker() != null) {
                                    marker = response.getData().getMarker().toString();
                                }
                                if (!TextUtils.isEmpty(response.getData().getCdn())) {
                                    cdn = response.getData().getCdn();
                                }
                                if (response.getData().getContents().size() > 0) {
                                    gridview.setVisibility(View.VISIBLE);
                                    file_no_layout.setVisibility(View.GONE);
                                    // A fresh adapter is built over the reply's list with the
                                    // resolved cdn. 4 is passed here and in LoadMore alike.
                                    contentsBean = response.getData().getContents();
                                    gridAdapter = new PosterGridAdapter(thisActivity, contentsBean, cdn, 4);
                                    gridview.setAdapter(gridAdapter);

                                } else {
                                    // With no entries the empty layout is shown and gridAdapter
                                    // stays null until a later page fills it.
                                    gridview.setVisibility(View.GONE);
                                    file_no_layout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(Object responseObj) {
                                LogUtils.i("poster4", "fail------>" + responseObj.toString());
                            }
                        })
                )
        );
    }

    /**
     * Fetches the page after marker and appends it. It requires a marker, a previous reply that
     * reported more data and no request already running.
     */
    public void LoadMore() {
        if (!TextUtils.isEmpty(marker) && isTruncated && !isLoadingMore) {
            isLoadingMore = true;
            RequestParams params = new RequestParams();
            params.put("target", path);
            params.put("marker", marker);
            CommonOkHttpClient.sendRequest(
                    CommonRequest.createGetRequest(UrlUtils.Poster_One, params, thisActivity),
                    new CommonJsonCallback(
                            new DisposeDataHandle(new DisposeDataListener() {
                                @Override
                                public void onSuccess(Object responseObj) {
                                    // Reset on success and on failure, so a later pull is not
                                    // blocked.
                                    isLoadingMore = false;
                                    LogUtils.i("poster4", "moreSuccess------->" + responseObj.toString());
                                    PosterOneResponse response = new Gson().fromJson(responseObj.toString(), PosterOneResponse.class);
                                    isTruncated = response.getData().isIsTruncated();
                                    if (isTruncated) {
                                        refreshLayout.setEnableLoadMore(true);
                                    } else {
                                        refreshLayout.setEnableLoadMore(false);
                                    }
                                    if (response.getData().getMarker() != null) {
                                        marker = response.getData().getMarker().toString();
                                    }
                                    if (!TextUtils.isEmpty(response.getData().getCdn())) {
                                        // Only an adapter built after this point sees a changed
                                        // cdn. One built earlier keeps the value it was handed.
                                        cdn = response.getData().getCdn();
                                    }
                                    if (response.getData().getContents().size() > 0) {
                                        gridview.setVisibility(View.VISIBLE);
                                        file_no_layout.setVisibility(View.GONE);
                                        // Added after the existing entries, so earlier positions
                                        // do not move.
                                        contentsBean.addAll(response.getData().getContents());
                                        // gridAdapter is null when the first page was empty; it is
                                        // then built over contentsBean and attached to the grid.
                                        if (gridAdapter != null) {
                                            gridAdapter.notifyDataSetChanged();
                                        } else {
                                            gridAdapter = new PosterGridAdapter(thisActivity, contentsBean, cdn, 4);
                                            gridview.setAdapter(gridAdapter);
                                        }
                                    } else {
                                        // An empty page ends paging even when the reply reported
                                        // more data.
                                        refreshLayout.setEnableLoadMore(false);
                                    }
                                }

                                @Override
                                public void onFailure(Object responseObj) {
                                    // marker and isTruncated are untouched here, so the next pull
                                    // retries with the same marker.
                                    isLoadingMore = false;
                                    LogUtils.i("poster4", "moreFail--------->" + responseObj.toString());
                                }
                            })
                    )
            );
        }
    }
}
