package com.norlelix.alerterh;

/**
 * One storage of the customer at the firm, as listed by customersbyprovider.
 */
public class Storage {

	int id;
	String name = "";

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Storage [id=" + id + ", name=" + name + "]";
	}
}
