/*
 * Caches two images and three text views of one RecyclerView row, found by id in the constructor.
 * An id absent from the inflated layout leaves its field null, because findViewById returns null.
 */
package com.fenradex.jinrizuji.app.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;

public class MessageViewHolder extends RecyclerView.ViewHolder {
	public TextView tv_date, tv_des,  tv_message_title;
	public ImageView iv_type, iv_state;

	public MessageViewHolder(View itemView) {
		super(itemView);
		iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
		iv_state = (ImageView) itemView.findViewById(R.id.iv_state);
		tv_message_title = (TextView) itemView.findViewById(R.id.tv_message_title);
		tv_des = (TextView) itemView.findViewById(R.id.tv_des);
		tv_date = (TextView) itemView.findViewById(R.id.tv_date);
	}

}
