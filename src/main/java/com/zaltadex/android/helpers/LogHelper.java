/*
 * Builds log tags from the simple name of the given class.
 */
package com.zaltadex.android.helpers;

public class LogHelper {
	
	public static String getLogTag(Class aClass) {
		return aClass.getSimpleName();
	}
	
}
