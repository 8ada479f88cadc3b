package com.zaltadex.cds.services.async;

import android.os.AsyncTask;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetContentRequest;
import com.zaltadex.catalog.client2.GetTrackRequest;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.auth.AuthenticationException;
import com.zaltadex.cds.auth.AuthenticationStrategy;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.content.ContentItem;
import com.zaltadex.cds.data.content.GroupedContentItem;
import com.zaltadex.cds.exception.CDSException;
import com.zaltadex.cds.exception.MemoryCardWriteException;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.store.storefront.client.media.MediaClient;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.ErrorResponse;
import com.onmobile.apache.http.Header;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.HttpResponseException;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;
import com.onmobile.apache.http.params.BasicHttpParams;
import com.onmobile.apache.http.params.HttpConnectionParams;
import com.onmobile.apache.http.params.HttpParams;
import com.onmobile.apache.http.util.EntityUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Progress values are bytes written so far. The result is the total bytes downloaded, or -1 on
 * failure.
 */
public abstract class DownloadTask extends AsyncTask<Void, Long, Long> {
	
	private static final String sTag = LogHelper.getLogTag(DownloadTask.class);
    /**
     * Marker text looked for in IOException messages to tell a full card from other I/O errors.
     */
    private static final String ENOSPC = "ENOSPC";
    /**
     * Chunk size for each read. The streams themselves buffer 8192 bytes.
     */
    private final int BUFFER_SIZE = 16384; //16 k buffer size
    
	//The responder to notify about what's going on
	private DownloadTaskResponder mResponder;
	private final DownloadRecord mRecord;
	private int mNumberOfAttempts;
	/**
	 * mCanceled is set only by cancelTask. mCancellable gates whether cancelTask has any effect:
	 * it is true from onPreExecute until the transfer has finished.
	 */
	protected volatile boolean mCanceled = false;
	private volatile boolean mCancellable = false;
	/**
	 * Left null when a failure isn't classified; onPostExecute then reports a generic failure.
	 */
	private Result errorCode;
	private Throwable throwable = null;
	private LwmMusicStoreApp mApplication = null;
	private File mFile;

	
	public interface DownloadTaskResponder {
		
		public void downloadStarted(DownloadRecord record);
		
		public void downloadFinished(DownloadRecord record, long bytesDownloaded, File media);
		
		public void downloadFailed(DownloadRecord record, Throwable t);
		
		public void downloadInProgress(DownloadRecord record, long progress);
		
		public void downloadCanceled(DownloadRecord record);
		
        /**
         * Notifies the responder that a download task is waiting to retrieve authentication credentials.
         *
         * @param task the waiting download task
         * @param responder the responder that receives the authentication results
         */
        public void notifyForLoginCredentials(DownloadTask task, AuthenticationStrategy.AuthenticationResultsResponder responder);

    }//DownloadTaskResponder
	
	/**
	 * Failure categories set through errorCode. Success is signalled by a result other than -1,
	 * not by SUCCESS.
	 */
	public enum Result {
		SUCCESS,
		FAIL_AUTHENTICATION,
		FAIL_CDS,
		FAIL_CATALOG;
	}

	/**
	 * @param responder The responder notified about the progress of the download.
	 * @param record Contains all the needed metadata to perform the download
	 * @param application The app used for the authentication strategy and error messages.
	 */
	protected DownloadTask(DownloadTaskResponder responder, DownloadRecord record, LwmMusicStoreApp application) {
		mResponder = responder;
		mRecord = record;
		mApplication = application;
		mNumberOfAttempts = 0;
	}//DownloadTask
	
	
	
