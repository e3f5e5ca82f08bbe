/*
 * Builds one row per product option group, each a title plus a RadioGroup of choices, and reports
 * every selection as a group index and an option index through ChangeConf. Holder creation comes
 * from BaseAdapter, so this class only binds rows and relays RadioGroup changes. It expects
 * setChangeMoney to have been called before any row binds, because binding itself triggers the
 * callback.
 */
package com.fenradex.jinrizuji.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.adapter.viewholder.ConfViewHolder;
import com.fenradex.jinrizuji.framework.util.DensityUtils;

import java.util.List;

public class ConfAdapter extends BaseAdapter<List<String>, ConfViewHolder> implements RadioGroup.OnCheckedChangeListener {
    /**
     * Titles are picked by row position, so row 0 is color, row 1 rent period and so on, and the
     * outer list is read in this order.
     */
    private String confName[] = new String[]{"颜色", "租期", "版本类型", "容量", "网络"};
    private ChangeConf conf;

    public ConfAdapter(List<List<String>> list, Context context) {
        super(list, context);
    }

    @NonNull
    @Override
    public Class<ConfViewHolder> getViewHolderClass() {
        return ConfViewHolder.class;
    }

    @Override
    public int getItemViewId() {
        return R.layout.item_product_conf;
    }


    @Override
    public void onBindViewHolder(ConfViewHolder holder, int position) {
        holder.tv_conf_title.setText(confName[position]);
        // The tag and listener are in place before the buttons are added; adding the pre-checked
        // first button makes RadioGroup report option 0 for this row through changeConf while
        // binding.
        holder.rg_conf.setOnCheckedChangeListener(this);
        holder.rg_conf.setTag(position);
        // A recycled holder still has the buttons of its last group.
        holder.rg_conf.removeAllViews();
        for (int i = 0; i < list.get(position).size(); i++) {
            RadioButton r_btn = (RadioButton) View.inflate(context, R.layout.item_conf, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 60), DensityUtils.dp2px(context, 25));
            //非第一个元素设置左距
            if (i != 0) {
                // This margin is in raw pixels, while the 60 by 25 size above is converted from
                // dp.
                layoutParams.setMargins(30, 0, 0, 0);
            } else {
                //默认选中
                r_btn.setChecked(true);
            }
            r_btn.setLayoutParams(layoutParams);
            r_btn.setText(list.get(position).get(i));
            // Ids are the option indices 0, 1, 2 and so on, so checkedId in onCheckedChanged is
            // the index into this row's option list.
            r_btn.setId(i);
            holder.rg_conf.addView(r_btn);

        }

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The tag is the row position boxed as an Integer; the cast unboxes it to the group index.
        conf.changeConf((int) group.getTag(), checkedId);
    }


    //选中回调
    public interface ChangeConf {
        void changeConf(int group, int checkId);
    }

    public void setChangeMoney(ChangeConf changeMoney) {
        this.conf = changeMoney;
    }

}
