/*
 * Holds a reply code and a list of ImageInfoEntity entries.
 */
package com.evtetra.finance.bean;

import java.util.List;

public class ImageInfoBean {

	private int code;
	private List<ImageInfoEntity> imageInfo;

	public int getCode() {
		return code;
	}

	public List<ImageInfoEntity> getImageInfo() {
		return imageInfo;
	}
}
