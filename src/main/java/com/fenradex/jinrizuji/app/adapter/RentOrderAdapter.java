/*
 * Binds one RentOrderList per row of a rental-order list. onSetView fills the status, product,
 * spec, order-number and message texts and loads the product logo. It then picks which of nine
 * action buttons show, from the status name and, for orders being rented, the status code. For
 * unpaid orders it hands the countdown to the registered listener rather than showing rightMsg.
 * Each button click reports the row's order id to one of two callback objects installed through
 * setters: button9 goes to ContinueRentMobilPhone, and the other buttons and the countdown go to
 * RentOrderOnClickListener.
 */
package com.fenradex.jinrizuji.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.bean.RentOrderList;
import com.fenradex.jinrizuji.framework.adapter.MainAdapter;
import com.fenradex.jinrizuji.framework.util.LoadImageUtils;
import com.nostra13.universalimageloader.utils.L;

import java.util.List;

public class RentOrderAdapter extends MainAdapter {
	private Context mContext;
	/**
	 * Items that onSetView indexes into; setData can replace this list after construction, and
	 * each binding reads whatever list was set last.
	 */
	private List<?> data;
	/**
	 * Receives the countdown and the clicks of buttons 1 to 8; it stays null until
	 * setRentOrderOnclickListener is called.
	 */
	private RentOrderOnClickListener rentOrderOnClickListener;

	/**
	 * Replaces the list that onSetView reads, so any position bound afterwards must be within the
	 * new list's size.
	 */
	public void setData(List<?> data) {
		this.data = data;
	}

	public RentOrderAdapter(Context context, List<?> data, int mainLayoutId) {
		super(context, data, mainLayoutId);
		this.mContext = context;
		this.data = data;
	}

