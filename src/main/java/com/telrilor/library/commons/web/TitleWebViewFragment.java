/*
 * Extends the web view fragment with its own title bar and an optional bottom view, and registers
 * itself as its own load listener so that every finished page load writes the page title into the
 * bar. initView reads the title and bottom flags once, so isShowTitle and isShowBottom only take
 * effect when called before the view is built.
 */
package com.telrilor.library.commons.web;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrilor.library.R;

public class TitleWebViewFragment extends WebViewFragment implements WebViewFragment.LoadListener {

    private RelativeLayout rl_title;
    private TextView tv_title;
    public ImageView iv_back;
    private ImageView iv_cancel;
    private ImageView iv_more;

    private View view_bottom;//底部显示


    /**
     * Defaults are title bar shown and bottom view hidden. They change only through the two
     * setters below, which store the flag and touch no views.
     */
    private boolean isShowTitle=true;
    private boolean isShowBottom=false;

    @Override
    public int bindLayout() {
        return R.layout.lib_fragment_title_webview;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        rl_title=view.findViewById(R.id.rl_title);
        iv_back=view.findViewById(R.id.iv_back);
        iv_cancel=view.findViewById(R.id.iv_cancel);
        tv_title=view.findViewById(R.id.tv_title);
        iv_more=view.findViewById(R.id.iv_more);

        view_bottom=view.findViewById(R.id.view_bottom);

        // The back, cancel and more icons start hidden, and nothing in this class makes them
        // visible again.
        iv_back.setVisibility(View.INVISIBLE);
        iv_more.setVisibility(View.INVISIBLE);
        iv_cancel.setVisibility(View.INVISIBLE);

        rl_title.setVisibility(isShowTitle?View.VISIBLE:View.GONE);
        view_bottom.setVisibility(isShowBottom?View.VISIBLE:View.GONE);
        super.setLoadListener(this);
    }

    /**
     * The override has an empty body, so a call to finish on this fragment does nothing.
     */
    @Override
    public void finish() {

    }

    @Override
    public void loadFinish(String title) {
        tv_title.setText(title);
    }

    public void isShowTitle(boolean isShow){
        this.isShowTitle=isShow;
    }

    public void isShowBottom(boolean isShow){
        this.isShowBottom=isShow;
    }

}
