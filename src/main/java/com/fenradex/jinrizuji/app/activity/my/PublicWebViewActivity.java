package com.fenradex.jinrizuji.app.activity.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.util.MyWebView;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;

/**
 * 通用网页：标题取 extra "name"，加载 extra "url"。extra "isIntercept" 为 true 时（消息中心），
 * 拦截 "jinrizuji://tab?type=X" 链接：把一次性的全局 "type" 设为 X（"1" 账单，"2" 首页，
 * MainActivity.onResume 读取）并关闭本页。
 */
public class PublicWebViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAB_URL = "jinrizuji://tab?type=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_web_view);
        setTitle(getIntent().getStringExtra("name"));
        findViewById(R.id.iv_left).setOnClickListener(this);
        // Declared final so the anonymous WebViewClient can read it.
        final boolean isIntercept = getIntent().getBooleanExtra("isIntercept", false);
        MyWebView webView = (MyWebView) findViewById(R.id.web_view);
        //页面内的链接都在本页打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isIntercept && url.startsWith(TAB_URL)) {
                    app.setGlobalData("type", url.substring(TAB_URL.length()));
                    finish();
                    return true;
                }
                // Returning false lets the WebView load every other URL itself.
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
