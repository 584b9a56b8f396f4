package com.ixtezo.pospal.model;

/**
 * A notice (coupon broadcast) from the portal.
 */
public class Notice {
	private String id;
	private String title;
	private String href;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
