/*
 * Shows a bottom sheet in which the user picks one value in each of five option rows built from a
 * product's skus. It then finds the sku that matches every pick and shows its monthly and total
 * rent. setProductConf builds lists from the skus, and ConfAdapter renders those lists. When a
 * row's choice changes, ConfAdapter calls changeConf, which updates conf and reruns setConfMoney.
 * Confirming hands the matched sku, or null, to the listener. conf, lists and skus must line up,
 * because conf[i] is a position in lists.get(i).
 */
package com.fenradex.jinrizuji.app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.adapter.ConfAdapter;
import com.fenradex.jinrizuji.app.bean.ProductInfoBean;
import com.fenradex.jinrizuji.app.bean.ProductInfoBean.SkusBean;
import com.fenradex.jinrizuji.app.util.JsonUtils;
import com.fenradex.jinrizuji.app.util.TextViewUtils;
import com.fenradex.jinrizuji.framework.util.L;
import com.fenradex.jinrizuji.framework.util.LoadImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The product, listener and logo are passed through the constructor. The product and logo are
 * kept in the arguments too, so that a dialog the system re-creates gets them back and reports to
 * its activity.
 */
@SuppressLint ("ValidFragment")
public class ConfSelectDialog extends DialogFragment implements View.OnClickListener, ConfAdapter.ChangeConf {

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// lists is null only when setProductConf has not yet run, which means the no-argument
		// constructor was used. In that case the cast below throws ClassCastException if the
		// hosting activity does not implement onConfSelectListener.
		if (lists == null) {
			ProductInfoBean bean = JsonUtils.fromBean(getArguments().getString("bean"), ProductInfoBean.class);
			setProductConf(bean);
			this.safePrice = bean.getSafePrice();
			this.logo = getArguments().getString("logo");
			this.listener = (onConfSelectListener) getActivity();
		}
		View view = View.inflate(getContext(), R.layout.dialog_conf, null);
		initView(view);
		return initDialog(view);
	}

	/**
	 * 当前选择的conf
	 * [0]颜色
	 * [1]租期
	 * [2]版本号
	 * [3]内置大小
	 * [4]网络
	 */
	private int[] conf = {0, 0, 0, 0, 0};
	// Shown only in the insurance label that initView builds.
	private double safePrice;
	// The product's skus, in their given order; setConfMoney scans them from the start.
	private List<ProductInfoBean.SkusBean> skus;
	/** 
	 * 返回选择的conf
	 */
    public interface onConfSelectListener {
       	void onSelectConf(SkusBean sku);
    }

    private onConfSelectListener listener;
    // Five option lists in the same order as conf: color, rent period, version, capacity and
    // network. Each list holds the distinct non-empty values found across the skus.
    private List<List<String>> lists;
    private ConfAdapter adapter;
    private TextView tv_month;
    private TextView tv_sum;
    // The sku matched by the latest setConfMoney call, or null when nothing matches; this is what
    // confirm reports.
    private SkusBean skusBean;
    private String logo;

    public ConfSelectDialog() {
    }

    public ConfSelectDialog(ProductInfoBean bean, onConfSelectListener listener, String logo) {
        this.listener = listener;
        setProductConf(bean);
		this.safePrice = bean.getSafePrice();
		this.logo = logo;
		Bundle args = new Bundle();
		// The product is stored as JSON so that onCreateDialog can parse it back with
		// JsonUtils.fromBean.
		args.putString("bean", JsonUtils.getGson().toJson(bean));
		args.putString("logo", logo);
		setArguments(args);
    }

    // Empty-string values are skipped, so a dimension that no sku fills gives an empty list. The
    // sets drop duplicates: skus with colors red, red and blue give two color options. Options
    // come out in HashSet iteration order, which need not follow sku order.
    public void setProductConf(ProductInfoBean bean) {
        skus = bean.getSkus();
        Set<String> capicity = new HashSet<String>();//内存
        Set<String> color = new HashSet<String>();//颜色
        Set<String> network = new HashSet<String>();//网络
        Set<String> price = new HashSet<String>();
        Set<String> versionType = new HashSet<String>();
		Set<String> rentPeriod = new HashSet<>();
        for (int i = 0; i < skus.size(); i++){
            SkusBean skusBean = skus.get(i);
            if (!skusBean.getCapicity().equals("")) {
                capicity.add(skus.get(i).getCapicity());
            }
            if (!skusBean.getNetwork().equals("")) {
                network.add(skus.get(i).getNetwork());
            }
            if (!skusBean.getVersionType().equals("")) {
                versionType.add(skus.get(i).getVersionType());
            }
            if (!skusBean.getColor().equals("")) {
                color.add(skus.get(i).getColor());
            }
            if (!skusBean.getPrice().equals("")) {
                price.add(skus.get(i).getPrice());
			}
			if (!skusBean.getRentPeriod().equals("")) {
				rentPeriod.add(skus.get(i).getRentPeriod());
			}
        }
		L.i("颜色 ："+color.toString());
		L.i("租期 ："+rentPeriod.toString());
		// The order of these adds fixes what each conf index means, and setConfMoney relies on
		// that order when it reads lists.get(0) through lists.get(4).
		lists = new ArrayList<List<String>>();
        lists.add(new ArrayList<String>(color));
		lists.add(new ArrayList<String>(rentPeriod));
		lists.add(new ArrayList<String>(versionType));
		lists.add(new ArrayList<String>(capicity));
		lists.add(new ArrayList<String>(network));
    }

    // Finds the sku that matches all five selected values and shows its monthly and total rent.
    // An empty list stands for the empty value that all skus have there. The rent period must
    // parse as an integer.
    private void setConfMoney(){
        String color = lists.get(0).isEmpty() ? "" : lists.get(0).get(conf[0]);
		String rentPeriod = lists.get(1).isEmpty() ? "" : lists.get(1).get(conf[1]);
		String versionType = lists.get(2).isEmpty() ? "" : lists.get(2).get(conf[2]);
		String capicity = lists.get(3).isEmpty() ? "" : lists.get(3).get(conf[3]);
		String network = lists.get(4).isEmpty() ? "" : lists.get(4).get(conf[4]);
        // -1 means no sku matches. Then no sku is chosen and only the labels are shown.
        double money = -1;
        skusBean = null;
        DecimalFormat df;
		int period = Integer.parseInt(rentPeriod);
        for (int i = 0; i < skus.size(); i++) {
			SkusBean bean = skus.get(i);
        	// All five fields must be equal for a match, and the first matching sku wins because
        	// the loop stops there.
        	if (bean.getColor().equals(color)
					&& bean.getCapicity().equals(capicity)
					&& bean.getNetwork().equals(network)
					&& bean.getVersionType().equals(versionType)
					&& bean.getRentPeriod().equals(rentPeriod)) {
                // The sku's price must parse as a double, and it becomes the monthly rent.
                money = Double.parseDouble(bean.getPrice());
				skusBean = bean;
                break;
			}
        }
        if (money != -1) {
            // Example: a rent period of "12" and a price of "99.5" give ¥99.5/月 for the month,
            // since the double is printed directly. The total is 12 × 99.5 = 1194.0, which "#.00"
            // formats as ¥1194.00.
            df = new DecimalFormat("#.00");
            String month = "月租金\n¥" + money + "/月";
            String sum = "总租金\n¥" + df.format(period * money);
            // The colored span runs from index 3, the newline after the three-character title, to
            // the end, so it covers the price line. tv_sum uses the same span.
            TextViewUtils.setTextColor(month, tv_month, 3, month.length(), R.color.color_theme);
            TextViewUtils.setTextColor(sum, tv_sum, 3, sum.length(), R.color.color_theme);
        } else {
            tv_month.setText("月租金");
            tv_sum.setText("总租金");
        }
    }

	/**
	 * 初始化视图
	 */
	private void initView(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(this);
		view.findViewById(R.id.btn_accomplish).setOnClickListener(this);
        //租金
        tv_month = (TextView) view.findViewById(R.id.tv_month);
        tv_sum = (TextView) view.findViewById(R.id.tv_sum);
		TextView tv_insurance = (TextView) view.findViewById(R.id.tv_insurance);
        ImageView iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
        String insurance = "商业保险\n¥" + safePrice;
        // Index 4 is the newline after the four-character title, so only the price line takes the
        // theme color.
        TextViewUtils.setTextColor(insurance, tv_insurance, 4, insurance.length(), R.color.color_theme);
		RecyclerView rv_conf = (RecyclerView) view.findViewById(R.id.rv_conf);
		rv_conf.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new ConfAdapter(lists, getContext());
		adapter.setChangeMoney(this);
		rv_conf.setAdapter(adapter);
        LoadImageUtils.downImage(logo, iv_logo, R.mipmap.icon_default);
        // Runs after tv_month and tv_sum are looked up, because setConfMoney writes to them. With
        // conf all zero, it prices the first option of each list.
        setConfMoney();
	}

	/**
	 * 初始化Dialog
	 */
	private Dialog initDialog(View view) {
		Dialog dialog = new Dialog(getActivity(), R.style.style_conf_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.dimAmount = 0.5f;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Anchors the window to the bottom edge at full screen width.
		windowParams.gravity = Gravity.BOTTOM;
		windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(windowParams);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Falls through, so confirming also dismisses the dialog. skusBean is null if the selected
		// values match no sku.
		case R.id.btn_accomplish:
			listener.onSelectConf(skusBean);
		case R.id.iv_close:
			dismiss();
			break;
		}
	}

	@Override
	public void changeConf(int index, int position) {
		// index picks the list (0 for color through 4 for network) and position picks the option
		// within it. The rent is recomputed only when that choice actually changes.
		if (conf[index] != position) {
			conf[index] = position;
			setConfMoney();
		}
	}
}
