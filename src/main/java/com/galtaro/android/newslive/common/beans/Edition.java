/*
 * Bean for one edition: its name, its code and its newspapers keyed by name.
 */
package com.galtaro.android.newslive.common.beans;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Edition {
	private String name = null;
	private String code = null;
	private Map<String, Newspaper> newspapers = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Map<String, Newspaper> getNewspapers() {
		return newspapers;
	}
	
	public List<Newspaper> getNewspapersAsList() {
		// Builds a new list in the map's iteration order; setNewspapers must have been called
		// first.
		return new LinkedList<Newspaper>(newspapers.values());
	}

	public void setNewspapers(Map<String, Newspaper> newspapers) {
		this.newspapers = newspapers;
	}

	/**
	 * Shallow copy: the new Edition shares the same newspapers map, so changes to that map show in
	 * both objects.
	 */
	public Edition copy() {
		Edition e = new Edition();
		e.name = this.name;
		e.code = this.code;
		e.newspapers = this.newspapers;
		return e;
	}
}
