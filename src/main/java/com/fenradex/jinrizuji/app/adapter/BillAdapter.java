/*
 * Shows one bill per row: product name, rent period, a status badge, the repayment date and the
 * current period's payment, and opens BillDetailsActivity for the tapped bill. The row position is
 * stored as the item view's tag during binding so the single adapter-wide onClick can find the
 * BillBean again. setData swaps in a new list and redraws everything.
 */
package com.fenradex.jinrizuji.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.BillDetailsActivity;
import com.fenradex.jinrizuji.app.adapter.viewholder.BillViewHolder;
import com.fenradex.jinrizuji.app.bean.BillBean;

import java.util.List;

public class BillAdapter extends RecyclerView.Adapter<BillViewHolder> implements View.OnClickListener {

    private List<BillBean> list;
    private Context context;

    public BillAdapter(Context context, List<BillBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BillViewHolder(View.inflate(context, R.layout.item_bill, null));
    }

    @Override
    public void onBindViewHolder(BillViewHolder holder, int position) {
        // onClick reads this tag back, so it is refreshed on every bind of a recycled view.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        holder.tv_name.setText(list.get(position).getProductName());
        holder.btn_date.setText(list.get(position).getRentPeriod());
        // Statuses "0" and "1" get the theme color and outline; every other status, including
        // null, gets the gray style.
        boolean wait = "0".equals(list.get(position).getStatus()) || "1".equals(list.get(position).getStatus());
        holder.btn_state.setTextColor(context.getResources().getColor(wait ? R.color.color_theme : R.color.text_999999));
        holder.btn_state.setBackground(context.getResources().getDrawable(wait ? R.drawable.bg_tv_theme : R.drawable.bg_tv_gray));

        holder.btn_state.setText(list.get(position).getStatusName());
        String refund_date = "还款日\n" + list.get(position).getRepayTime();
        // "还款日\n" is four characters, so the span from 4 to the end styles only the repay time; a
        // 10-character time gives a 14-character string styled from 4 to 14.
        setTextStyle(refund_date, holder.tv_refund_date, 4, refund_date.length(), R.color.black, 13);
        String refund_money = list.get(position).getCurrentPeriod() + "\n" + "￥" + list.get(position).getMonthPay();
        // The fixed start 6 lands on the first character of the amount only when the period text
        // is four characters long, which puts "\n" at 4 and "￥" at 5.
        setTextStyle(refund_money, holder.tv_refund_money, 6, refund_money.length(), R.color.black, 13);
    }


    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Applies the given color resource and a size in dp (the true flag) to characters start
     * through end-1, leaving the rest in the TextView's default style.
     */
    private void setTextStyle(String str, TextView textView, int start, int end, int color, int textSize) {
        SpannableString ssMoney = new SpannableString(str);
        ssMoney.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssMoney.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(ssMoney);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, BillDetailsActivity.class);
        // The key is named billId but carries the repayment id; the status is sent along so the
        // details screen gets both.
        intent.putExtra("billId", list.get((int) v.getTag()).getRepayId());
        intent.putExtra("billStatus", list.get((int) v.getTag()).getStatus());
        context.startActivity(intent);
    }

    public void setData(List<BillBean> data) {
        // Replaces the reference rather than copying, so later changes the caller makes to data
        // show up on the next bind.
        this.list = data;
        notifyDataSetChanged();
    }
}
