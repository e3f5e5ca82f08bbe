/*
 * Binds each MessageBean into an item_message row built by BaseAdapter's reflective holder
 * creation, mapping the numeric state and type fields to an icon's visibility and choice.
 */
package com.fenradex.jinrizuji.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.adapter.viewholder.MessageViewHolder;
import com.fenradex.jinrizuji.app.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends BaseAdapter<MessageBean, MessageViewHolder> {

    public MessageAdapter(List<MessageBean> list, Context context) {
        super(list, context);
    }

    @NonNull
    @Override
    public Class<MessageViewHolder> getViewHolderClass() {
        return MessageViewHolder.class;
    }

    @Override
    public int getItemViewId() {
        return R.layout.item_message;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageBean messageBean = list.get(position);
        holder.tv_message_title.setText(messageBean.getTitle());
        holder.tv_date.setText(messageBean.getDate());
        holder.tv_des.setText(messageBean.getDes());
        // State 0 hides the indicator icon; any other value shows it.
        holder.iv_state.setVisibility(messageBean.getState() == 0 ? View.GONE : View.VISIBLE);
        // Type 0 shows the announcement icon and every other type the notice icon.
        holder.iv_type.setImageResource(messageBean.getType() == 0 ? R.mipmap.icon_announcement : R.mipmap.icon_notice);
    }

}
