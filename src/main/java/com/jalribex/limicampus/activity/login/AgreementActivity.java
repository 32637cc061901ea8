/*
 * Shows the user agreement as a bundled HTML page in a WebView, under a title bar with only a back
 * action. getContentView supplies the layout and initView wires the views. Both the title bar's
 * back action and exitActivity close the screen with the left-right animation.
 */
package com.jalribex.limicampus.activity.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.view.TitleBar;

/**
 * 协议界面
 */
public class AgreementActivity extends BaseActivity{


    WebView webview;
    TitleBar titleBar;
    @Override
    protected void initView() {
        webview = (WebView) findViewById(R.id.tv_agreement);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
        // Together with the single-column layout, this opens the page zoomed out so its full width
        // fits the screen.
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); //webview中滚动条是否显示，该方法可以让scrollbar不占有空间
        // The page is read from the app's assets folder, so no network is needed.
        webview.loadUrl("file:///android_asset/agreements.html");

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show("back","用户协议",null);
        // onRight is left empty because no right-hand text is passed to show.
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {

            }
        });

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
