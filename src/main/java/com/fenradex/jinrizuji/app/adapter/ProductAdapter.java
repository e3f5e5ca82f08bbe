/*
 * Shows a product grid with an optional header view at position 0, shifting every product index by
 * one while the header is present. Callers hand in the header with setHead, the product list with
 * addData and one shared click listener with setListener. Each product row carries its product id
 * as the view tag so that listener can tell which product was tapped. When the adapter is attached
 * to a GridLayoutManager, the header spans the full width and each product takes one cell.
 */
package com.fenradex.jinrizuji.app.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.adapter.viewholder.CommodityViewHolder;
import com.fenradex.jinrizuji.app.adapter.viewholder.HeadViewHolder;
import com.fenradex.jinrizuji.app.bean.ProductBean;
import com.fenradex.jinrizuji.app.util.TextViewUtils;
import com.fenradex.jinrizuji.framework.util.LoadImageUtils;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ProductBean> list;
    private View.OnClickListener listener;
    private View head;

    public final static int TYPE_HEADER = 0;

    /**
     * Equals 1, the only type besides the header.
     */
    public final static int TYPE_ITEM = TYPE_HEADER + 1;

    public ProductAdapter(Context context) {
        this.context = context;
    }


    /**
     * 设置头部数据
     */
    public void setHead(View view) {
        head = view;
        // Announces the header as a new first item so the list shifts down instead of redrawing
        // fully.
        notifyItemInserted(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return head != null && getItemViewType(viewType) == TYPE_HEADER ?
                new HeadViewHolder(head) :
                new CommodityViewHolder(View.inflate(context, R.layout.item_commodity, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) != TYPE_HEADER) {
            // With a header, adapter position 3 maps to list index 2; without one the two match.
            int pos = head != null ? position - 1 : position;
            CommodityViewHolder viewHolder = (CommodityViewHolder) holder;
            viewHolder.itemView.setTag(list.get(pos).getProductId());
            // The listener is only attached if it was set before this bind, so rows already on
            // screen keep whatever they had until rebound.
            if (listener != null)
                viewHolder.itemView.setOnClickListener(listener);
            LoadImageUtils.downImage(list.get(pos).getProductLogo(), viewHolder.iv_commodity, R.mipmap.icon_default);
            viewHolder.tv_des.setText(list.get(pos).getProductPurchase());
            viewHolder.tv_price.setText(list.get(pos).getProductPrice());
            viewHolder.tv_title.setText(list.get(pos).getProductName());
            // The price is reduced to its number and rebuilt, so "¥99/月起" becomes "99" and then
            // "¥99/月起" again; the range 1 to length+1, here 1 to 3, covers just the digits.
            String moneyPrice = list.get(pos).getProductPrice().replaceAll("/月起", "").replace("¥", "");
            TextViewUtils.setTextSizeStyle("¥" + moneyPrice + "/月起", viewHolder.tv_price, 1, moneyPrice.length() + 1, 15, 1);
        }
    }

    @Override
    public int getItemCount() {

        // With a header, the count is the list size plus one, or 1 for a null list; without one,
        // it is the list size, or 0 for a null list.
        return head != null ? list == null ? 1 : list.size() + 1 : list == null ? 0 : list.size();
    }


    public int getItemViewType(int position) {
        if (head != null && position == 0)
            return TYPE_HEADER;
        else
            return TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager present at attach time gets the span lookup; a manager set
        // later is not touched.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public void addData(List<ProductBean> data) {
        // Replaces the whole list rather than appending to it.
        this.list = data;
        notifyDataSetChanged();

    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;

    }
}
