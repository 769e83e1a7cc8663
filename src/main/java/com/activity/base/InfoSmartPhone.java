/*
 * Read-only holder for a firm's contact details. No method here sets a field, so the values come
 * from code in the same package or from reflective mapping.
 */
package com.activity.base;

/**
 * The firm's contact data shown by the presentation and recommendation screens. An id above 0
 * means the firm was found.
 */
public class InfoSmartPhone {

	int id;
	/**
	 * Each string starts empty, so a field the source never fills reads as "" rather than null.
	 */
	String cabinetName = "";
	String address = "";
	String phoneNumber = "";
	String webSite = "";
	String mailContact = "";
	String linkAndroid = "";
	String linkApple = "";

	public int getId() {
		return id;
	}

	public String getCabinetName() {
		return cabinetName;
	}

	public String getAddress() {
		return address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getWebSite() {
		return webSite;
	}

	public String getMailContact() {
		return mailContact;
	}

	public String getLinkAndroid() {
		return linkAndroid;
	}

	public String getLinkApple() {
		return linkApple;
	}

	@Override
	public String toString() {
		// Lists every field in one line, for logging.
		return "InfoSmartPhone [id=" + id + ", cabinetName=" + cabinetName + ", address=" + address
				+ ", phoneNumber=" + phoneNumber + ", webSite=" + webSite + ", mailContact="
				+ mailContact + ", linkAndroid=" + linkAndroid + ", linkApple=" + linkApple + "]";
	}
}
