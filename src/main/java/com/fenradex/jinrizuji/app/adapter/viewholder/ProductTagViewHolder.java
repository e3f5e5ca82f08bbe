/*
 * Caches the single tag TextView of one RecyclerView row so an adapter can set its text without
 * looking it up again.
 */
package com.fenradex.jinrizuji.app.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;

public class ProductTagViewHolder extends RecyclerView.ViewHolder {
	public TextView tv_tag;
	public ProductTagViewHolder(View itemView) {
		super(itemView);
		tv_tag = (TextView)itemView.findViewById(R.id.tv_tag);
	}
}