	/**
	 * Creates a new download task based off the specified download record. This method assumes that the record is in the
	 * DIRECT download type mode.
	 * 
	 * @param record
	 *            The DownloadRecord that contains information about what is to be downloaded. Please note that any
	 *            record that is new and has not yet been expanded must not be passed to this method. If it is an
	 *            exception will be thrown.
	 * @param responder
	 *            The DownloadTaskResponder that will be notified by the download task about its progress.
	 * @return The new DownloadTask object.
	 * @throws IllegalArgumentException
	 *             Exception thrown when conditions are not met to create a download and thus this method cannot proceed
	 */
	public static DownloadTask createDownloadTask(DownloadRecord record, DownloadTaskResponder responder, LwmMusicStoreApp application) throws IllegalArgumentException {
		DownloadTask task = null;
		
		// Enforce the contract to make sure we get the records in the correct mode. This method assumes that records
		// passed in come in as DIRECT download types.
		if (record.getDownloadType() != DownloadRecord.DownloadType.DIRECT) {
			throw new IllegalArgumentException("Download record download type must be DIRECT");
		}
		else {
			//Figure out what type of content we're downloading
			ContentItemType type = record.getContentItem().getType();
			switch (type) {
				case TRACK: {
					switch (record.getActionType()) {
						case PURCHASE: {
							task = new PurchaseDownloadTask(responder, record, application);
							break;
						}//case
						case RENTAL: {
							task = new RentalDownloadTask(responder, record, application);
							break;
						}//case
						default: {
							throw new UnsupportedOperationException(record.getActionType().name() + " is not a supported action type.");
						}
					}//switch
					break;
				}//case
				case RING_TONE: {
					task = new RingToneDownloadTask(responder, record, application);
					break;
				}
				case GAME: {
					task = new GameDownloadTask(responder, record, application);
					break;
				}
				default:  {
					throw new IllegalArgumentException("Unsupported content type for download: " + type.name());
				}
			}//switch
		}
		
		return task;
	}//createDownloadTask
	
	
	
	public DownloadTaskResponder getResponder() {
		return mResponder;
	}//getResponder



	public void setResponder(DownloadTaskResponder responder) {
		this.mResponder = responder;
	}//setResponder



