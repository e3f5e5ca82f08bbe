/*
 * Wraps a header row's view for RecyclerView and caches no child views.
 */
package com.fenradex.jinrizuji.app.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeadViewHolder extends RecyclerView.ViewHolder {
	public HeadViewHolder(View itemView) {
		super(itemView);
	}
}
