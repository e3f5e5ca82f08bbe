/*
 * Shows the bill list: each time the fragment resumes, is shown again or is pulled to refresh, it
 * posts a "billList" request with itself passed to HttpSend, and handSuccess turns the reply's
 * detail into BillBean rows for the RecyclerView, or shows the hint when there are none. The
 * adapter field carries over between replies, so later lists are put into the same adapter.
 */
package com.fenradex.jinrizuji.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.adapter.BillAdapter;
import com.fenradex.jinrizuji.app.bean.BillBean;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.JsonUtils;
import com.fenradex.jinrizuji.framework.fragment.BaseFragment;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//账单
public class BillFragment extends BaseFragment {
    private RecyclerView rv_bill;
    private BillAdapter adapter;
    private TextView tv_hint;
    private SwipeRefreshLayout srl_refresh;

    public BillFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill,
                container, false);
        initView(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isVisible is false while the fragment is hidden, so only a fragment that is being shown
        // again reloads its bills. Hiding it sends nothing.
        if (isVisible()) {
            postBill();
        }
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so a request goes out on every return to this fragment,
        // including the first showing.
        postBill();
        super.onResume();

    }

    /**
     * Parses detail.billList. A null or empty list hides the RecyclerView and shows the hint. The
     * adapter is built on the first non-empty response, and later responses pass their list to
     * setData. On JSONException both views stay as they were.
     */
    @Override
    protected void handSuccess(JSONObject json, Object tag) {
        try {
            JSONObject detail = json.getJSONObject("detail");
            // The anonymous TypeToken subclass keeps the generic List<BillBean> type, so Gson
            // builds BillBean elements instead of untyped maps.
            Type type = new TypeToken<List<BillBean>>() {
            }.getType();
            List<BillBean> billBeanList = JsonUtils.getGson().fromJson(detail.getString("billList"), type);
            if (null == billBeanList || billBeanList.size() < 1) {
                rv_bill.setVisibility(View.GONE);
                tv_hint.setVisibility(View.VISIBLE);
            } else {
                if (null == adapter) {
                    adapter = new BillAdapter(getContext(), billBeanList);
                    rv_bill.setAdapter(adapter);
                } else {
                    adapter.setData(billBeanList);
                }
                rv_bill.setVisibility(View.VISIBLE);
                tv_hint.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void postBill() {
        HttpSend.postRequest("billList", this);
    }

    public void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText("账单");
        rv_bill = ((RecyclerView) view.findViewById(R.id.rv_bill));
        rv_bill.setLayoutManager(new LinearLayoutManager(getContext()));
        tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        // The fragment itself is the listener, so a pull calls onRefresh below.
        srl_refresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        postBill();
        // The spinner is cleared right after posting, not when the reply arrives, so it never
        // waits on the network. The list changes later, in handSuccess.
        srl_refresh.setRefreshing(false);
    }
}