	@Override
	protected Long doInBackground(Void... v) {
        Log.d(sTag, String.format("doInBackground() called for: %d, '%s'",  mRecord.getRecordId(), mRecord.getContentItem().getTitle()));
        // -1 is the failure value that onPostExecute checks for.
        Long result = -1l;
		if (getRecord().getDownloadType() == DownloadRecord.DownloadType.EXPAND_FIRST)  {
			throw new IllegalStateException("This dowload record must be expanded before downloading " +
					"(it is made up of sub-components).");
		}
		ContentItem item = getRecord().getContentItem();
		
		// try to retrieve the matching ContentDTO from the Catalog client
		if (mRecord.getContentDTO() == null) {
			try {
				ContentDTO contentDTO = null;
				// A track whose parent is an album, or a grouped track with a group ID, is fetched
				// as a track within that album. Anything else uses the generic content request.
				if (getRecord().getParentContentItem() != null && 
						getRecord().getParentContentItem().getType() == ContentItemType.ALBUM) {
					// track belonging to an album
					GetTrackRequest getTrack = GetTrackRequest.request()
						.config(Configuration.getCatalogConfig())
						.itemID(item.getItemID())
						.albumID(getRecord().getParentContentItem().getItemID()).build();
					contentDTO = getTrack.execute();

				}
				else if (item.getType() == ContentItemType.TRACK &&
						item instanceof GroupedContentItem && ((GroupedContentItem)item).getGroupID() != null) {
						GetTrackRequest getTrack = GetTrackRequest.request()
							.config(Configuration.getCatalogConfig())
							.itemID(item.getItemID())
							.albumID(((GroupedContentItem)item).getGroupID())
							.build();
						contentDTO = getTrack.execute();
						
				}
				else {
					// otherwise, fallback to the regular case
					GetContentRequest getContent = GetContentRequest.request()
						.config(Configuration.getCatalogConfig())
						.itemID(item.getItemID())
						.type(getRecord().getContentItem().getType())
						.build();
					contentDTO = getContent.execute();
				}
				mRecord.setContentDTO(contentDTO);
			} catch (Exception e) {
		    	Log.e(sTag, "Error retrieving content metadata", e);
		    	errorCode = Result.FAIL_CATALOG;
				throwable = e;		    	
				return result;
			} 
		}
		
    	// With no title, no request is made and -1 is returned with no throwable or errorCode set.
    	if (item.getTitle() == null ||
    		item.getTitle().trim().equals("")) {
    		Log.e(sTag, "Media title was null or empty.");
    	}
    	else {
    		//reset the current size, the download always starts from the beginning
    		if (getRecord().mCurrentSize > 0) {
    			getRecord().mCurrentSize = 0;
    		}
    		HttpResponse response = null;
    		HttpClient httpClient = null;
    		boolean closed = false;
    		try {
    			// Get the user credentials
    			Map<String,String> credentials = this.mApplication.getAuthenticationStrategy().getUserCredentials();
    			httpClient = getHTTPClient();
    			response = getDownloadResponse(httpClient, credentials);
    			int responseStatus = response.getStatusLine().getStatusCode();

    			// 206 Partial Content is accepted as well as 200.
    			if ((responseStatus == 200) || (responseStatus == 206)) {
    				HttpEntity entity = response.getEntity();
    				long size = entity.getContentLength();
    				String type = "";
    				Header contentType = entity.getContentType();
    				if (contentType != null) {
    					type = contentType.getValue();
    					if ((!type.startsWith("audio/") && !type.startsWith("application/")) || type.equals("application/json")) {
    						Log.d(sTag, "Received invalid reponse data: " + EntityUtils.toString(entity, "utf-8"));
    						throw new CDSException("Please try again later.");
    					}
    				}
    				Log.d(sTag, "type="+type);
    				// -1 means the server sent no content length. Without a length, neither the
    				// space check nor the size comparison below can work.
    				if ((size == 0) || (size == -1)) {
    					throw new CDSException("Invalid Size for download: " + size);
    			    }
    				else if (!Constants.isSpaceAvailable(size)) {
    					throw new MemoryCardWriteException(mApplication.getString(R.string.memorycardwriteerror));
    				}
    				
    				// The size reported by the server replaces the stored total and is what the
    				// transfer is checked against.
    				if (this.getRecord().mTotalSize != size) {
    					// we are downloading the entire item
    					this.getRecord().mTotalSize = size;
    				}
    				
    				//There is space, so we can download
    				BufferedInputStream in = null;
    				BufferedOutputStream out = null;
    				boolean deleteFile = false;
    				File dir;
    				String mediaExt = ".mp3";
    				switch (item.getType()) {
    					case TRACK: {
    						dir = getDownloadDirectory();
    						if (type.startsWith("audio/mp4")) {
    							mediaExt = ".mp4";
							}
							else if (type.startsWith("audio/3gpp")){
								mediaExt = ".3gp";
							}
            				else if (type.startsWith("audio/koz")){
            					mediaExt = ".koz";
            				}
							else {
            					//Just AAC by default
	    						Log.w(sTag, "Ignoring download encoding type." + type);
	    						mediaExt = ".m4a";
							}
    						break;
    					}
    					case GAME:
    					case APPLICATION: {
    						dir = getDownloadDirectory();
    						mediaExt = ".apk";
    						break;
    					}
						default: {
							dir = getDownloadDirectory();
						}
    				}
    				
    				dir.mkdirs();
    				this.getRecord().mMediaExt = mediaExt;
    				
    				// The file name is the encoded title, "_", the item ID after its first colon,
    				// and the extension. For example "track:123" with audio/mp4 gives
    				// "<title>_123.mp4". With no colon, indexOf gives -1, so the whole ID is kept.
    				mFile = new File(dir, Constants.getEncodedString(item.getTitle()) + "_" 
    						+ item.getItemID().substring(item.getItemID().indexOf(":")+1)
    						+ mediaExt);
    				
    				// mCurrentSize was reset to 0 above, so any earlier file with this name is
    				// removed before writing.
    				if (mFile.exists() && getRecord().mCurrentSize == 0) {
    					mFile.delete();
    				}
    				// startSize is always 0, so append is false and the file is always rewritten
    				// from the start. This matches the size reset above.
    				long startSize = 0;
    				boolean append = (startSize != 0);
    				
    				try {
    					in = new BufferedInputStream(entity.getContent(), 8192);
    					//Indicate if we should append to the file or overrite it
    					out = new BufferedOutputStream(new FileOutputStream(mFile, append), 8192);

    					result = downloadFile(startSize, size, in, out);

    					// If we are canceling, shutdown the connection manager first
    					if (mCanceled || isCancelled()) {
    						httpClient.getConnectionManager().shutdown();
    						closed = true;
    						return result;
    					}

    				} catch (IOException e) {
    					e.printStackTrace();
    					deleteFile = true;
    					Log.e(sTag, "Download error: " + e.getMessage());
    					throwable = e;
    					// Rethrown so the outer IOException handler records the failure. The
    					// partial file is deleted in the finally, after the stream is closed.
    					throw e;
    				}
    				finally {
    					if (out != null) {
    						try {
    							out.flush();
    							out.close();
    						} catch (IOException e) {
    							// A failed flush or close leaves the file incomplete, so the
    							// download fails and the file is deleted.
    							throwable = e;
    							result = -1l;
    							deleteFile = true;
    						}
    						if (deleteFile) mFile.delete();
    					}
    					if (in != null) {
    						try {
    							in.close();
    						} catch (IOException e) {
    							//Do nothing
    						}
    					}
    				}
    			}//if
    			else {
    				Log.e(sTag, "Download error with code: " + responseStatus);
    				result = -1l;
    			}//else
    			
    			// A short or failed transfer with no recorded cause becomes an InteralException.
    			// When the cause is an IOException whose message contains ENOSPC, it becomes a
    			// MemoryCardWriteException instead.
    			if ((result == -1 || result != mRecord.mTotalSize) && throwable == null) {
    				Log.d(sTag, "Size not matching: " + result + " expected " + mRecord.mTotalSize);
    				throw new InteralException("Size not matching: " + result + " expected " + mRecord.mTotalSize);
    			} else if ((result == -1 || result != mRecord.mTotalSize) && throwable instanceof IOException && throwable.getMessage() != null && throwable.getMessage().contains(ENOSPC)){
    				throw new MemoryCardWriteException();
    			} else if (result == -1 || result != mRecord.mTotalSize) {
    				if (mFile != null && mFile.exists()) mFile.delete();
    				throw new InteralException("Download failed: " + result + " expected " + mRecord.mTotalSize, throwable);
    			}

    			mRecord.mEndTime = System.currentTimeMillis();
    			mRecord.mCurrentSize = result;
    			assert(mRecord.getContentDTO() != null);
    			
    			// Clearing mCancellable under the same lock as cancelTask means any cancel request
    			// from here on returns false, so the post-download actions below can't be
    			// interrupted by it.
    			synchronized(this) {
    				mCancellable = false;
    			}
    			// A cancel that arrived during the transfer leaves a partial file, which is
    			// removed here. No finish or failure is reported from this method in that case.
    			if(mCanceled || this.isCancelled()) {
    				//delete the file
    				if (mFile.exists()) mFile.delete();
    				return result;
    			}
    			// The file must exist before subclasses run their post-download actions on it.
    			if (!mFile.exists()) {
    				Log.e(sTag, "Could not locate downloaded media for id = " +  mRecord.mRecordId);
    				throw new InteralException("Could not locate downloaded media for id = " +  mRecord.mRecordId);
    			}
    			this.doPostDownloadActions(httpClient, credentials);
    		}
    		catch (EnhancedHttpResponseException e) {
    			result = -1l;
            	ErrorResponse er = e.getErrorResponse();
            	ErrorCode code = er.getCode();
    			Log.e(sTag, "Storefront error: " + code);
    			// The retried call runs the whole method again and its result is returned
    			// directly. The catalog lookup is skipped because the ContentDTO is already cached
    			// on the record, and this call's finally still shuts down its own client.
    			if (this.mApplication.getAuthenticationStrategy().handleAuthenticationError(code.name())) {
    				// authentication strategy says we can retry the request after reauthenticating
    				return this.doInBackground();
    			} else {
    				handleErrorResponse(e.getErrorResponse());
                	throwable = new CDSException(e.getErrorResponse().getSummary());
    			}
    		} 
    		catch (HttpResponseException e) {
    			result = -1l;
    			// Any 5xx status is replaced by the app's generic server-error message. Other
    			// statuses keep the original exception.
    			if (e.getStatusCode() >= 500) {
    				//internal Server Errors
    				throwable = new CDSException(mApplication.getString(R.string.internal_server_error));
    			} else {
    				throwable = e;
    			}
    		}
    		catch (CDSException e) {
    			result = -1l;
    			Log.e(sTag, "cdsException error: " + e.getMessage());
    			throwable = e;
    		}
    		catch (ClientProtocolException e) {
    			result = -1l;
    			Log.e(sTag, "ClientProtocol error: " + e.getMessage(), e);
    			throwable = e;
    		}
    		catch (IOException e) {
    			result = -1l;
    			Log.e(sTag, "IO Exception error: " + e.getMessage(), e);
    			throwable = e;
    		}
    		catch (MemoryCardWriteException e) {
    			result = -1l;
    			Log.e(sTag, "MemoryCardWriteException error: " + e.getMessage());
    			throwable = e;				
    		} 
    		catch (UserCancelledException e) {
    			result = -1l;
    		} 
    		catch (AuthenticationException e) {
    			result = -1l;
    			Log.e(sTag, "Auth error: " + e.getMessage());
    			throwable = e;				
    		} 
    		catch (UserCredentialException e) {
    			result = -1l;
    			Log.e(sTag, "Credentials error: " + e.getMessage());
    			throwable = e;				
    		}
    		catch (InteralException e) {
    			result = -1l;
    			Log.e(sTag, "InteralException: " + e.getMessage());
    			throwable = e;				
    		} finally {
    			// Close the http client and deallocate all resources
    			if (httpClient != null && !closed) {
    				httpClient.getConnectionManager().shutdown();
    			}
    			if (response != null) {
    	            try {
    	                EntityUtils.consume(response.getEntity());
    	            } catch (IOException e) {
    	                // Do nothing
    	            }
    	        }
    		}
    	}
        // getContentDTO is non-null here, because a failed catalog lookup returns before this
        // point.
        Log.d(sTag, String.format("doInBackground() finished for: %d, '%s'. Result: %d, %s",mRecord.getRecordId(), mRecord.getContentDTO().getItemName(),  result, throwable));

		return result;
	}//doInBackground
	
	
	
