/*
 * Activity started with a content URI whose last path segment is a row ID in the provider's app
 * table. It reads that row's APK path and package name; if the package is already installed it
 * launches it, otherwise it records the archive's package name on the row and hands the APK to the
 * system installer. When the installer returns, the APK file is deleted if its package now appears
 * installed, and the activity finishes. A missing or unreadable APK instead shows a dialog that
 * finishes the activity on OK.
 */
package com.zaltadex.cds.providers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.providers.MediaProvider.AppsColumns;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class
ApkManager extends Activity
{
	/** constants */
	private final static int INSTALL_REQUEST_CODE = 1;
	private static final String sTag = LogHelper.getLogTag(ApkManager.class);

	/** members */
	private String mData = null;
	/**
	 * All three stay null when no row is found; onActivityResult reuses mData and mFile.
	 */
	private String mPackage = null;
	private File mFile = null;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		final PackageManager pm = getPackageManager();
		// The last path segment, e.g. "7" from .../app/7, is the ID used by both the query below
		// and the later update.
		Uri uri = getIntent().getData();

		// First obtain data and package name.
		Cursor c = getContentResolver().query(AppsColumns.CONTENT_URI, new String[] {AppsColumns.DATA, AppsColumns.PACKAGE_NAME}, AppsColumns.ID + " = ?", new String[]{uri.getPathSegments().get(uri.getPathSegments().size() - 1)}, null);
		
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			mData = c.getString(0);
			mPackage = c.getString(1);
			mFile = new File(mData);
		}
		c.close();
		
		// With no row, mPackage is null, isPackageInstalled returns false, and control reaches the
		// else branch, which then shows the dialog.
		if (isPackageInstalled(mPackage))
		{
			final Intent launch = pm.getLaunchIntentForPackage(mPackage);
			if (launch != null)
			{
				startActivity(launch);
			}
			// Finishes even when the package has no launch intent.
			finish();
		}
		else
		{
			final PackageInfo packageInfo = mData != null ? pm.getPackageArchiveInfo(mData, 0) : null;
			if (mFile != null && mFile.exists() && packageInfo != null)
			{
				// Update the database first before we install the app.
				ContentValues values = new ContentValues();
				// Overwrites the stored package name with the one parsed from the archive, so the
				// row matches what is about to be installed.
				values.put(AppsColumns.PACKAGE_NAME, packageInfo.packageName);
				getContentResolver().update(
						AppsColumns.CONTENT_URI, values, AppsColumns.ID + " = ?",
                        new String[] { uri.getPathSegments().get(uri.getPathSegments().size() - 1)});

				final Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
				// The request code is not checked on return; onActivityResult treats every result
				// the same way.
				startActivityForResult(install, INSTALL_REQUEST_CODE);
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Cannot find package, package has been uninstalled.")
				       .setCancelable(false)
				       .setNegativeButton("Ok", new DialogInterface.OnClickListener()
				       {
				           public void onClick(DialogInterface dialog, int id)
				           {
				                dialog.cancel();
				                ApkManager.this.finish();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Re-reads the archive at mData to get its package name and checks that name against
		// installed packages; a cancelled install leaves the file in place.
		if (isInstalled(mData))
		{
            // Delete file after we've created the package entry.
			mFile.delete();
		}
        
        finish();
	}

    private boolean isInstalled(PackageInfo pInfo)
	{
	    return isPackageInstalled(pInfo.packageName);
	}
    
    /**
     * Linear scan of every installed package comparing names exactly; a null name returns false
     * without querying.
     */
    private boolean isPackageInstalled(final String pPackageName)
    {
        boolean installed = false;
        if (pPackageName != null)
        {
            final List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
            for (final PackageInfo p : packages)
            {
                if (p.packageName.equals(pPackageName))
                {
                    installed = true;
                    break;
                }
            }
        }
        
        return installed;
    }

	private boolean isInstalled(String packagePath)
	{
		final PackageManager pm = getPackageManager();
		final PackageInfo packageInfo = pm.getPackageArchiveInfo(packagePath, 0);
		return isInstalled(packageInfo);
	}

	/**
	 * Copies in to out in 8192-byte chunks, truncating out first; returns true only if the copy
	 * finished and the output flushed and closed, while failures closing the input are ignored.
	 */
	private boolean moveFile(File in, File out)
	{
		boolean result = false;
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try
		{
			bufferedInputStream = new BufferedInputStream(new FileInputStream(in));
			bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(out, false));
			byte[] buffer = new byte[8192];
			int read = 0;
			while ((read = bufferedInputStream.read(buffer)) > 0)
			{
				bufferedOutputStream.write(buffer, 0, read);
			}
			result = true;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			Log.e(sTag, "Download error: " + ioe.getMessage());
		}
		finally
		{
			if (bufferedOutputStream != null)
			{
				try
				{
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
				}
				catch (IOException ioe)
				{
					result = false;
					Log.e(sTag, "Download error: " + ioe.getMessage());
				}
			}
			if (bufferedInputStream != null)
			{
				try
				{
					bufferedInputStream.close();
				}
				catch (IOException ioe)
				{
				}
			}
		}
		return result;
	}
}
