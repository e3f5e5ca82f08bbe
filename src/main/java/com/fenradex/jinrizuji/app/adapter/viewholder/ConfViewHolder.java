/*
 * Caches a title TextView and a RadioGroup for one RecyclerView row; the individual radio buttons
 * are not looked up here, so callers work through rg_conf.
 */
package com.fenradex.jinrizuji.app.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;

public class ConfViewHolder extends RecyclerView.ViewHolder {
	public RadioGroup rg_conf;
	public TextView tv_conf_title;
	public ConfViewHolder(View itemView) {
		super(itemView);
		tv_conf_title = (TextView) itemView.findViewById(R.id.tv_conf_title);
		rg_conf = (RadioGroup) itemView.findViewById(R.id.rg_conf);
	}
}
