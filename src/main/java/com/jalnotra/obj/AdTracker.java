/*
 * Mutable width and height pair, both 0 until set; the tests compare them with screen pixels.
 */
package com.jalnotra.obj;

/**
 * 记录广告展示的尺寸
 */
public class AdTracker {
	private int adWidth;
	private int adHeight;

	public int getAdWidth() {
		return adWidth;
	}

	public void setAdWidth(int adWidth) {
		this.adWidth = adWidth;
	}

	public int getAdHeight() {
		return adHeight;
	}

	public void setAdHeight(int adHeight) {
		this.adHeight = adHeight;
	}
}
