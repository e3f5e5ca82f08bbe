/*
 * Caches five views of one RecyclerView row: three texts and two buttons. They are found by id
 * once in the constructor, so binding code sets them directly through the public fields.
 */
package com.fenradex.jinrizuji.app.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;

public class BillViewHolder extends RecyclerView.ViewHolder {
	public TextView tv_name, tv_refund_date, tv_refund_money;
	public Button btn_state, btn_date;

	public BillViewHolder(View itemView) {
		super(itemView);
		tv_name = (TextView) itemView.findViewById(R.id.tv_name);
		btn_state = (Button) itemView.findViewById(R.id.btn_state);
		btn_date = (Button) itemView.findViewById(R.id.btn_date);
		tv_refund_date = (TextView) itemView.findViewById(R.id.tv_refund_date);
		tv_refund_money = (TextView) itemView.findViewById(R.id.tv_refund_money);
	}
}