	/**
	 * Subclasses may override this to request the media differently. The default asks the
	 * storefront media client using the item, encoding and transaction IDs.
	 */
	protected HttpResponse getDownloadResponse(HttpClient httpClient, Map<String, String> credentials) 
			throws ClientProtocolException, IOException {
		MediaClient media = new MediaClient(Configuration.getStorefrontConfig());
		ContentItem item = getRecord().getContentItem();
		Log.d(sTag, media.getDownlodURL(item.getItemID(), item.getEncodingID(), getRecord().getTransactionID(), credentials));
		return media.requestDownload(item.getItemID(), item.getEncodingID(), getRecord().getTransactionID(), credentials);
	}

	/**
	 * A hook run only after a complete, uncancelled download whose file exists.
	 */
	protected void doPostDownloadActions(HttpClient httpClient, Map<String, String> credentials) 
			throws ClientProtocolException, IOException {
		// do nothing, override in concrete subclasses to perform additional actions
	}

	/**
	 * Connect timeout is 5 s and read timeout 10 s. The cast requires Configuration to return a
	 * DefaultHttpClient.
	 */
	protected HttpClient getHTTPClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout (httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		DefaultHttpClient client = (DefaultHttpClient) Configuration.getHttpClient(httpParameters);
		return client;
	}
	
