/*
 * Shows a web page in a WebView with a progress bar. The page title and address come from the
 * launching intent's "title" and "URL" extras. initView configures the WebView: JavaScript, mixed
 * content, DOM storage and database. It also attaches a chrome client that drives the progress
 * bar, and onCreate then loads the intent's address. The back key and the back button step back
 * through the WebView history before finishing the activity.
 */
package com.fenbetia.common.diff;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.util.LogUtils;

public class WebContentActivity extends BaseActivity {
    private WebView mWebView;
    private String title = "用户指南";
    private String url = "https://pen.example/LeYu/wxpage/storys/bookdetails.aspx?bookid=71&openid=OPEN_ID&bname=On%20the%20Ocean%20Floor&bimg=http://pen.example:8888/files/img/book/201909251516086644.jpg&bdis=%E5%9C%A8%E8%BF%99%E6%9C%AC%20On%20the%20Ocean%20Floor%E9%87%8C%EF%BC%8CMs.%20Frizzle%E7%AB%9F%E7%84%B6%E5%B8%A6%E7%9D%80%E5%A5%B9%E7%9A%84%E5%AD%A6%E7%94%9F%E4%BB%AC%E4%B9%98%E5%9D%90%E6%BD%9C%E6%B0%B4%E8%89%87%E6%9D%A5%E5%88%B0%E4%BA%86%E6%B5%B7%E5%BA%95%E4%B8%96%E7%95%8C!%E5%AD%A6%E7%94%9F%E4%BB%AC%E7%A9%BF%E7%9D%80%E6%BD%9C%E6%B0%B4%E6%9C%8D%EF%BC%8C%E7%9C%8B%E5%88%B0%E6%8E%A5%E4%BA%8C%E8%BF%9E%E4%B8%89%E7%9A%84%E9%B1%BC%E7%BE%A4%E4%BB%8E%E7%9C%BC%E5%89%8D%E6%B8%B8%E8%BF%87%EF%BC%8C%E8%BF%98%E6%9C%89%E5%B9%B8%E7%A2%B0%E5%88%B0%E4%BA%86%E5%BD%93%E4%B9%8B%E6%97%A0%E6%84%A7%E7%9A%84%E6%B5%B7%E6%B4%8B%E9%9C%B8%E4%B8%BB%E2%80%94%E2%80%94%E5%A4%A7%E9%B2%A8%E9%B1%BC%EF%BC%81%E4%B8%8D%E4%BB%85%E5%A6%82%E6%AD%A4%EF%BC%8C%E5%8D%B7%E6%AF%9B%E8%80%81%E5%B8%88%E8%BF%98%E5%B8%A6%E9%A2%86%E5%AD%A6%E7%94%9F%E4%BB%AC%E5%8F%82%E8%A7%82%E4%BA%86%E5%A3%AE%E8%A7%82%E7%9A%84%E6%B5%B7%E5%BA%95%E7%81%AB%E5%B1%B1%E5%92%8C%E7%BE%8E%E4%B8%BD%E7%9A%84%E7%8F%8A%E7%91%9A%E7%BE%A4%E3%80%82%E7%9C%9F%E6%B2%A1%E6%83%B3%E5%88%B0%EF%BC%8C%E6%B5%B7%E5%BA%95%E4%B8%96%E7%95%8C%E6%98%AF%E5%A6%82%E6%AD%A4%E7%BC%A4%E7%BA%B7%E5%A4%9A%E5%BD%A9%EF%BC%8C%E7%94%9F%E6%9C%BA%E5%8B%83%E5%8B%83%E5%91%80!&burl=http://pen.example:8888/files/bnl/201909251516086644.xes&bsize=109046000";
    private String mUrl;
    private ProgressBar pg1;
    /**
     * Overwritten in onCreate by the "title" extra before setTitle reads it.
     */
    private String mTitle = "网页";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contentsh_web);
        setBack();
        initView();
        // The extras are read after initView, because loadUrl dereferences mWebView and would fail
        // if the view were not set up yet.
        mTitle = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("URL");
        loadUrl(mUrl);
        setTitle(mTitle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                exit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exit();
			return  false;
		}

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 自定义的退出方法
     */
    public void exit() {
        // Walks back one page at a time while the WebView has history. For example, after opening
        // page A and following a link to B, the first back returns to A and the second finishes
        // the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Logs the address through LogUtils.e and then passes it to the WebView unchanged.
     */
    public void loadUrl(String url) {
        LogUtils.e("url=" + url);
        mWebView.loadUrl(url);
    }

    private void initView() {
        mWebView = findViewById(R.id.webview);
        pg1 = findViewById(R.id.progressBar1);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // MIXED_CONTENT_COMPATIBILITY_MODE lets the page's http images load inside https pages but
        // blocks http scripts. The setting is only applied above API 21, so API 21 keeps the default.
        if (Build.VERSION.SDK_INT > 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.getSettings().setBlockNetworkImage(false);
        // 设置Web视图
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. The bar is hidden at 100 and shown again with the
                // current value below that, so it reappears whenever a new page starts loading.
                if (newProgress == 100) {
                    pg1.setVisibility(View.GONE);
                } else {
                    pg1.setVisibility(View.VISIBLE);
                    pg1.setProgress(newProgress);
                }
            }

        });

        // Any exception from this early load call is printed and initView still returns. onCreate
        // loads the intent's address afterwards.
        try {
            loadUrl(null);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
