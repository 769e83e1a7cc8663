package com.norlelix.needs;

/**
 * One need the firm offers its customers; description holds HTML.
 */
public class Needs {

	int customerNeedId;
	String title = "";
	String description = "";

	public int getCustomerNeedId() {
		return customerNeedId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