	/**
	 * Error codes whose name starts with AUTHENTICATION map to FAIL_AUTHENTICATION, and all others
	 * to FAIL_CDS. A null response leaves errorCode unchanged.
	 */
	private void handleErrorResponse(ErrorResponse er) {
		if (er != null) {
			if (er.getCode().name().startsWith("AUTHENTICATION")){
				errorCode = Result.FAIL_AUTHENTICATION;
			}
			else {
				errorCode = Result.FAIL_CDS;
			}
		}
	}

	
	/**
	 * Download the item to the file system
	 * 
	 * @param currentSize The current size of the download
	 * @param totalsize The total expected size
	 * @param in the input stream
	 * @param out the output stream
	 * @return The total amount of bytes downloaded, or -1 on error
	 */
	private long downloadFile(long currentSize, long totalsize, InputStream in, OutputStream out) {
		long result = currentSize;
		// byte count at which progress was last published
		long lastDownloadedByte = currentSize;

		// One tenth of the expected size. For 5,000,000 bytes, progress is published after each
		// gap of more than 500,000 bytes, plus once at the end. Below 10 bytes the increment is 0,
		// so every read publishes.
		long progressIncrement = totalsize/10;

		// keep a 15 MB margin of free space besides the download itself
		if (!Constants.isSpaceAvailable(15728640L + totalsize)) {
			//make the result -1 to be handled higher up.
			throwable = new IOException(ENOSPC);
			result = -1;
		} else {
			try {
				final byte[] buffer = new byte[BUFFER_SIZE];
				int n = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((n = in.read(buffer)) > 0) {
					// If we are canceling, stop transferring data
					if (mCanceled || isCancelled()) {
						// On cancel, the partial byte count is returned rather than -1.
						return result;
					}
					if (n > 0) {
						out.write(buffer, 0, n);
						result += n;	
						//10 percent update
						if (result - lastDownloadedByte > progressIncrement) {
							lastDownloadedByte = result;
							this.publishProgress(result);
						}
					}
				}//while
				
				this.publishProgress(result);
			} catch (IOException e) {
				// This ENOSPC marker is replaced by e a few lines below.
				if (!Constants.isSpaceAvailable(totalsize)) {
					throwable = new IOException(ENOSPC);
				}
				e.printStackTrace();
				Log.e(sTag, "Download error: " + e.getMessage());
				throwable = e;
				result = -1l;
			}
		}
		return result;

	}

