package com.zaltadex.android.player.content;

import android.content.Context;

import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.database.dto.Track;

import java.io.FileDescriptor;

/**
 * Picks a resolver per track and keeps the last one so its temp file can be deleted later.
 */
public class ContentResolverHelper
{
    private final Context                mContext;
    private IContentResolver mContentResolver;
    
    public ContentResolverHelper(Context context)
    {
        mContext = context;
    }

    /**
     * Returns the file descriptor for a track item. It will use either a
     * standard IContentResolver or koz IContentResolver depending on whether the
     * input is standard or koz respectively.
     * 
     * @return FileDescriptor
     * @throws ContentResolutionException
     */
	public FileDescriptor getFD(LwmPlayer lwmPlayer, Track song) throws ContentResolutionException 
	{
        // Replaced on every call, so deleteTempFile only cleans up after the most recently
        // resolved track.
        mContentResolver = ContentResolverFactory.getContentResolver(lwmPlayer, song);
        try
		{
			return mContentResolver.getFD(mContext, song);
		}
		catch (Exception e)
		{
			// Every failure, including subscription errors, is rethrown as
			// ContentResolutionException with the cause attached.
			throw new ContentResolutionException(e);
		}
	}
	
	public static class ContentResolutionException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public ContentResolutionException()
		{
			super();
		}

		public ContentResolutionException(String detailMessage, Throwable throwable)
		{
			super(detailMessage, throwable);
		}

		public ContentResolutionException(String detailMessage)
		{
			super(detailMessage);
		}

		public ContentResolutionException(Throwable throwable)
		{
			super(throwable);
		}
	}

	public void deleteTempFile()
	{
		// Does nothing before the first getFD.
		if(mContentResolver != null)
			mContentResolver.deleteTempFile(mContext);
	}

}
