/*
 * Builds the home screen: a two-column product grid whose header holds an auto-scrolling banner
 * pager with dot indicators, plus a title bar with a message icon. A "homePage" request is posted
 * when the view is first inflated and again on pull-to-refresh. handSuccess stores the reply in
 * homeBean, passes the hot products to the adapter, rebuilds the banner and picks the message
 * icon. Auto-scroll runs on the application's shared Handler, which reposts one Runnable every
 * time milliseconds. The pager's scroll state toggles isAutoRun, hiding or resuming removes
 * pending posts, and onDestroyView stops the loop. onClick serves the flow image, the message icon
 * and the product items.
 */
package com.fenradex.jinrizuji.app.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.ProductActivity;
import com.fenradex.jinrizuji.app.activity.my.PublicWebViewActivity;
import com.fenradex.jinrizuji.app.adapter.BannerAdapter;
import com.fenradex.jinrizuji.app.adapter.ProductAdapter;
import com.fenradex.jinrizuji.app.bean.HomeBean;
import com.fenradex.jinrizuji.app.bean.ProductBean;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.JsonUtils;
import com.fenradex.jinrizuji.app.widget.VpSwipeRefreshLayout;
import com.fenradex.jinrizuji.framework.SApplication;
import com.fenradex.jinrizuji.framework.fragment.BaseFragment;
import com.fenradex.jinrizuji.framework.util.DensityUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private VpSwipeRefreshLayout srl_refresh;
    private ViewPager vp_banner;
    private LinearLayout ll_indicator;
    private RecyclerView rv_commodity;
    private ProductAdapter adapter;
    private BannerAdapter pagerAdapter;
    /**
     * Taken from SApplication in startBanner and shared with the rest of the app, so this fragment
     * has to remove its own Runnable before it goes away.
     */
    private Handler handler;
    private Runnable run;
    private View view;
    /**
     * Number of banners in the current list. onPageSelected wraps pager positions by it, and
     * onHiddenChanged only restarts scrolling when it is positive.
     */
    private int size;
    /**
     * Delay in milliseconds between automatic banner advances, so 4000 means one page every four
     * seconds.
     */
    private long time = 4000;
    /**
     * True while the user is not dragging the pager. The Runnable skips advancing when it is false
     * but keeps rescheduling itself.
     */
    private boolean isAutoRun = false;
    /**
     * Cleared in onDestroyView so that a Runnable which has already been dispatched does not post
     * itself again.
     */
    private boolean isActivityAlive = true;
    private HomeBean homeBean;
    private TextView tv_toolbar_right;

    public HomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when onCreateView runs again the same tree is
        // returned. initView, with its first homePage request, therefore runs only once per
        // fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home,
                    container, false);
            initView(view);
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (isVisible()) {
            // Scrolling resumes only after startBanner has set up the handler and a banner list
            // has arrived. isAutoRun is already true on this path, so setting it again changes
            // nothing.
            if (isAutoRun && handler != null && size > 0) {
                isActivityAlive = true;
                isAutoRun = true;
                handler.postDelayed(run, time);
            }
        } else {
            if (handler != null) {
                // Hiding drops the pending advance, so the pager does not turn while it is out of
                // sight.
                handler.removeCallbacks(run);
            }
        }
        super.onHiddenChanged(hidden);
    }

    public void initView(View view) {
        rv_commodity = (RecyclerView) view.findViewById(R.id.rv_commodity);
        adapter = new ProductAdapter(getContext());

        // getHead must run here because it assigns vp_banner and ll_indicator, which setBannerData
        // and initPoint later dereference.
        View head = getHead();
        adapter.setHead(head);
        adapter.setListener(this);

        rv_commodity.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rv_commodity.setAdapter(adapter);

        srl_refresh = (VpSwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(this);

        setTitle(view);
        postHome();
    }

    private void postHome() {
        HttpSend.postRequest("homePage", this);
    }

    @Override
    protected void handSuccess(JSONObject json, Object tag) {
        try {
            JSONObject detail = json.getJSONObject("detail");
            homeBean = JsonUtils.fromBean(detail.toString(), HomeBean.class);

            // Hot products go through addData on every reply, refreshes included.
            setProductData(homeBean.getHotProduct());
            setBannerData(homeBean.getBanners());
            Drawable drawable;
            // A messageIsRead value of "1" selects icon_message_not. Any other value selects
            // icon_message, the same icon setTitle shows before the first reply.
            if (homeBean.getMessageIsRead().equals("1")) {
                drawable = getResources().getDrawable(R.mipmap.icon_message_not);
            } else {
                drawable = getResources().getDrawable(R.mipmap.icon_message);
            }
            // setCompoundDrawables draws the drawable at its own bounds, so they must be set
            // first. Here they are 60 by 50 pixels, matching setTitle.
            drawable.setBounds(0, 0, 60, 50);
            tv_toolbar_right.setCompoundDrawables(null, null, drawable, null);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming cancels any pending banner advance. The loop is posted again only by
        // startBanner, or by onHiddenChanged when the fragment is shown.
        if (handler != null) {
            handler.removeCallbacks(run);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.iv_flow:
                intent = new Intent(getActivity(), PublicWebViewActivity.class);
                intent.putExtra("name", "租机流程");
                intent.putExtra("url", homeBean.getProcessUrl());
                break;
            case R.id.tv_toolbar_right:
                intent = new Intent(getActivity(), PublicWebViewActivity.class);
                intent.putExtra("name", "消息中心");
                intent.putExtra("url", homeBean.getMessageUrl());
                intent.putExtra("isIntercept", true);
                break;
            // Any other clicked view is treated as a product item whose tag holds the product id
            // for ProductActivity.
            default:
                String id = (String) view.getTag();
                intent = new Intent(getContext(), ProductActivity.class);
                intent.putExtra("id", id);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * A null or empty list keeps the current banner. The pager adapter, the size and the dots
     * follow each new list. Auto-scroll starts only with more than one banner.
     */
    private void setBannerData(final List<HomeBean.Banner> mList) {
        if (mList == null || mList.size() == 0) {
            return;
        }
        pagerAdapter = new BannerAdapter(mList, getContext());
        pagerAdapter.setListnener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each banner view's tag is read as a link. An empty or null tag makes the click
                // do nothing.
                if (!TextUtils.isEmpty((String) v.getTag())) {
                    Intent intent = new Intent(getActivity(), PublicWebViewActivity.class);
                    intent.putExtra("url", (String) v.getTag());
                    startActivity(intent);
                }

            }
        });
        // A new adapter is created for every non-empty list, which also puts the pager back on its
        // first page.
        vp_banner.setAdapter(pagerAdapter);
        size = mList.size();
        initPoint(size);
        if (size > 1) {
            startBanner();
        }
    }

    private void setProductData(List<ProductBean> list) {
        if (list != null && list.size() > 0) {
            adapter.addData(list);
        }
    }

    @NonNull
    private View getHead() {
        View head = View.inflate(getContext(), R.layout.item_commodity_head, null);
        vp_banner = (ViewPager) head.findViewById(R.id.vp_banner);
        ll_indicator = (LinearLayout) head.findViewById(R.id.ll_indicator);
        vp_banner.addOnPageChangeListener(this);
        vp_banner.setOnTouchListener(new View.OnTouchListener() {

            float startX;
            float startY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = motionEvent.getY();
                        startX = motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float endY = motionEvent.getY();
                        float endX = motionEvent.getX();
                        float distanceX = endX - startX;
                        float distanceY = endY - startY;
                        distanceX = Math.abs(distanceX);
                        distanceY = Math.abs(distanceY);
                        // A mostly horizontal swipe disables the pull-to-refresh parent so it
                        // cannot take over the gesture. For example, a move 30px across and 10px
                        // down disables it, while a vertical move leaves it enabled.
                        if (distanceX > distanceY) {
                            srl_refresh.setEnabled(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        srl_refresh.setEnabled(true);
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager still receives it and
                // pages normally.
                return false;
            }
        });

        head.findViewById(R.id.iv_flow).setOnClickListener(this);
        isAutoRun = true;
        vp_banner.setBackgroundResource(R.color.white);
        head.findViewById(R.id.iv_flow).setOnClickListener(this);
        return head;
    }

    private void startBanner() {
        // The handler and the Runnable are created once and reused across every banner refresh.
        if (handler == null) {
            handler = SApplication.getHandler();
        }
        if (run == null) {
            run = new Runnable() {
                @Override
                public void run() {
                    if (isActivityAlive) {
                        if (isAutoRun) {//不触摸
                            // The item index only ever grows. onPageSelected maps it back to a dot
                            // with modulo size.
                            vp_banner.setCurrentItem(vp_banner.getCurrentItem() + 1);
                        }
                        handler.postDelayed(run, time);
                    }
                }
            };
        }
        // Removing before posting keeps a single pending advance, so repeated refreshes do not
        // stack loops and speed up the banner.
        handler.removeCallbacks(run);
        handler.postDelayed(run, time);
    }

    /**
     * One dot per banner, with 8dp right padding on every dot but the last. Only the first dot
     * starts enabled, matching page 0, where setting the adapter puts the pager.
     */
    private void initPoint(int pointCount) {
        ll_indicator.removeAllViews();
        int padding = DensityUtils.dp2px(getContext(), 8);
        for (int i = 0; i < pointCount; i++) {
            ImageView view = new ImageView(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setImageResource(R.drawable.icon_point);
            if (pointCount - i != 1) {
                view.setPadding(0, 0, padding, 0);
            }
            view.setEnabled(i == 0);
            ll_indicator.addView(view);
        }
        // Resetting oldPosition keeps onPageSelected from disabling a dot index that no longer
        // exists when a shorter list replaces a longer one.
        oldPosition = 0;
    }

    private void setTitle(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText("今时租机");
        view.findViewById(R.id.iv_left).setVisibility(View.GONE);
        tv_toolbar_right = (TextView) view.findViewById(R.id.tv_toolbar_right);
        tv_toolbar_right.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_message);
        drawable.setBounds(0, 0, 60, 50);
        tv_toolbar_right.setCompoundDrawables(null, null, drawable, null);
        tv_toolbar_right.setOnClickListener(this);
    }

    /**
     * Index of the dot currently enabled, kept within 0 to size-1 by initPoint and by the modulo
     * in onPageSelected.
     */
    private int oldPosition;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With three banners, position 4 maps to dot 1, since 4 % 3 is 1.
        position = position % size;

        ll_indicator.getChildAt(oldPosition).setEnabled(false);
        ll_indicator.getChildAt(position).setEnabled(true);

        oldPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // Dragging pauses auto-advance. Once the finger lifts and the pager settles or stops,
            // auto-advance resumes.
            case ViewPager.SCROLL_STATE_DRAGGING:
                isAutoRun = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
            case ViewPager.SCROLL_STATE_IDLE:

                isAutoRun = true;
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // run is only non-null after startBanner, which also sets handler, so handler is not null
        // here.
        if (run != null) {
            handler.removeCallbacks(run);//防止内存泄漏
        }
        isActivityAlive = false;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        postHome();
        // The spinner is hidden right after the request is sent, rather than when the reply
        // arrives.
        srl_refresh.setRefreshing(false);
    }
}