	/**
	 * Reached from AsyncTask after cancel, and from onPostExecute when the task was flagged as
	 * cancelled.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		mResponder.downloadCanceled(getRecord());
	}//onCancelled

	@Override
	protected void onPreExecute() {
        Log.d(sTag, String.format("onPreExecute() called for: %d, '%s'",  mRecord.getRecordId(), mRecord.getContentItem().getTitle()));
		mCancellable = true;
		super.onPreExecute();
		mResponder.downloadStarted(getRecord());
	}//onPreExecute



	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
		mResponder.downloadInProgress(getRecord(), values[0]);
	}//onProgressUpdate



	/**
	 * The download completed. Need to send notifications accordingly.
	 * Also record the number of attempts.. in case we need to retry.
	 */
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		if (!mCanceled && !this.isCancelled()) {
			if (result == -1l) {
				// Only uncancelled failures count as attempts. Callers read this count to decide
				// on retries.
				mNumberOfAttempts++;
				if (errorCode != null) {
					// Every category currently produces the same responder call.
					switch (errorCode) {
					case FAIL_AUTHENTICATION: 
						mResponder.downloadFailed(getRecord(), throwable);
						break;
					case FAIL_CDS: 
						mResponder.downloadFailed(getRecord(), throwable);
						break;
					case FAIL_CATALOG: 
						mResponder.downloadFailed(getRecord(), throwable);
						break;
					default:
						mResponder.downloadFailed(getRecord(), throwable);
						break;
					}
				}
				// else, fall-through handling which just sends a generic error
				else {
					mResponder.downloadFailed(getRecord(), throwable);
				}
				
			} else {
				Log.d(sTag, "onPostExecute handling success.");
				mResponder.downloadFinished(getRecord(), result, mFile);
			}
		}
		else {
			onCancelled();
		}
		
	}//onPostExecute

	
	/**
	 * Cancels the download task if possible.
	 * @return <code>true</code> if the task was cancelled, <code>false</code> if it can't be.
	 */
	public synchronized boolean cancelTask() {
		boolean retVal = false;
		
		if (mCancellable) {
			mCanceled = true;
			cancel(true);
			retVal = true;
		}//if
		
		return retVal;
	}//cancelTask



	public DownloadRecord getRecord() {
		return mRecord;
	}



	public int getNumberOfAttempts() {
		return mNumberOfAttempts;
	}



	public void setNumberOfAttempts(int mNumberOfAttempts) {
		this.mNumberOfAttempts = mNumberOfAttempts;
	}



	public LwmMusicStoreApp getApplication() {
		return mApplication;
	}



	/**
	 * Subclasses choose where the media for their content type is stored. The directory is created
	 * if missing.
	 */
	protected abstract File getDownloadDirectory();



	public File getFile() {
		return mFile;
	}
	
	
	/**
	 * Private, used only to route a size mismatch or a missing file into the shared failure
	 * handling.
	 */
	private class InteralException extends Exception {

		private static final long serialVersionUID = 1L;

		public InteralException() {
			super();
		}

		public InteralException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public InteralException(String detailMessage) {
			super(detailMessage);
		}

		public InteralException(Throwable throwable) {
			super(throwable);
		}
		
	}



}//DownloadTask
