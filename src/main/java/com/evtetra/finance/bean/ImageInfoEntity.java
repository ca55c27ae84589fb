/*
 * Describes one image by an absolute URL, a relative URL and an int index. Each value is stored
 * and returned as given, with no URL checks and no joining of the two forms.
 */
package com.evtetra.finance.bean;

public class ImageInfoEntity {

	private String absoluteUrl;
	private int index;
	private String relativeUrl;

	public void setAbsoluteUrl(String absoluteUrl) {
		this.absoluteUrl = absoluteUrl;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setRelativeUrl(String relativeUrl) {
		this.relativeUrl = relativeUrl;
	}

	public String getAbsoluteUrl() {
		return absoluteUrl;
	}

	public int getIndex() {
		return index;
	}

	public String getRelativeUrl() {
		return relativeUrl;
	}
}
