/*
 * Lets the user pick one of three interface languages and apply it. Tapping an option row only
 * updates languageType and moves the check image. The confirm button saves the choice through
 * storeHelper and switches the app Resources locale; after a 1.5 second delay under a progress
 * indicator it recreates the activity and sets MainApplication.freshLanguage. The back row closes
 * the screen without saving.
 */
package com.jalronex.tinsecret.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;

import java.util.Locale;

public class LanguageChooseActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout chinese_layout;
    private LinearLayout ft_layout;
    private LinearLayout english_layout;
    private LinearLayout back_layout;
    private TextView confirm_text;
    private ImageView chinese_img;
    private ImageView ft_img;
    private ImageView english_img;
    /**
     * Code for the chosen option: "en", "tw", or empty for the chinese_layout row.
     */
    private String languageType = "";
    private LanguageChooseActivity thisActivity;
    private final Handler languageHandler = new Handler();
    /**
     * Kept so onDestroy can cancel the pending recreate if the screen closes during the delay.
     */
    private Runnable languageRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        thisActivity = this;
        initView();
        getRouteType();
    }

    public void getRouteType() {
        // Marks the saved choice; any stored value other than "en" or "tw", including an empty or
        // unset one, marks the chinese row.
        languageType = storeHelper.getString("languageType");

        if ("en".equals(languageType)) {
            chinese_img.setVisibility(View.GONE);
            ft_img.setVisibility(View.GONE);
            english_img.setVisibility(View.VISIBLE);
        } else if ("tw".equals(languageType)){
            chinese_img.setVisibility(View.GONE);
            ft_img.setVisibility(View.VISIBLE);
            english_img.setVisibility(View.GONE);
        } else  {
            chinese_img.setVisibility(View.VISIBLE);
            ft_img.setVisibility(View.GONE);
            english_img.setVisibility(View.GONE);
        }
    }
    //初始化View
    public void initView() {
//控件实例
        chinese_layout = (LinearLayout) findViewById(R.id.chinese_layout);
        ft_layout = (LinearLayout) findViewById(R.id.ft_layout);
        english_layout = (LinearLayout) findViewById(R.id.english_layout);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        confirm_text = (TextView) findViewById(R.id.confirm_text);
        chinese_img = (ImageView) findViewById(R.id.chinese_img);
        ft_img = (ImageView) findViewById(R.id.ft_img);
        english_img = (ImageView) findViewById(R.id.english_img);

        chinese_layout.setOnClickListener(this);
        ft_layout.setOnClickListener(this);
        english_layout.setOnClickListener(this);
        back_layout.setOnClickListener(this);
        confirm_text.setOnClickListener(this);
    }

    public void setLanguage() {
        showProgress(thisActivity);
        // Saving before recreate means getRouteType on the rebuilt screen marks the new choice,
        // and updateConfiguration changes the locale first so the rebuilt views load strings for
        // it.
        storeHelper.setString("languageType",languageType);
        Locale myLocale = new Locale(languageType);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        languageRunnable = new Runnable() {
            @Override
            public void run() {
                hideProgress(thisActivity);
                // The statements after recreate() still run in this callback, so the flag is set
                // and the toast uses the updated resources.
                recreate();
                MainApplication.freshLanguage = true;
                toastUtil(thisActivity, getString(R.string.language_set_success));
            }
        };
        languageHandler.postDelayed(languageRunnable, 1500);
    }

    @Override
    protected void onDestroy() {
        if (languageRunnable != null) {
            languageHandler.removeCallbacks(languageRunnable);
        }
        super.onDestroy();
    }

//事件处理
    @Override
    public void onClick(View v) {
        // Option rows change only the pending selection; nothing is saved until confirm_text is
        // tapped.
        switch (v.getId()) {
            case R.id.chinese_layout:{
                languageType = "";
                chinese_img.setVisibility(View.VISIBLE);
                ft_img.setVisibility(View.GONE);
                english_img.setVisibility(View.GONE);
                break;
            }

            case R.id.ft_layout:{
                languageType = "tw";
                chinese_img.setVisibility(View.GONE);
                ft_img.setVisibility(View.VISIBLE);
                english_img.setVisibility(View.GONE);
                break;
            }

            case R.id.english_layout:{
                languageType = "en";
                chinese_img.setVisibility(View.GONE);
                ft_img.setVisibility(View.GONE);
                english_img.setVisibility(View.VISIBLE);
                break;
            }

            case R.id.back_layout:{
                finish();
                break;
            }

            case R.id.confirm_text:{
                setLanguage();
                break;
            }
        }
    }
}
