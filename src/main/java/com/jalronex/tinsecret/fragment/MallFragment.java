/*
 * Hosts a single WebView page. onCreateView inflates the layout, then initView looks up the
 * WebView inside that inflated view, turns on JavaScript and loads a URL.
 */
package com.jalronex.tinsecret.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalronex.tinsecret.R;

public class MallFragment extends Fragment implements View.OnClickListener {
    private View view;
    private WebView webView;
    private WebSettings webSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mall, container, false);
        initView();
        return view;
    }

    public void initView(){
        // view must already hold the inflated layout, so initView works only after onCreateView
        // has assigned it.
        webView = view.findViewById(R.id.web);
        webSettings = webView.getSettings();
        // Set before loadUrl so that scripts on the first loaded page can run.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("");
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
