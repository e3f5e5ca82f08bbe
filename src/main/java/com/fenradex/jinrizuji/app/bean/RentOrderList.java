/*
 * Describes one rental order for display as an immutable value made with the nested Builder. The
 * private constructor copies every builder field, and afterwards only getters are exposed. Builder
 * fields that are never set stay null, or 0 for second.
 */
package com.fenradex.jinrizuji.app.bean;

public class RentOrderList {
	private String versionType;// 版本 如 公开版
	private String msg;// 订单状态

	private String orderNo;// 订单号
	private String color;// 颜色
	private String capicity;// 规格(容量信息)
	private String statusName;// 订单状态名称
	private String productLogo;// 商品Logo
	private String productName;// 商品名称
	private String network;// 网络(制式信息)
	private String status;// 订单状态
	private String orderId;
	private long second;// 支付剩余时间
	private String rightMsg;// 订单显示租赁周期,租赁金额等上方标志

	/**
	 * Values are copied at build time, so changing the builder later does not alter objects it has
	 * already built.
	 */
	private RentOrderList(Builder builder) {
		versionType = builder.versionType;
		msg = builder.msg;
		orderNo = builder.orderNo;
		color = builder.color;
		capicity = builder.capicity;
		statusName = builder.statusName;
		productLogo = builder.productLogo;
		productName = builder.productName;
		network = builder.network;
		status = builder.status;
		orderId = builder.orderId;
		second = builder.second;
		rightMsg = builder.rightMsg;
	}

	public String getVersionType() {
		return versionType;
	}

	public String getMsg() {
		return msg;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getColor() {
		return color;
	}

	public String getCapicity() {
		return capicity;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getProductLogo() {
		return productLogo;
	}

	public String getProductName() {
		return productName;
	}

	public String getNetwork() {
		return network;
	}

	public String getStatus() {
		return status;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getSecond() {
		return second;
	}

	public String getRightMsg() {
		return rightMsg;
	}

	/**
	 * Each setter stores one value and returns the same builder so calls can be chained; they may
	 * come in any order, and a field set twice keeps the last value.
	 */
	public static class Builder {
		private String versionType;
		private String msg;
		private String orderNo;
		private String color;
		private String capicity;
		private String statusName;
		private String productLogo;
		private String productName;
		private String network;
		private String status;
		private String orderId;
		private long second;
		private String rightMsg;

		public Builder versionType(String versionType) {
			this.versionType = versionType;
			return this;
		}

		public Builder msg(String msg) {
			this.msg = msg;
			return this;
		}

		public Builder orderNo(String orderNo) {
			this.orderNo = orderNo;
			return this;
		}

		public Builder color(String color) {
			this.color = color;
			return this;
		}

		public Builder capicity(String capicity) {
			this.capicity = capicity;
			return this;
		}

		public Builder statusName(String statusName) {
			this.statusName = statusName;
			return this;
		}

		public Builder productLogo(String productLogo) {
			this.productLogo = productLogo;
			return this;
		}

		public Builder productName(String productName) {
			this.productName = productName;
			return this;
		}

		public Builder network(String network) {
			this.network = network;
			return this;
		}

		public Builder orderId(String orderId) {
			this.orderId = orderId;
			return this;
		}

		public Builder status(String status) {
			this.status = status;
			return this;
		}

		/**
		 * If this is never called, second stays 0 in the built object.
		 */
		public Builder second(long second) {
			this.second = second;
			return this;
		}

		public Builder rightMsg(String rightMsg) {
			this.rightMsg = rightMsg;
			return this;
		}

		/**
		 * Can be called more than once; each call returns a new RentOrderList holding the
		 * builder's current values.
		 */
		public RentOrderList build() {
			return new RentOrderList(this);
		}
	}
}
