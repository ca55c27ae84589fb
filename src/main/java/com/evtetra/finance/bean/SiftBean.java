/*
 * Pairs an int id with a title. Both are set once in the constructor, and the class has no
 * setters.
 */
package com.evtetra.finance.bean;

public class SiftBean {

	private int id;
	private String title;

	public SiftBean(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
