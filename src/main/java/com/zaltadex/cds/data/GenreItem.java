/*
 * Holds a genre's id and name.
 */
package com.zaltadex.cds.data;

public class GenreItem {
	public String mId;
	public String mName;
	
	/**
	 * Without an id, the id is set to "-1".
	 */
	public GenreItem (String name) {
		this("-1", name);
	}
	
	public GenreItem (String id, String name) {
		mId = id;
		mName = name;
	}
}
