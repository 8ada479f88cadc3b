/*
 * Passes each environment query straight to android.os.Environment. The music and ringtone
 * directory names come from its constants, and both storage directories come from its own lookups,
 * so every result matches what the running platform reports.
 */
package com.zaltadex.cds.backwardscompatibility.target;

import android.os.Environment;

import com.zaltadex.cds.backwardscompatibility.EnvironmentWrapper;

import java.io.File;

/**
 * This implementation of EnvironmentWrapper.EnvironmentImplemention
 * wraps up access to the real android env no changes.
 */
public class EnvironmentTargetAPIImplemention implements EnvironmentWrapper.EnvironmentImplemention{

    @Override
    public String getDirectoryMusic() {
    	return Environment.DIRECTORY_MUSIC;
    }

    @Override
    public String getDirectoryRingtones() {
    	return Environment.DIRECTORY_RINGTONES;
    }

    @Override
    public File getExternalStoragePublicDirectory(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    @Override
    public File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
