/*
 * Decrypts a protected track into a private app file and returns a descriptor for reading that
 * copy. getFD first checks the subscription, then wraps the source file in a decrypting stream
 * keyed by the track's key. It deletes every earlier ".lwm" file and copies the decrypted bytes in
 * 1024-byte chunks into a file named after the source. The name and the opened input stream are
 * kept in fields so that deleteTempFile can close the stream and remove the file. A single shared
 * instance holds this state, and its player is fixed by the first getInstance call.
 */
package com.zaltadex.android.player.content;

import android.content.Context;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.android.player.exceptions.SubscriptionNotValidException;
import com.zaltadex.database.dto.Track;
import com.zaltadex.drm.KozInputStream;
import com.zaltadex.mobile.media.SongMetaDataException;
import com.zaltadex.mobile.media.SongMetaDataFactory;
import com.zaltadex.mobile.media.SongMetaDataHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class KozContentResolver implements IContentResolver
{
	private static final String sTag = LogHelper.getLogTag(KozContentResolver.class);
	private static KozContentResolver instance;
	private final LwmPlayer mLwmPlayer;
	private String mFileName = "";
	private FileInputStream mInputStream;
	
	private KozContentResolver(LwmPlayer lwmPlayer)
	{
		mLwmPlayer = lwmPlayer;
	}
	
	/**
	 * Only the first call's player is stored; later calls return the same instance and ignore
	 * their argument.
	 */
	public static synchronized KozContentResolver getInstance(LwmPlayer lwmPlayer)
    {
        if(instance == null)
        {
            instance = new KozContentResolver(lwmPlayer);
        }
        return instance;
    }

	@Override
	public FileDescriptor getFD(final Context context, final Track track) throws FileNotFoundException, SubscriptionNotValidException,
			IOException, SongMetaDataException, Exception
	{
		Log.v(sTag, "Started");
		String fileLocation = track.getFileLocation();
		// Check subscription, throw exception if not valid
		if(!mLwmPlayer.getSubscription().getQuickResponseForDRMSubscription())
			throw new SubscriptionNotValidException();
		Log.v(sTag, "-- Got subscription.");
		// Create stream and handler
		final FileInputStream fileInputStream = new FileInputStream(fileLocation);
		Log.v(sTag, "-- Got got FIS.");
		final KozInputStream kis;
		final FileOutputStream fos;
		try
		{
			final SongMetaDataHandler handler = SongMetaDataFactory.createMetaDataHandler(fileInputStream, fileLocation, true,
				2, true);
			Log.v(sTag, "-- Got hanlder.");
			kis = new KozInputStream(fileInputStream, handler, track.getKey());
		} catch (Exception e)
		{
			// If building the handler or the decrypting stream fails, the raw file stream is
			// closed before rethrowing.
			closeQuietly(fileInputStream);
			throw e;
		}
		Log.v(sTag, "-- Got KIS.");
		try
		{
			// Create names
			this.mFileName = fileLocation.substring(0, fileLocation.lastIndexOf(".koz"));
			// For example, /music/a/song.koz becomes song.lwm: first the text before the last
			// ".koz" is kept, then the part after the last slash, and the suffix is appended.
			this.mFileName = mFileName.substring(mFileName.lastIndexOf("/")+1) + ".lwm";
			Log.v(sTag, "-- Got names.");
			// Purge old files
			deleteLwmFiles(context);
		
		
			Log.v(sTag, "-- deleted old files.");
			// Open file for writing content to
			fos = context.openFileOutput(mFileName, Context.MODE_PRIVATE);
		} catch (Exception e)
		{
			// Closes the decrypting stream if naming, purging or opening the output file fails.
			closeQuietly(kis);
			throw e;
		}
		Log.v(sTag, "-- Got FOS.");
		byte[] b = new byte[1024];
		int read;
		try
		{
			// Copying stops at the first read that returns zero or less, and only the bytes
			// actually read are written. The finally block closes both streams even if a write
			// fails.
			while((read = kis.read(b)) > 0)
			{
				fos.write(b, 0, read);
			}
			fos.flush();
		} finally
		{
			try
			{
				kis.close();
			} finally
			{
				fos.close();
			}
		}
		Log.v(sTag, "-- Finished writing.");		
		
		// Created but never started
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				byte[] b = new byte[1024];
				try
				{
					while(kis.read(b) > 0)
					{
						fos.write(b);
					}
					kis.close();
					fos.close();
					Log.v(sTag, "-- Finished writing.");
				} catch (IOException e)
				{
					Log.e(sTag, "Error decoding track: " + track.getTitle(), e);
				}
			}
		});
		
		// The returned descriptor belongs to this stream, so it stays open until deleteTempFile
		// closes it.
		mInputStream = context.openFileInput(mFileName);
		Log.v(sTag, "-- Got context FIS.");
		return mInputStream.getFD();
	}
	
	private void deleteLwmFiles(Context context)
	{
		File filesDir = context.getFilesDir();
		String[] contents = filesDir.list();
		// Removes any file whose name contains ".lwm" anywhere, so only the copy about to be
		// written remains.
		for(String content : contents)
			if(content.contains(".lwm"))
				context.deleteFile(content);
	}

	@Override
	public void deleteTempFile(Context context)
	{
		if(mInputStream != null)
			try
			{
				mInputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		// Deletes the file named by the most recent getFD call, even if mInputStream was never
		// opened.
		context.deleteFile(this.mFileName);
	}

	private static void closeQuietly(Closeable closeable)
	{
		try
		{
			closeable.close();
		} catch (IOException e)
		{
			Log.w(sTag, "Error closing stream", e);
		}
	}

}
