package com.zaltadex.cds.backwardscompatibility.v7;

import android.os.Environment;

import com.zaltadex.cds.backwardscompatibility.EnvironmentWrapper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * This implementation of EnvironmentWrapper.EnvironmentImplemention
 * wraps up access to the real android ENV while accounting for
 * some of the changes applied to android custom path's after API 7.
 */
public class EnvironmentAPI7Implemention implements EnvironmentWrapper.EnvironmentImplemention {

    private final Set<String> mDirectoryTypeSet = new HashSet<String>();

    public EnvironmentAPI7Implemention() {
        mDirectoryTypeSet.add(getDirectoryMusic());
    }

    @Override
    public String getDirectoryMusic() {
        // Fixed literals are returned instead of platform constants, so folder names do not depend
        // on the device's Android version.
        return "Music";
    }

    @Override
    public String getDirectoryRingtones() {
        return "Ringtones";
    }

    @Override
    public File getExternalStoragePublicDirectory(String type) {
        // The folder is built as a direct child of the storage root, e.g. type "Music" gives
        // root/Music; nothing is created on disk.
        return new File(Environment.getExternalStorageDirectory(), type);
    }

    @Override
    public File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
