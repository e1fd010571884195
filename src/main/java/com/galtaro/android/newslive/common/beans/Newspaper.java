package com.galtaro.android.newslive.common.beans;

import java.util.List;

public class Newspaper {
	/**
	 * The feed format, which picks the parser.
	 */
	public enum Type {
		atom, rss
	}

	/**
	 * What the feed text holds (contentType) and how a news item is shown (displayType).
	 */
	public enum ContentType {
		html, text
	}

	private String name = null;
	private Type type = null;
	private ContentType contentType = null;
	private ContentType displayType = null;
	private String dateFormat = null;
	private List<Topic> topics = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public ContentType getDisplayType() {
		return displayType;
	}

	public void setDisplayType(ContentType displayType) {
		this.displayType = displayType;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public List<Topic> getTopics() {
		return topics;
	}

	public void setTopics(List<Topic> topics) {
		this.topics = topics;
	}

	/**
	 * Shallow copy: the topics list is shared with the original.
	 */
	public Newspaper copy() {
		Newspaper n = new Newspaper();
		n.name = this.name;
		n.type = this.type;
		n.contentType = this.contentType;
		n.displayType = this.displayType;
		n.dateFormat = this.dateFormat;
		n.topics = this.topics;
		return n;
	}
}
