package com.activity.base;

/**
 * One entry of the customer's sign-on list.
 */
public class NetexcomInfo {

	String login = "";

	public String getLogin() {
		return login;
	}
}
