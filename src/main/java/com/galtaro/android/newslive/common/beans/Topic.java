/*
 * A named feed URL; a Newspaper holds a list of these. copy() returns a new Topic with the same
 * name and URL.
 */
package com.galtaro.android.newslive.common.beans;

public class Topic {
	private String name = null;
	private String url = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Topic copy() {
		Topic t = new Topic();
		t.name = this.name;
		t.url = this.url;
		return t;
	}
}
