/*
 * Opens a track's file directly and hands back its descriptor. It writes no temporary files, so
 * its cleanup method does nothing.
 */
package com.zaltadex.android.player.content;

import android.content.Context;

import com.zaltadex.database.dto.Track;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RegularContentResolver implements IContentResolver
{
	private static RegularContentResolver instance;
	
	private RegularContentResolver()
	{	
	}
	
	/**
	 * Lazily creates the single instance; the method is synchronized so that concurrent first
	 * calls share one object.
	 */
	public static synchronized RegularContentResolver getInstance()
    {
        if(instance == null)
        {
            instance = new RegularContentResolver();
        }
        return instance;
    }

	@Override
	public FileDescriptor getFD(Context context, Track song) throws FileNotFoundException, IOException
	{
		FileInputStream fis = new FileInputStream(song.getFileLocation());
		return fis.getFD();
	}

	@Override
	public void deleteTempFile(Context context)
	{
	}

}
