/*
 * Caches the image, title, description and price views of one RecyclerView row, found by id when
 * the holder is built, so an adapter can fill them without repeated lookups.
 */
package com.fenradex.jinrizuji.app.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;

public class CommodityViewHolder extends RecyclerView.ViewHolder {
	public ImageView iv_commodity;
	public TextView tv_title, tv_des, tv_price;
	public CommodityViewHolder(View itemView) {
		super(itemView);

		iv_commodity = (ImageView) itemView.findViewById(R.id.iv_commodity);
		tv_title = (TextView) itemView.findViewById(R.id.tv_title);
		tv_des = (TextView)itemView.findViewById(R.id.tv_des);
		tv_price = (TextView)itemView.findViewById(R.id.tv_price);

	}
}
