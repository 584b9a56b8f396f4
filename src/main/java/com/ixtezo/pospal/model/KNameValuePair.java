package com.ixtezo.pospal.model;

/**
 * A name and a value, written as one JSON member.
 */
public class KNameValuePair {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
