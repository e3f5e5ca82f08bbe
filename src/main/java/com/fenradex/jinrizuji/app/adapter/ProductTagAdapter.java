/*
 * Shows each string of the list as one tag in an item_proudct_tag row, with BaseAdapter creating
 * the ProductTagViewHolder by reflection through its View constructor.
 */
package com.fenradex.jinrizuji.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.adapter.viewholder.ProductTagViewHolder;

import java.util.List;

public class ProductTagAdapter extends BaseAdapter<String, ProductTagViewHolder> {
    public ProductTagAdapter(List<String> list, Context context) {
        super(list, context);
    }

    @NonNull
    @Override
    public Class<ProductTagViewHolder> getViewHolderClass() {
        return ProductTagViewHolder.class;
    }

    @Override
    public int getItemViewId() {
        return R.layout.item_proudct_tag;
    }

    @Override
    public void onBindViewHolder(ProductTagViewHolder holder, int position) {
        holder.tv_tag.setText(list.get(position));
    }
}
