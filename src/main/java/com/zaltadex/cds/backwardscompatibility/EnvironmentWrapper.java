/*
 * Gives version-independent access to Android external storage locations. The static initializer
 * chooses the target implementation on SDK level 8 or higher and the API 7 implementation
 * otherwise. It copies that implementation's directory names into the public constants and
 * forwards both lookup methods to it.
 */
package com.zaltadex.cds.backwardscompatibility;

import android.os.Build;

import com.zaltadex.cds.backwardscompatibility.target.EnvironmentTargetAPIImplemention;
import com.zaltadex.cds.backwardscompatibility.v7.EnvironmentAPI7Implemention;

import java.io.File;

public abstract class EnvironmentWrapper {

	public static final String DIRECTORY_MUSIC;
	public static final String DIRECTORY_RINGTONES;

	
	/**
	 * Set once during class initialization and shared by every static call.
	 */
	private static EnvironmentImplemention s_environmentImplemention;
	
	static {
		if (Build.VERSION.SDK_INT >= 8) {
			s_environmentImplemention = new EnvironmentTargetAPIImplemention();
            
		} else {
			s_environmentImplemention = new EnvironmentAPI7Implemention();
		}
		
		DIRECTORY_MUSIC = s_environmentImplemention.getDirectoryMusic();
		DIRECTORY_RINGTONES = s_environmentImplemention.getDirectoryRingtones();
		
	}
	
	public static File getExternalStoragePublicDirectory(String type) {
		return s_environmentImplemention.getExternalStoragePublicDirectory(type);
	}

	public static File getExternalStorageDirectory() {
		return s_environmentImplemention.getExternalStorageDirectory();
	}
	
	public interface EnvironmentImplemention {

		public String getDirectoryMusic();
		
		public String getDirectoryRingtones();
		
		public File getExternalStoragePublicDirectory(String type);

		public File getExternalStorageDirectory();


	}
	
}
