/*
 * Shows one rentable product fetched by the id passed in the launching intent, and drives renting
 * it. The "productInfo" reply fills a square image pager with its dot indicator, a tag grid, the
 * title, prices and a web view of the detail page, and pull-to-refresh repeats that request.
 * Choosing a spec in ConfSelectDialog stores it in skusBean and sends a "rentProduct" request at
 * once; the lease button sends the same request once a spec exists. The "rentProduct" reply either
 * opens OrderActivity or shows a certificate dialog for the step reached. Both replies come back
 * through handSuccess, told apart by their tag string.
 */
package com.fenradex.jinrizuji.app.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.adapter.ProductImgAdapter;
import com.fenradex.jinrizuji.app.adapter.ProductTagAdapter;
import com.fenradex.jinrizuji.app.bean.OrderBean;
import com.fenradex.jinrizuji.app.bean.ProductInfoBean;
import com.fenradex.jinrizuji.app.dialog.CertificateDialog;
import com.fenradex.jinrizuji.app.dialog.ConfSelectDialog;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.JsonUtils;
import com.fenradex.jinrizuji.app.util.MyWebView;
import com.fenradex.jinrizuji.app.util.ScreenUtils;
import com.fenradex.jinrizuji.app.util.TextViewUtils;
import com.fenradex.jinrizuji.app.widget.VpSwipeRefreshLayout;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.DensityUtils;
import com.fenradex.jinrizuji.framework.util.L;
import com.fenradex.jinrizuji.framework.util.T;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page-change callbacks keep the indicator dots in step with the pager, and onSelectConf receives
 * the spec picked in the selector dialog.
 */
