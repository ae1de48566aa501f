/*
 * Shows a help page. When Config.USERGUIDE is set, it loads a URL into an embedded WebView with a
 * progress bar; otherwise it reveals a scroll view holding built-in content. The title and URL
 * start from defaults and can be replaced by the intent extras "title" and "adurl", and the URL
 * extra is used only if isWebUrl accepts it. The back button closes the screen.
 */
package com.fenbetia.common.ui.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fenbetia.common.R;
import com.fenbetia.common.autosize.internal.CancelAdapt;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.talkypenlibrary.constants.Constant;
import com.common.Config;

/**
 * 用户指南
 */
public class UserGuideActivity extends BaseActivity implements CancelAdapt{
    private WebView mWebView;
    private ScrollView scrollView;
    /**
     * Overwritten in onCreate by the app_help string, then by the "title" extra when that extra is
     * non-empty.
     */
    private String title = "用户指南";
    /**
     * Default page, used unless the "adurl" extra is a non-empty http or https address.
     */
    private String url ="http://www.storybox.example/wxpage/others/userguide.html";
    private RelativeLayout webview_layout;
    private ProgressBar pg1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        LogUtils.e("定位", "用户指南" + getClass().getSimpleName());

        title=getResources().getString(R.string.app_help);
        Intent intent=getIntent();
        String mTitle=intent.getStringExtra("title");
        String adurl=intent.getStringExtra("adurl");
        intent.getBooleanExtra(Constant.ZOOM,false);
       if(!TextUtils.isEmpty(mTitle)){
            title=mTitle;
       }
        // Example: a value whose scheme is HTTPS replaces the default, while a javascript: value
        // or a relative path such as "guide.html" is ignored and the default stays.
        if(!TextUtils.isEmpty(adurl) && isWebUrl(adurl)){
            url=adurl;
        }
        LogUtils.e("url="+url);

        setTitle(title);
        setBack();
        webview_layout= (RelativeLayout) findViewById(R.id.webview_layout);
        scrollView= (ScrollView) findViewById(R.id.scrollView);
        // Config.USERGUIDE chooses the page source, and only the chosen container is made visible.
        if(Config.USERGUIDE){
            webview_layout.setVisibility(View.VISIBLE);
            mWebView = (WebView) findViewById(R.id.webview);
            pg1= (ProgressBar) findViewById(R.id.progressBar1);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);//如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
            // Mixed http images (not scripts) are allowed only from API 22 up, because the check is "> 21".
            if (Build.VERSION.SDK_INT > 21) {
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setUseWideViewPort(true);//一般用于Web网页
            webSettings.setLoadWithOverviewMode(true);//一般用于Web网页  (当内 容大于 WebView 时，当前页面将缩小适应 WebView 的 width，否则依 然按 100%比例显示)
            mWebView.getSettings().setBlockNetworkImage(false);//不阻止加载网络图片
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);//设置可以自动播放
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setDatabaseEnabled(true);

            mWebView.setWebViewClient(new WebViewClient());  //在webView中而不是默认浏览器中显示页面
            mWebView.loadUrl(url);
            mWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {//载入进度改变而触发

                    // Progress runs from 0 to 100. Any value below 100 keeps the bar visible and
                    // updates it, and 100 hides it, so a later navigation shows the bar again.
                    if (newProgress == 100) {//如果全部载入,隐藏进度条
                        pg1.setVisibility(View.GONE);
                    } else {
                        pg1.setVisibility(View.VISIBLE);//开始载入页面显示
                        pg1.setProgress(newProgress);//更新进度
                    }
                };
            });
    } else {
        scrollView.setVisibility(View.VISIBLE);
    }
    }

    /**
     * Parses the scheme and compares it ignoring case, so "HTTP" passes. A value with no scheme
     * gives null, which equalsIgnoreCase treats as no match, so the method returns false.
     */
    private static boolean isWebUrl(String value) {
        String scheme = Uri.parse(value).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