	@Override
	public void onSetView(ObjectViewHolder holder, int position) {

		// Every item must be a RentOrderList, or the cast throws ClassCastException. The reference
		// is final so the click handlers below capture this row's order.
		final RentOrderList rentOrderList = (RentOrderList) data.get(position);

		holder.getTextView(R.id.textView1)
				.setText(rentOrderList.getStatusName());
		holder.getTextView(R.id.textView3).setText(
				rentOrderList.getProductName());
		// Joins four spec fields with single spaces: versionType X, network 4G, color Black and
		// capicity 64G give "X 4G Black 64G". A null field is printed as the text null.
		holder.getTextView(R.id.textView4).setText(
				rentOrderList.getVersionType() + " "
						+ rentOrderList.getNetwork() + " "
						+ rentOrderList.getColor() + " "
						+ rentOrderList.getCapicity());
		// Prefixes the order-number label to the raw order number with no separator in between.
		holder.getTextView(R.id.textView5).setText(
				"订单编号" + rentOrderList.getOrderNo());
		holder.getTextView(R.id.textView6).setText(rentOrderList.getMsg());

		LoadImageUtils.downImage(rentOrderList.getProductLogo(),
				holder.getImageView(R.id.imageView), R.mipmap.icon_default);
		// Branches compare the status name text, and each branch sets all nine buttons. A name
		// that matches no branch leaves every button's visibility as it was. Cancelled and
		// completed orders show only button9, which continues renting.
		if ("已取消".equals(rentOrderList.getStatusName())
				|| "已完成".equals(rentOrderList.getStatusName())) {
			holder.getView(R.id.button9).setVisibility(View.VISIBLE);
			holder.getView(R.id.button1).setVisibility(View.GONE);
			holder.getView(R.id.button2).setVisibility(View.GONE);
			holder.getView(R.id.button3).setVisibility(View.GONE);
			holder.getView(R.id.button4).setVisibility(View.GONE);
			holder.getView(R.id.button5).setVisibility(View.GONE);
			holder.getView(R.id.button6).setVisibility(View.GONE);
			holder.getView(R.id.button7).setVisibility(View.GONE);
			holder.getView(R.id.button8).setVisibility(View.GONE);

		} else if ("待付款".equals(rentOrderList.getStatusName())) {
			holder.getView(R.id.button1).setVisibility(View.VISIBLE);
			holder.getView(R.id.button2).setVisibility(View.VISIBLE);
			holder.getView(R.id.button3).setVisibility(View.GONE);
			holder.getView(R.id.button4).setVisibility(View.GONE);
			holder.getView(R.id.button5).setVisibility(View.GONE);
			holder.getView(R.id.button6).setVisibility(View.GONE);
			holder.getView(R.id.button7).setVisibility(View.GONE);
			holder.getView(R.id.button8).setVisibility(View.GONE);
			holder.getView(R.id.button9).setVisibility(View.GONE);
		} else if ("已逾期".equals(rentOrderList.getStatusName())) {
			holder.getView(R.id.button1).setVisibility(View.GONE);
			holder.getView(R.id.button2).setVisibility(View.GONE);
			holder.getView(R.id.button3).setVisibility(View.GONE);
			holder.getView(R.id.button4).setVisibility(View.GONE);
			holder.getView(R.id.button5).setVisibility(View.VISIBLE);
			holder.getView(R.id.button6).setVisibility(View.GONE);
			holder.getView(R.id.button7).setVisibility(View.VISIBLE);
			holder.getView(R.id.button8).setVisibility(View.GONE);
			holder.getView(R.id.button9).setVisibility(View.GONE);
		} else if ("待收货".equals(rentOrderList.getStatusName())
				|| "已发货".equals(rentOrderList.getStatusName())
				|| "待发货".equals(rentOrderList.getStatusName())) {
			holder.getView(R.id.button1).setVisibility(View.GONE);
			holder.getView(R.id.button2).setVisibility(View.GONE);
			holder.getView(R.id.button3).setVisibility(View.VISIBLE);
			holder.getView(R.id.button4).setVisibility(View.VISIBLE);
			holder.getView(R.id.button5).setVisibility(View.GONE);
			holder.getView(R.id.button6).setVisibility(View.GONE);
			holder.getView(R.id.button7).setVisibility(View.GONE);
			holder.getView(R.id.button8).setVisibility(View.GONE);
			holder.getView(R.id.button9).setVisibility(View.GONE);
		} else if ("租赁中".equals(rentOrderList.getStatusName())) {
			if ("7".equals(rentOrderList.getStatus())) {
				holder.getView(R.id.button1).setVisibility(View.GONE);
				holder.getView(R.id.button2).setVisibility(View.GONE);
				holder.getView(R.id.button3).setVisibility(View.GONE);
				holder.getView(R.id.button4).setVisibility(View.GONE);
				holder.getView(R.id.button5).setVisibility(View.VISIBLE);
				holder.getView(R.id.button6).setVisibility(View.VISIBLE);
				holder.getView(R.id.button7).setVisibility(View.GONE);
				holder.getView(R.id.button8).setVisibility(View.VISIBLE);
				holder.getView(R.id.button9).setVisibility(View.GONE);
			} else {
				holder.getView(R.id.button1).setVisibility(View.GONE);
				holder.getView(R.id.button2).setVisibility(View.GONE);
				holder.getView(R.id.button3).setVisibility(View.GONE);
				holder.getView(R.id.button4).setVisibility(View.GONE);
				holder.getView(R.id.button5).setVisibility(View.VISIBLE);
				holder.getView(R.id.button6).setVisibility(View.GONE);
				holder.getView(R.id.button7).setVisibility(View.VISIBLE);
				holder.getView(R.id.button8).setVisibility(View.GONE);
				holder.getView(R.id.button9).setVisibility(View.GONE);
			}

		}

		// for unpaid orders rightMsg holds the remaining seconds of the countdown
		if ("待付款".equals(rentOrderList.getStatusName())) {
			// The countdown starts only when a listener is set and rightMsg is non-empty and
			// positive. Seconds are converted to milliseconds: "90" passes 90000 together with
			// textView2. Otherwise, for unpaid orders, textView2 is not touched by this method.
			if (rentOrderOnClickListener != null
					&& !rentOrderList.getRightMsg().equals("")
					&& Long.parseLong(rentOrderList.getRightMsg()) > 0) {
				rentOrderOnClickListener.onCountTime(
						holder.getTextView(R.id.textView2),
						Long.parseLong(rentOrderList.getRightMsg()) * 1000);
			}
		} else {
			// For every status other than awaiting payment, rightMsg is shown as plain text.
			holder.getTextView(R.id.textView2).setText(
					rentOrderList.getRightMsg());
		}

		// Logs rightMsg at debug level through the image loader library's logger on every bind.
		L.d("rightMsg:" + rentOrderList.getRightMsg());

		// 取消手机
		((Button) holder.getView(R.id.button1))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The listener field is read when the click happens, not when it is bound,
						// so a listener set later still receives clicks from rows already shown.
						if (rentOrderOnClickListener != null) {
							rentOrderOnClickListener
									.onCanclePhone(rentOrderList.getOrderId());
						}
					}
				});

		// 前往支付
		((Button) holder.getView(R.id.button2))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (rentOrderOnClickListener != null) {
							rentOrderOnClickListener
									.onGoToPayment(rentOrderList.getOrderId());
						}
					}
				});

		// 查看物流
		((Button) holder.getView(R.id.button3))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (rentOrderOnClickListener != null) {
							rentOrderOnClickListener
									.onLookLogistics(rentOrderList.getOrderId());
						}
					}
				});

		// 确认收货
		((Button) holder.getView(R.id.button4))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (rentOrderOnClickListener != null) {
							rentOrderOnClickListener.onConfirmReceipt(rentOrderList
									.getOrderId());
						}
					}
				});

		// 修复手机
		((Button) holder.getView(R.id.button5))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (rentOrderOnClickListener != null) {
							rentOrderOnClickListener.onRepair(rentOrderList
									.getOrderId());
						}
					}
				});

		// 购买手机
		((Button) holder.getView(R.id.button6))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						rentOrderOnClickListener.onBuyMobilePhone(rentOrderList
								.getOrderId());
					}
				});

		// 已交款结算
		((Button) holder.getView(R.id.button7))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (rentOrderOnClickListener != null) {
							rentOrderOnClickListener
									.onPayBill(rentOrderList.getOrderId());
						}
					}
				});

		// 归还手机
		((Button) holder.getView(R.id.button8))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						rentOrderOnClickListener
								.onReturnMobilePhone(rentOrderList.getOrderId());
					}
				});

		// 继续租赁
		((Button) holder.getView(R.id.button9))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// button9 alone reports to ContinueRentMobilPhone rather than to
						// RentOrderOnClickListener.
						if (continueRentMobilPhone != null) {
							continueRentMobilPhone
									.onContinueRentMobilePhone(rentOrderList
											.getOrderId());
						}
					}
				});
	}

	/**
	 * Separate single-method callback for the continue-renting button, set through its own setter
	 * independently of the main listener.
	 */
	public interface ContinueRentMobilPhone{
		void onContinueRentMobilePhone(String orderId);
	}
	/**
	 * Null until setContinueRentMobilPhone runs; while it is null, clicks on button9 do nothing.
	 */
	private ContinueRentMobilPhone continueRentMobilPhone;
	public void setContinueRentMobilPhone(ContinueRentMobilPhone continueRentMobilPhone){
		this.continueRentMobilPhone = continueRentMobilPhone;
	}

	/**
	 * 租机订单列表点击事件
	 */
	public interface RentOrderOnClickListener {

		/**
		 * 计时器
		 *
		 * @param textView
		 * @param future
		 */
		public void onCountTime(TextView textView, long future);

		/**
		 * 取消手机
		 */
		public void onCanclePhone(String orderId);

		/**
		 * 前往支付
		 */
		public void onGoToPayment(String orderId);

		/**
		 * 查看物流
		 */
		public void onLookLogistics(String orderId);

		/**
		 * 确认收货
		 */
		public void onConfirmReceipt(String orderId);

		/**
		 * 修复手机
		 */
		public void onRepair(String orderId);

		/**
		 * 购买手机
		 */
		public void onBuyMobilePhone(String orderId);

		/**
		 * 已交款结算
		 */
		public void onPayBill(String orderId);

		/**
		 * 归还手机
		 */
		public void onReturnMobilePhone(String orderId);
	}

	/**
	 * Click handlers pick up the new listener at click time, but the countdown is only started
	 * when a row is bound, so rows already showing get no countdown from this call.
	 */
	public void setRentOrderOnclickListener(
			RentOrderOnClickListener rentOrderOnclickListener) {
		rentOrderOnClickListener = rentOrderOnclickListener;
	}

}