public class ProductActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
 ConfSelectDialog.onConfSelectListener {

    /**
     * Intent extra key under which the caller passes the product id; postProduct reads it on every
     * request.
     */
    public final static String PRODUCT_ID = "id";
    private ViewPager vp_product;
    private TextView tv_product_money,tv_market_money;
    private TextView tv_product_title;
    private TextView tv_product_conf;
    private LinearLayout ll_indicator;
    private MyWebView wv_product_context;
    private ProductImgAdapter pagerAdapter;
    private VpSwipeRefreshLayout srl_refresh;
    private TextView tv_product_state;
    private RecyclerView rv_product_tag;
    /**
     * Created on the first showConfig and reused, so it keeps the bean it was built with even
     * after a refresh.
     */
    private ConfSelectDialog dialog;
    /**
     * Null until the first "productInfo" reply; showConfig returns early while it is null.
     */
    private ProductInfoBean bean;
    private String product_id;
    /**
     * The chosen spec; null until onSelectConf gets a non-null value, and the lease button only
     * rents once it is set.
     */
    private ProductInfoBean.SkusBean skusBean;
    private CertificateDialog certificateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up every view by id.
        setContentView(R.layout.activity_product);
        initView();
    }

    private void initView(){
        vp_product = (ViewPager) findViewById(R.id.vp_product);
        ll_indicator = (LinearLayout) findViewById(R.id.ll_indicator);
        tv_product_title = (TextView) findViewById(R.id.tv_product_title);
        tv_product_state = (TextView) findViewById(R.id.tv_product_state);
        tv_product_money = (TextView) findViewById(R.id.tv_product_money);
        tv_market_money = (TextView) findViewById(R.id.tv_market_money);
        tv_product_conf = (TextView) findViewById(R.id.tv_product_conf);

        wv_product_context = (MyWebView) findViewById(R.id.wv_product_context);
        WebSettings webSettings = wv_product_context.getSettings();
        // SINGLE_COLUMN makes the detail page's content fit the view width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        
        rv_product_tag = (RecyclerView) findViewById(R.id.rv_product_tag);
        // Four columns of tags; auto-measure lets the RecyclerView wrap its content height.
        StaggeredGridLayoutManager stglm = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        stglm.setAutoMeasureEnabled(true);
        rv_product_tag.setLayoutManager(stglm);
        rv_product_tag.setHasFixedSize(true);
        
        // The market price is drawn struck through, next to the actual price.
        tv_market_money.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG |Paint.STRIKE_THRU_TEXT_FLAG);
        final String default_txt = "规格"+"  请选择"+" 机型"+" 租期";
        tv_product_conf.setOnClickListener(this);
        // Grey placeholder until a spec is chosen, when onSelectConf replaces it in the theme
        // colour.
        setConf(default_txt, R.color.text_999999);
        findViewById(R.id.btn_lease).setOnClickListener(this);
        int width = ScreenUtils.getScreenWidth(this);
        ViewGroup.LayoutParams layoutParams = vp_product.getLayoutParams();
        // Height equals screen width, so the pager is square, e.g. 1080 x 1080 px on a 1080 px
        // wide screen.
        layoutParams.height = width;
        layoutParams.width = width;
        vp_product.setLayoutParams(layoutParams);
        setTitle("详情");

        srl_refresh = (VpSwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(this);

        // The first load starts here; onRefresh sends the same request again.
        postProduct();
    }

    private void setConf(String txt, int color){
        // The span handed to TextViewUtils runs from index 2 to the end, so the first two
        // characters stay outside it.
        TextViewUtils.setTextStyle(txt, tv_product_conf, 2, txt.length(), color, 10, 0);
    }

    private void postProduct(){
        Map<String, Object> params = JsonUtils.getMap();
        // Read from the intent each time, so a refresh asks for the same product and postOrderInfo
        // reuses this id.
        product_id = getIntent().getStringExtra(PRODUCT_ID);
        params.put("productId", product_id);
        // "productInfo" is the tag handSuccess switches on when the reply arrives.
        HttpSend.postRequest("productInfo", params,this);
    }

    @Override
    protected void handSuccess(JSONObject json, Object tag) {
        try {
            // Both replies carry their payload under "detail"; if it is absent the JSONException
            // is caught below and nothing on screen changes.
            JSONObject detail = json.getJSONObject("detail");
            L.longStr(detail.toString());
            switch ((String)tag){
                case "productInfo":
                    bean = JsonUtils.fromBean(detail.toString(), ProductInfoBean.class);
                    // Null or empty lists leave the previous images and tags in place (see
                    // setImages and setProductTag).
                    setImages(bean.getAttaches());
                    setProductTag(bean.getSecurityMsg());
                    tv_product_title.setText(bean.getName());

                    if (skusBean != null){
                        tv_market_money.setText(skusBean.getMarketPrice()+"起");
                    }else{
                        tv_market_money.setText(bean.getMarketPrice()+"起");
                    }

                    // The span covers the digits after the currency sign: for price 99 the text is
                    // "￥99起" and the range is 1 to 3, which covers "99".
                    TextViewUtils.setTextSizeStyle("￥"+bean.getPrice()+"起", tv_product_money, 1, (""+bean.getPrice()).length()+1, 15, 1);
                    wv_product_context.loadUrl(bean.getDetailUrl());
                    if (Build.VERSION.SDK_INT >= 21) {
                        // From API 21 WebView blocks mixed content by default, so this lets the
                        // detail page load http resources inside an https page.
                        wv_product_context.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    }

                    wv_product_context.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Links clicked in the detail page load in this same view; returning
                            // true stops the system from handling them.
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            // Any certificate error cancels that load rather than proceeding.
                            handler.cancel();
                        }
                    });
                    //计算webview的高度
                    int width = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    int height = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    // Measuring with two UNSPECIFIED specs lets the web view report its natural
                    // size, not one bounded by its parent.
                    wv_product_context.measure(width, height);
                    // A chosen SKU stays shown across refreshes (its market price is set above);
                    // only the selector sends the rent request.

                    break;
                case "rentProduct":
                    OrderBean orderBean = JsonUtils.fromBean(detail.toString(), OrderBean.class);
                    // Only step "5" opens OrderActivity with the order and type 0; every other
                    // step shows the certificate dialog set to that step.
                    if ("5".equals(orderBean.getWhichStep())){
                        Intent intent = new Intent(this, OrderActivity.class);
                        intent.putExtra("order", orderBean);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }else{
                        // The dialog is created once and reused, with its state updated on each
                        // reply.
                        if (certificateDialog == null)
                            certificateDialog = new CertificateDialog();
                        certificateDialog.setState(orderBean.getWhichStep());
                        certificateDialog.show(getSupportFragmentManager(), "certificate");
                    }
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setProductTag(List<String> tags){
        // A null or empty tag list leaves the grid's current adapter untouched.
        if (tags != null && tags.size() != 0){
            rv_product_tag.setAdapter(new ProductTagAdapter(tags, this));
        }
    }

    /**
     * Sets the title bar text and makes the back icon visible and clickable, so onClick finishes
     * the activity.
     */
    private void setTitleStr(String titleStr){
        ((TextView)findViewById(R.id.tv_title)).setText(titleStr);
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        View iv_left = findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);
    }

    private void setImages(List<String> lis){
        if (lis != null && lis.size() != 0){
            // Each non-empty list gets its own adapter, so a reload shows its new images.
            pagerAdapter = new ProductImgAdapter(lis, this);
            vp_product.setAdapter(pagerAdapter);
            initPoint(lis.size());
            vp_product.addOnPageChangeListener(this);

            // Sideways drags on the pager would also reach the refresh layout; this listener turns
            // refresh off while a drag is mostly horizontal.
            vp_product.setOnTouchListener(new View.OnTouchListener(){
                float startX; float startY; float endY; float endX;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = event.getY();
                            startX = event.getX();
                            break;

                        case MotionEvent.ACTION_MOVE :
                            endY = event.getY();
                            endX = event.getX();
                            float distanceX = Math.abs(endX - startX);
                            float distanceY = Math.abs(endY - startY);

                            // Example: moving 40 px across and 10 px down disables refresh; 10 px
                            // across and 40 px down leaves it on.
                            if (distanceX > distanceY) {
                            //禁止刷新
                                srl_refresh.setEnabled(false);
                            }
                        break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            //开启刷新
                            srl_refresh.setEnabled(true);
                        break;
                    }
                    // Returning false leaves the event to the ViewPager, so paging still works.
                    return false;
                }
            });
        }
    }


    /**
     * Index of the dot currently enabled; onPageSelected disables it before enabling the new one.
     */
    private int oldPosition;
    private void initPoint(int pointCount){
        // Clearing first keeps the dot count equal to the image count after a reload.
        ll_indicator.removeAllViews();
        int padding = DensityUtils.dp2px(this, 8);
        for (int i = 0; i < pointCount; i ++){
            ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.icon_point);

            // Every dot but the last gets right padding: with 3 images, dots 0 and 1 are padded
            // and dot 2 is not.
            if (pointCount - i != 1)
                imageView.setPadding(0, 0, padding, 0);
            // Only the first dot starts enabled, matching page 0 and the reset of oldPosition
            // below.
            imageView.setEnabled(i == 0);
            ll_indicator.addView(imageView);
        }
        oldPosition = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_product_conf:
                // 打开规格选择界面
                showConfig();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_lease:
                // Without a chosen spec the selector opens instead; choosing one there sends the
                // rent request through onSelectConf.
                if (skusBean == null){
                    // 请选择商品规格
                    showConfig();
                } else{
                    postOrderInfo();
                }
                break;
            default:
                break;
        }
    }

    private void showConfig(){
        // The dialog is built once from the bean current at that moment. Before the product has
        // loaded there is nothing to choose from.
        if (bean == null)
            return;
        if (dialog == null)
            dialog = new ConfSelectDialog(bean, this, bean.getLogo());
        dialog.show(getSupportFragmentManager(), "confSelectDialog");
    }

    private void postOrderInfo(){
        // Login status comes from app-wide data and counts as logged out when unset.
        boolean isLogin = app.getGlobalData("LOGINSTATUS", false);
        if (!isLogin){
            T.showShort(this, "请先登录");
            // When logged out the user is sent to LoginActivity and no request is made.
            startActivity(new Intent(this, LoginActivity.class));
        } else{
            Map<String,Object> params = JsonUtils.getMap();
            params.put("productId", product_id);
            // skusBean is non-null here because both callers, the lease button and onSelectConf,
            // check or set it first.
            params.put("rentPeriod", skusBean.getRentPeriod());
            params.put("sku", skusBean.getSku());
            HttpSend.postRequest("rentProduct", params, this);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position must fall within the dots built by initPoint, one per image.
        ll_indicator.getChildAt(oldPosition).setEnabled(false);
        ll_indicator.getChildAt(position).setEnabled(true);
        oldPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSelectConf(ProductInfoBean.SkusBean bean) {
        // A null selection is ignored, keeping any earlier spec.
        if (bean != null){
            skusBean = bean;
            // Shows the chosen colour and rent period after the label, then the spec's market
            // price replaces the product-level one.
            String conf = "规格"+"   "+bean.getColor()+"    "+ bean.getRentPeriod()+"期"+"    ";
            setConf(conf, R.color.color_theme);
            tv_market_money.setText(bean.getMarketPrice()+"起");
            // Picking a spec sends the rent request at once, subject to the login check in
            // postOrderInfo.
            postOrderInfo();
        }
    }

    @Override
    public void onRefresh() {
        postProduct();
        // The spinner is hidden as soon as the request is sent, not when the reply arrives.
        srl_refresh.setRefreshing(false);
    }


}
