/*
 * Shows a paged list of official albums fetched from the UrlUtils.OfficialAlbum endpoint,
 * switching between the list and an empty-state layout. initView wires the views and the
 * pull-to-refresh and load-more listeners, then initData fetches page 1 behind a progress dialog.
 * refresh and LoadMore reuse the same GET request with a "page" parameter and share two pieces of
 * state: page, the last page requested, and albumsBean, the rows handed to
 * OfficialAlbumListAdapter. Load-more starts disabled, only refresh turns it on, and it is turned
 * off again when a page comes back empty.
 */
package com.jalronex.tinsecret.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.adapter.OfficialAlbumListAdapter;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.customView.StoreHouseHeader;
import com.jalronex.tinsecret.gsonResponse.OfficialAlbumResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.util.List;

public class OfficialAlbumActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_img;
    private ListView listView;
    public OfficialAlbumListAdapter listAdapter;
    private LinearLayout no_message_layout;
    private SmartRefreshLayout refreshLayout;
    private View footerView;
    /**
     * Page number sent as the "page" request parameter; it is 1 for the first load and for each
     * refresh, LoadMore increments it, and a failed LoadMore decrements it again.
     */
    private int page = 1;
    /**
     * Rows currently shown; the first load and each refresh replace it, LoadMore extends it, and
     * it stays null until the first successful response.
     */
    private List<OfficialAlbumResponse.DataBean.AlbumsBean> albumsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_album);
        initView();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void initView() {
        // The end-of-list footer is inflated once here, so refresh can remove the same instance
        // that LoadMore adds.
        footerView = LayoutInflater.from(this).inflate(R.layout.footerview, null);
        back_img = (ImageView) findViewById(R.id.back_img);
        no_message_layout = (LinearLayout) findViewById(R.id.no_message_layout);
        back_img.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new StoreHouseHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        // Load-more stays off after the first load; only refresh switches it on, so the user must
        // pull down once before paging is possible.
        refreshLayout.setEnableLoadMore(false);
        listView = (ListView) findViewById(R.id.listView);
        /**
         * 下拉刷新监听
         */
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The header animation closes after 2000 ms and the reload is posted with the same
                // delay, so the new request starts as the header finishes rather than while it is
                // still showing.
                refreshlayout.finishRefresh(2000, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 2000);
                LogUtils.i("refresh==", "refresh----->refresh");
            }
        });
        /**
         * 上拉加载监听
         */
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Unlike refresh, the request here starts at once; the footer animation simply
                // closes after 2000 ms, whenever the response arrives.
                refreshlayout.finishLoadMore(2000);
                LoadMore();
                LogUtils.i("refresh==", "refresh----->LoadMore");
            }
        });
    }

    /**
     * Loads page 1 once at startup. A non-empty result shows the list with a new adapter, and an
     * empty one hides the refresh layout and shows no_message_layout. A failure only hides the
     * progress dialog and logs, leaving the layout unchanged.
     */
    private void initData() {
        showProgress(this);
        RequestParams params = new RequestParams();
        params.put("page", page + "");
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.OfficialAlbum, params, this), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        hideProgress(OfficialAlbumActivity.this);
                        LogUtils.i("official==", "Success------>" + responseObj.toString());
                        Gson gson = new Gson();
                        // Gson parses the raw response text into OfficialAlbumResponse, and the
                        // album list is read from data.albums.
                        OfficialAlbumResponse response = gson.fromJson(responseObj.toString(), OfficialAlbumResponse.class);
                        albumsBean = response.getData().getAlbums();
                        if (albumsBean.size() > 0) {
                            no_message_layout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            listAdapter = new OfficialAlbumListAdapter(albumsBean, OfficialAlbumActivity.this);
                            listView.setAdapter(listAdapter);
                        } else {
                            no_message_layout.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        hideProgress(OfficialAlbumActivity.this);
                        LogUtils.i("official==", "Faile------>" + responseObj.toString());
                    }
                })));
    }

    /**
     * Resets paging to page 1. It removes the end-of-list footer, clears the current rows and
     * redraws them, re-enables load-more, and replaces the adapter with the fresh page 1 on
     * success.
     */
    public void refresh() {
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
        if (albumsBean != null) {
            albumsBean.clear();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        refreshLayout.setEnableLoadMore(true);
        page = 1;
        RequestParams params = new RequestParams();
        params.put("page", page + "");
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.OfficialAlbum, params, this), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("official==", "refreshSuccess------>" + responseObj.toString());
                        Gson gson = new Gson();
                        OfficialAlbumResponse response = gson.fromJson(responseObj.toString(), OfficialAlbumResponse.class);
                        // A new list and adapter replace the old ones instead of merging, so later
                        // LoadMore calls append to this list.
                        albumsBean = response.getData().getAlbums();
                        listAdapter = new OfficialAlbumListAdapter(albumsBean, OfficialAlbumActivity.this);
                        listView.setAdapter(listAdapter);
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("official==", "refreshFaile------>" + responseObj.toString());
                    }
                })));
    }

    /**
     * Requests the next page. Example: after the first load page is 1, so this asks for page 2. If
     * that request fails, page drops back to 1 and the next pull asks for 2 again. If page 2 comes
     * back empty, the footer is added and load-more stays disabled until a refresh.
     */
    public void LoadMore() {
        page++;
        RequestParams params = new RequestParams();
        params.put("page", page + "");
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.OfficialAlbum, params, this), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        hideProgress(OfficialAlbumActivity.this);
                        LogUtils.i("official==", "LoadMoreSuccess------>" + responseObj.toString());
                        Gson gson = new Gson();
                        OfficialAlbumResponse response = gson.fromJson(responseObj.toString(), OfficialAlbumResponse.class);
                        List<OfficialAlbumResponse.DataBean.AlbumsBean> albums = response.getData().getAlbums();
                        // An empty page marks the end: the footer tells the user there is nothing
                        // more, and disabling load-more stops further page increments.
                        if (albums.size() == 0) {
                            listView.addFooterView(footerView);
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            // New rows are appended to albumsBean, and the adapter is told to
                            // redraw.
                            albumsBean.addAll(albums);
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("official==", "LoadMoreFaile------>" + responseObj.toString());
                        // Undoes the increment so a retry asks for the same page instead of
                        // skipping it.
                        page--;
                    }
                })));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
        }
    }

    /**
     * Adapter with fixed sizes: it reports three rows, each inflating official_album_list and
     * giving its grid_alum GridView a new GridAdapter. convertView is not reused, so every row is
     * inflated fresh.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(OfficialAlbumActivity.this).inflate(R.layout.official_album_list, null);
            GridAdapter gridAdapter = new GridAdapter();
            GridView gridView = (GridView) view.findViewById(R.id.grid_alum);
            gridView.setAdapter(gridAdapter);
            return view;
        }
    }

    /**
     * Reports nine cells, each a freshly inflated official_album_grid view with no data bound to
     * it.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 9;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return LayoutInflater.from(OfficialAlbumActivity.this).inflate(R.layout.official_album_grid, null);
        }
    }
}
