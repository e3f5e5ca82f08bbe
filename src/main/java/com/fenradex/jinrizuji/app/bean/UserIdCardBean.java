/*
 * Holds a user's identity-card data as strings, namely three file URLs plus the idCard,
 * liveVerify, liveVerifyNum and userName values, each with a plain getter and setter.
 */
package com.fenradex.jinrizuji.app.bean;

public class UserIdCardBean {

	/**
	 * fileUrl0, fileUrl1 and fileUrl2 are separate fields, not an array, and each one stays null
	 * until it is set.
	 */
	private String fileUrl0;

	private String fileUrl1;

	private String fileUrl2;

	private String idCard;

	private String liveVerify;

	private String liveVerifyNum;

	private String userName;

	public String getFileUrl0() {
		return fileUrl0;
	}

	public void setFileUrl0(String fileUrl0) {
		this.fileUrl0 = fileUrl0;
	}

	public String getFileUrl1() {
		return fileUrl1;
	}

	public void setFileUrl1(String fileUrl1) {
		this.fileUrl1 = fileUrl1;
	}

	public String getFileUrl2() {
		return fileUrl2;
	}

	public void setFileUrl2(String fileUrl2) {
		this.fileUrl2 = fileUrl2;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getLiveVerify() {
		return liveVerify;
	}

	public void setLiveVerify(String liveVerify) {
		this.liveVerify = liveVerify;
	}

	public String getLiveVerifyNum() {
		return liveVerifyNum;
	}

	public void setLiveVerifyNum(String liveVerifyNum) {
		this.liveVerifyNum = liveVerifyNum;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
