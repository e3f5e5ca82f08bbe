/*
 * Configures a WebView at construction for script-driven pages. JavaScript is on, caching is off,
 * DOM storage and file access are allowed, zoom is disabled, and pages are fitted to the screen
 * width.
 */
package com.fenradex.jinrizuji.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView extends WebView {


	boolean longClick = false;

	/**
	 * 重写构造方法
	 * 
	 * @param context
	 */
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMethod();
	}

	public MyWebView(Context context) {
		this(context,null);
		// The two-argument constructor already ran initMethod, so this path applies the same
		// settings a second time with the same values.
		initMethod();
	}
	
	

	/**
	 * 初始化 方法
	 */
	@SuppressLint("SetJavaScriptEnabled")

	public void initMethod() {

		//设置js处理
		this.getSettings().setJavaScriptEnabled(true);
		// App cache is disabled and LOAD_NO_CACHE is set, so each load is fetched from the network
		// instead of from a stored copy.
		this.getSettings().setAppCacheEnabled(false);
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		//允许js自动打开窗口

		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// 这个是提高渲染的优先级
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// 设置可以不可以缩放
		this.getSettings().setDisplayZoomControls(false);

		// 设置可以不可以访问文件
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setAllowFileAccess(true);

		this.getSettings().setBuiltInZoomControls(false);

		// 不支持放大缩小功能
		this.getSettings().setSupportZoom(false);

		this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		// 自适应屏幕
		this.getSettings().setLoadWithOverviewMode(true);
		// With overview mode, pages that declare a viewport are laid out to it, and others are
		// zoomed out to fit the view's width.
		this.getSettings().setUseWideViewPort(true);

		this.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}








}
