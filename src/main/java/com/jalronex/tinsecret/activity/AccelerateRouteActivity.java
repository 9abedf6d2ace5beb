/*
 * Lets the user pick an accelerate route: default, mainland or overseas, stored as "2", "0" and
 * "1". getRouteType loads the saved value into routeType and shows the matching check image. Each
 * row click only updates routeType and the images; nothing is saved until the confirm button calls
 * setRoute. setRoute stores the choice, applies it through MainApplication, shows a toast and
 * closes the screen.
 */
package com.jalronex.tinsecret.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;

public class AccelerateRouteActivity extends BaseActivity implements View.OnClickListener{


    private ImageView     route_default_img,route_overseas_img,route_mainland_img;
    private LinearLayout  back_layout,route_default_layout,route_mainland_layout,route_overseas_layout;
    private TextView      confirm_text;
    /**
     * Holds the pending choice. On load, any stored value other than "0" or "1", including none,
     * becomes "2".
     */
    private String        routeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accelerate_route);
        initView();
        // initView must run first, because getRouteType changes the visibility of the image views
        // that initView looks up.
        getRouteType();
    }

    //获取路由类型
    public  void    getRouteType(){
        routeType       =     storeHelper.getString("routeType");
        if("1".equals(routeType)){//海外
            route_default_img.setVisibility(View.GONE);
            route_mainland_img.setVisibility(View.GONE);
            route_overseas_img.setVisibility(View.VISIBLE);
        }else if("0".equals(routeType)){//大陆
            route_default_img.setVisibility(View.GONE);
            route_mainland_img.setVisibility(View.VISIBLE);
            route_overseas_img.setVisibility(View.GONE);
        }else{//默认
            // Empty, missing or unknown values land here, so exactly one image is visible and
            // routeType always holds one of the three codes afterwards.
            routeType     =  "2";
            route_default_img.setVisibility(View.VISIBLE);
            route_mainland_img.setVisibility(View.GONE);
            route_overseas_img.setVisibility(View.GONE);
        }
    }

    public  void    initView(){
        route_default_layout  = (LinearLayout) findViewById(R.id.route_default_layout);
        route_mainland_layout = (LinearLayout) findViewById(R.id.route_mainland_layout);
        route_overseas_layout = (LinearLayout) findViewById(R.id.route_overseas_layout);

        back_layout         =   (LinearLayout) findViewById(R.id.back_layout);
        confirm_text        =   (TextView) findViewById(R.id.confirm_text);

        route_default_img     =   (ImageView) findViewById(R.id.route_default_img);
        route_mainland_img    =   (ImageView) findViewById(R.id.route_mainland_img);
        route_overseas_img    =   (ImageView) findViewById(R.id.route_overseas_img);

        route_default_layout.setOnClickListener(this);
        route_mainland_layout.setOnClickListener(this);
        route_overseas_layout.setOnClickListener(this);

        back_layout.setOnClickListener(this);
        confirm_text.setOnClickListener(this);
    }

    public  void    setRoute(){
        storeHelper.setString("routeType",routeType);
        MainApplication application   =   new MainApplication();
        // "2" calls getIsabroadNewAndConfig and leaves the stored isabroad value unchanged. "0" or
        // "1" is passed to pubConfig and also written to isabroad. routeType itself is saved first
        // in every case.
        if("2".equals(routeType)){
            application.getIsabroadNewAndConfig();
        }else if("1".equals(routeType)||"0".equals(routeType)){
            application.pubConfig(routeType);
            storeHelper.setString("isabroad",routeType);
        }
        // The toast and finish run for every route, right after the config call returns.
        toastUtil(this,getString(R.string.route_finish));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back closes without saving, so any row choice made on this screen is dropped.
            case R.id.back_layout:
                finish();
                break;
            case R.id.confirm_text:
                setRoute();
                break;
            // Each row case sets the same code and visibility pattern as the matching branch in
            // getRouteType, so exactly one check image shows.
            case R.id.route_default_layout:
                routeType   =   "2";
                route_default_img.setVisibility(View.VISIBLE);
                route_mainland_img.setVisibility(View.GONE);
                route_overseas_img.setVisibility(View.GONE);
                break;
            case R.id.route_mainland_layout:
                routeType   =   "0";
                route_default_img.setVisibility(View.GONE);
                route_mainland_img.setVisibility(View.VISIBLE);
                route_overseas_img.setVisibility(View.GONE);
                break;
            case R.id.route_overseas_layout:
                routeType   =   "1";
                route_default_img.setVisibility(View.GONE);
                route_mainland_img.setVisibility(View.GONE);
                route_overseas_img.setVisibility(View.VISIBLE);
                break;
        }
    }


}
