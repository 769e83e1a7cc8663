/*
 * Holds a presentation's phone, mail, website and description as strings, each starting empty,
 * with getters, setters and a bracketed toString listing all four.
 */
package com.activity.base;

public class Presentation {
	String Phone ="";
	String Mail= "";
	String WebSite= "";
	String Description= "";
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public String getMail() {
		return Mail;
	}
	public void setMail(String mail) {
		Mail = mail;
	}
	public String getWebSite() {
		return WebSite;
	}
	public void setWebSite(String webSite) {
		WebSite = webSite;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	@Override
	public String toString() {
		return "Presentation [Phone=" + Phone + ", Mail=" + Mail + ", WebSite="
				+ WebSite + ", Description=" + Description + "]";
	}

}
