package com.ixtezo.pospal.model;

/**
 * A notice (coupon broadcast) from the portal.
 */
public class Notice {
	private String id;
	private String title;
	private String href;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
