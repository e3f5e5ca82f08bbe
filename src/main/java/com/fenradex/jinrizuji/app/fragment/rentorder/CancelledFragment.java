/*
 * Shows the cancelled rental orders held in dataCancle in a recycler list, and shows a no-order
 * text instead of the list when it is empty. The list is supplied through setDataCancle or the
 * public field. It is only displayed when initData or init next runs, which happens on activity
 * creation and each time the fragment becomes visible again. Tapping continue-rent on any item
 * opens the home tab of MainActivity.
 */
package com.fenradex.jinrizuji.app.fragment.rentorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.my.RentOrderActivity;
import com.fenradex.jinrizuji.app.adapter.RentOrderAdapter;
import com.fenradex.jinrizuji.app.bean.RentOrderList;
import com.fenradex.jinrizuji.app.util.RecycleLayoutManger;
import com.fenradex.jinrizuji.app.widget.MyRecyclerView;
import com.fenradex.jinrizuji.framework.fragment.BaseFragment;
import com.fenradex.jinrizuji.framework.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 已取消的订单
 */

public class CancelledFragment extends BaseFragment implements RentOrderAdapter.ContinueRentMobilPhone {
    private RentOrderActivity rentOrderActivity;
    private MyRecyclerView myRecyclerView3;
    /**
     * Starts as an empty list so init can check its size before any data is supplied.
     */
    public List<RentOrderList> dataCancle = new ArrayList<>();
    private RentOrderAdapter rentOrderAdapter3;
    private TextView tvNoOrder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cancelled, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    public void setDataCancle(List<RentOrderList> dataCancle) {
        // Only swaps the reference; the adapter keeps the old list until init or initData runs.
        this.dataCancle = dataCancle;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        L.d(isVisible() + "c");
        super.onHiddenChanged(hidden);
        // Rebuilds on every show, so data set while the fragment was hidden appears.
        if (isVisible()) {
            initData();
        }
    }

    public void initView() {
        myRecyclerView3 = (MyRecyclerView) getView().findViewById(R.id.myRecyclerView_cancle);
        tvNoOrder = (TextView) getView().findViewById(R.id.textView1);
    }

    public void initData() {
        // A new adapter replaces the old one on each call, so the listener has to be registered
        // again on the new instance.
        myRecyclerView3.setAdapter(rentOrderAdapter3 = new RentOrderAdapter(getActivity(), dataCancle, R.layout.item_rent_order));
        myRecyclerView3.setLayoutManager(new RecycleLayoutManger(getActivity()));
        rentOrderAdapter3.setContinueRentMobilPhone(this);
        init();
    }

    public void init() {
        // An empty list hides the recycler and shows the no-order text; otherwise the reverse.
        if (dataCancle.size() > 0) {
            myRecyclerView3.setVisibility(View.VISIBLE);
            tvNoOrder.setVisibility(View.GONE);
        } else {
            myRecyclerView3.setVisibility(View.GONE);
            tvNoOrder.setVisibility(View.VISIBLE);
        }
        rentOrderAdapter3.setData(dataCancle);
        rentOrderAdapter3.notifyDataSetChanged();
    }

    public void setRendOrderActivity(RentOrderActivity rendOrderActivity) {
        this.rentOrderActivity = rendOrderActivity;
    }

    @Override
    public void onContinueRentMobilePhone(String orderId) {
        // orderId is not used, so every item leads to the same home tab.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("intent_tag", "home");
        startActivity(intent);
    }
}
