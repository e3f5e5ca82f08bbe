/*
 * Holds one rental order as string fields plus a nested AddressesBean, with a getter and setter
 * for each, and implements Parcelable so the order can travel in an Intent or Bundle.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order. CREATOR is the entry point Android uses to call that constructor. The two lists
 * must stay in step: adding, removing or reordering a field in one but not the other shifts every
 * later value into the wrong field.
 */
package com.fenradex.jinrizuji.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderBean implements Parcelable {

	private AddressesBean addresses;
	public String getAgreement_safe() {
		return agreement_safe;
	}

	public void setAgreement_safe(String agreement_safe) {
		this.agreement_safe = agreement_safe;
	}

	public String getAgreement_service() {
		return agreement_service;
	}

	public void setAgreement_service(String agreement_service) {
		this.agreement_service = agreement_service;
	}

	private String capicity;
	private String color;
	private String firstPay;
	private String logo;
	private String name;
	private String price;
	private String productId;
	private String rentPeriod;
	private String safePrice;
	private String sku;
	private String whichStep;
	private String orderId;

	private String message;

	private String agreement_safe;
	private String agreement_service;
	private String agreement_loan;

	private String android_audit;

	public String getAgreement_loan() {
		return agreement_loan;
	}

	public void setAgreement_loan(String agreement_loan) {
		this.agreement_loan = agreement_loan;
	}

	public String getAndroid_audit() {
		return android_audit;
	}

	public void setAndroid_audit(String android_audit) {
		this.android_audit = android_audit;
	}

	public AddressesBean getAddresses() {
		return addresses;
	}

	public void setAddresses(AddressesBean value) {
		this.addresses = value;
	}

	public String getCapicity() {
		return capicity;
	}

	public void setCapicity(String value) {
		this.capicity = value;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String value) {
		this.color = value;
	}

	public String getFirstPay() {
		return firstPay;
	}

	public void setFirstPay(String value) {
		this.firstPay = value;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String value) {
		this.logo = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String value) {
		this.price = value;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String value) {
		this.productId = value;
	}

	public String getRentPeriod() {
		return rentPeriod;
	}

	public void setRentPeriod(String value) {
		this.rentPeriod = value;
	}

	public String getSafePrice() {
		return safePrice;
	}

	public void setSafePrice(String value) {
		this.safePrice = value;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String value) {
		this.sku = value;
	}

	public String getWhichStep() {
		return whichStep;
	}

	public void setWhichStep(String value) {
		this.whichStep = value;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns 0, which declares no special contents such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// addresses goes first, as a nested Parcelable; a null value is written as a null marker
		// and read back as null.
		dest.writeParcelable(this.addresses, flags);
		dest.writeString(this.capicity);
		dest.writeString(this.color);
		dest.writeString(this.firstPay);
		dest.writeString(this.logo);
		dest.writeString(this.name);
		dest.writeString(this.price);
		dest.writeString(this.productId);
		dest.writeString(this.rentPeriod);
		dest.writeString(this.safePrice);
		dest.writeString(this.sku);
		dest.writeString(this.whichStep);
		dest.writeString(this.orderId);
		dest.writeString(this.message);

		// The three agreement fields and android_audit come last, after message, and the
		// constructor reads them at the same positions.
		dest.writeString(this.agreement_safe);
		dest.writeString(this.agreement_service);
		dest.writeString(this.agreement_loan);
		dest.writeString(this.android_audit);
	}

	/**
	 * Used to build an order field by field through the setters; the Parcel constructor is
	 * reserved for CREATOR.
	 */
	public OrderBean() {
	}

	protected OrderBean(Parcel in) {
		// Passes AddressesBean's class loader so the nested Parcelable's class can be resolved
		// while unmarshalling.
		this.addresses = in.readParcelable(AddressesBean.class.getClassLoader());
		this.capicity = in.readString();
		this.color = in.readString();
		this.firstPay = in.readString();
		this.logo = in.readString();
		this.name = in.readString();
		this.price = in.readString();
		this.productId = in.readString();
		this.rentPeriod = in.readString();
		this.safePrice = in.readString();
		this.sku = in.readString();
		this.whichStep = in.readString();
		this.orderId = in.readString();
		this.message = in.readString();

		this.agreement_safe = in.readString();
		this.agreement_service = in.readString();
		this.agreement_loan = in.readString();
		this.android_audit = in.readString();
	}

	/**
	 * Android looks up this public static field by name when it rebuilds OrderBean objects;
	 * newArray supplies typed arrays of the requested size.
	 */
	public static final Parcelable.Creator<OrderBean> CREATOR = new Parcelable.Creator<OrderBean>() {
		@Override
		public OrderBean createFromParcel(Parcel source) {
			return new OrderBean(source);
		}

		@Override
		public OrderBean[] newArray(int size) {
			return new OrderBean[size];
		}
	};
}
