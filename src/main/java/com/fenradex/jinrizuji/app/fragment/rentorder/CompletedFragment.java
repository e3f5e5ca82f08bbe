/*
 * Shows the completed (returned) rental orders held in the public dataCompleted list in a recycler
 * list. initData runs on creation and each time the fragment becomes visible; it builds a fresh
 * adapter over that list and refreshes it. Only init also switches between the list and the
 * no-order text, based on the list's size. Tapping continue-rent on any item opens MainActivity on
 * its home tab.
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

/**
 * 已退租的
 */

public class CompletedFragment extends BaseFragment implements RentOrderAdapter.ContinueRentMobilPhone {
    private RentOrderActivity rentOrderActivity;
    private MyRecyclerView myRecyclerView2;
    /**
     * Public, so holders can fill it directly; it starts empty so the size checks and the adapter
     * work before any data arrives.
     */
    public ArrayList<RentOrderList> dataCompleted = new ArrayList<>();
    private RentOrderAdapter rentOrderAdapter2;
    private TextView tvNoOrder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_completed, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Called when the hidden state (as returned by {@link #isHidden()} of
     * the fragment has changed.  Fragments start out not hidden; this will
     * be called whenever the fragment changes state from that.
     *
     * @param hidden True if the fragment is now hidden, false if it is not
     *               visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        L.d(isVisible() + "b");
        super.onHiddenChanged(hidden);
        // Rebuilds the adapter each time the fragment is shown, so changes made to dataCompleted
        // while it was hidden are displayed.
        if (isVisible()) {
            initData();
        }
    }

    public void initView() {
        myRecyclerView2 = (MyRecyclerView) getView().findViewById(R.id.myRecyclerView2);
        tvNoOrder = (TextView) getView().findViewById(R.id.textView1);
    }

    public void initData() {
        // A new adapter replaces the old one on each call, and the continue-rent listener is
        // registered on the new instance.
        myRecyclerView2.setAdapter(rentOrderAdapter2 = new RentOrderAdapter(getActivity(), dataCompleted, R.layout.item_rent_order));
        myRecyclerView2.setLayoutManager(new RecycleLayoutManger(getActivity()));
        rentOrderAdapter2.setContinueRentMobilPhone(this);
        // Leaves the list and the no-order text at whatever visibility they already have; init is
        // what switches them.
        rentOrderAdapter2.notifyDataSetChanged();
    }

    public void init() {
        // A size of 0 shows the no-order text and any larger size shows the list; the adapter is
        // then pointed at the current list and refreshed.
        if (dataCompleted.size() > 0) {
            myRecyclerView2.setVisibility(View.VISIBLE);
            tvNoOrder.setVisibility(View.GONE);
        } else {
            myRecyclerView2.setVisibility(View.GONE);
            tvNoOrder.setVisibility(View.VISIBLE);
        }
        rentOrderAdapter2.setData(dataCompleted);
        rentOrderAdapter2.notifyDataSetChanged();
    }

    public void setRendOrderActivity(RentOrderActivity rendOrderActivity) {
        this.rentOrderActivity = rendOrderActivity;
    }

    @Override
    public void onContinueRentMobilePhone(String orderId) {
        // orderId is not used, so every item opens the same home tab.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("intent_tag", "home");
        startActivity(intent);
    }
}
