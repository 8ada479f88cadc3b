/*
 * Builds and keeps the pending and completed download list views for a tab activity, and links
 * them to the bound download service through Messengers. Requests such as authentication, stop,
 * pause, redownload and unregister go out through mService, with downloadServiceHandler as
 * replyTo. The service answers into DownloadsServiceHandler, which maps msg.what to a download
 * status or a control code, refreshes the adapters, shows error and fee dialogs and passes
 * authentication requests to the app's strategy. Neither adapter copies records: both read the
 * downloads manager's lists on every call, so notifyDataSetChanged is how status changes reach the
 * screen.
 */
package com.zaltadex.cds.lists;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.payment.ChargeAction;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.activities.DownloadTabActivity;
import com.zaltadex.cds.auth.AuthenticationStrategy;
import com.zaltadex.cds.auth.support.AbstractBaseAuthenticationResultsResponder;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.FeeState;
import com.zaltadex.cds.dialogs.AOCDialog;
import com.zaltadex.cds.dialogs.IDialogResponder;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.services.DownloadService;
import com.zaltadex.cds.services.connections.MyServiceConnection;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.cds.views.TextProgressBar;
import com.zaltadex.database.dto.Track;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View wrapper for the lists with Downloads
 *
 */
public class DownloadList implements MyServiceConnection.ServiceConnectionResponder {
	private static final String sTag = LogHelper.getLogTag(DownloadList.class);
    private final String tag = "DownloadList";
    LwmMusicStoreApp application;
    ListView pendingListView = null, completedListView = null;
    Activity mContext;
    /**
     * Last error code given to processErrorCode. The service handler resets it to -1 on start,
     * finish and cancel, so a run of NETWORK_NOT_AVAILABLE failures shows its dialog only once
     * until one of those events happens.
     */
    private int mMessageCode;
    /**
     * Set from outside. isServiceAvailable needs this true and mService non-null, and
     * unbindService clears it before sending the unregister message.
     */
    private boolean mServiceAvailable = false;
    private DownloadsAdapter mPendingAdapter = null;
    private DownloadsAdapter mCompletedAdapter = null;
    private Messenger mService;
    /**
     * Told with an empty message of what 1 when a finished download leaves the pending adapter
     * with no entries.
     */
    private final Handler mTabHandler; // sends a message to the tab activity

    private final ServiceConnection mServiceConnection;
    /**
     * True when handleAuthentication ran without a usable service. It stays true until a later
     * handleAuthentication call finds the service and sends START_AUTHENTICATION.
     */
    private volatile boolean mAuthenticationPending;

    /**
     * Reply channel attached to every outgoing message so the service can post status and control
     * messages back. Its handler refers to this list only weakly.
     */
    Messenger downloadServiceHandler = new Messenger(new DownloadsServiceHandler(this));

    /**
     * Read through wasActionPaused and written by setActionPaused and processErrorCode.
     */
    private boolean mActionPaused;
    protected ImageDownloader downloader;

    public DownloadList(Activity context, Handler handler) {
    	// Field initialisers run before the constructor body, so downloadServiceHandler is already
    	// built when the connection receives it together with this object as responder.
    	this.mServiceConnection = new MyServiceConnection(downloadServiceHandler, this, sTag);
    	this.mContext = context;
    	// The cast requires the application object to be an LwmMusicStoreApp. It supplies the
    	// downloads manager, authentication strategy, downloaded tracks and player used
    	// throughout.
    	application = (LwmMusicStoreApp)mContext.getApplicationContext();
        this.mAuthenticationPending = false;
        downloader = new ImageDownloader(application.getContentResolver());
        mTabHandler = handler;
	}
    
    public void setServiceAvailable(boolean isAvailable) {
        mServiceAvailable = isAvailable;
    }
    
    public synchronized boolean isAuthenticationPending() {
        return mAuthenticationPending;
    }

    /**
     * Let the service know that authentication has occurred. Note that this
     * call is necessary because if authentication occurs while a service is
     * *not* available this class will queue up authentication until such time
     * as a service *is* available.
     */
    public synchronized void handleAuthentication() {
        // With no usable service the request is only remembered through mAuthenticationPending. A
        // later call, once setService and setServiceAvailable have made the service usable, sends
        // START_AUTHENTICATION and clears the flag.
        if (isServiceAvailable()) {
            Message msg = Message.obtain(null, Constants.START_AUTHENTICATION);
            msg.replyTo = downloadServiceHandler;
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            	Log.e(sTag, "Could not start authentication: " + e.toString());
            }
            // The flag is cleared even when send throws, so a failed send is logged and not queued
            // again.
            mAuthenticationPending = false;
        } else {
            mAuthenticationPending = true;
        }
    }

    public void setService(Messenger service) {
        mService = service;
    }

	/**
	 * Local handler class
	 *
	 */
	static class DownloadsServiceHandler extends Handler {

		/**
		 * Held weakly so that queued messages do not keep a discarded DownloadList and its
		 * activity reachable. Once it is collected, the next message removes every pending
		 * callback and message of this handler and is dropped.
		 */
		WeakReference<DownloadList> weakDownloadList;
		DownloadsServiceHandler(DownloadList downloadList) {
			weakDownloadList = new WeakReference<DownloadList>(downloadList);
		}

		@Override
		public void handleMessage(Message msg) {
			DownloadList downloadList = weakDownloadList.get();
			if (downloadList == null) {
				this.removeCallbacksAndMessages(null);
				return;
			}

			//get the record, if any
			DownloadRecord record = null;
			// msg.obj is either the DownloadRecord that a status refers to or an error string. For
			// a record, a recognised status first refreshes the pending adapter, before the switch
			// below reacts to the same status.
			if (msg.obj != null && msg.obj instanceof DownloadRecord) {
				record = (DownloadRecord)msg.obj;

				//then get the status
				DownloadRecord.DownloadStatus status = DownloadRecord.DownloadStatus.getEnumForID(msg.what);
				if (status != null && downloadList.mPendingAdapter != null) {
					downloadList.mPendingAdapter.updateRecord(status);
				} else {
					Log.w(sTag, "msg.what did not match a download status, was " + msg.what);
				}
			}

			//error message, if one was sent
			String errorString = null;
			if (msg.obj!=null && msg.obj instanceof String) {
				errorString = (String) msg.obj;
			}

			//try and get the title
			String title = null;
			if (record != null) {
				// Only record messages have a title. For string or empty payloads it stays null
				// and the log lines print null.
				title = record.getContentItem().getTitle();
			}

			//get the download status
			DownloadRecord.DownloadStatus status = DownloadRecord.DownloadStatus.getEnumForID(msg.what);
			if (status != null) {
				switch (status) {
					case DOWNLOAD_STARTED: {
						//reset the last error code
						downloadList.mMessageCode = -1;
						Log.i("DownloadList", "DA:Download started for " + title);
						if (downloadList.pendingListView != null) {
							// Scrolls the pending list to the started record, using the record's
							// position in the downloads manager's pending list.
							int position =
								downloadList.application.getDownloadsManager().getPositionFromPendingList(record.mRecordId);
							downloadList.pendingListView.setSelection(position);
						}
						break;
					}
					case DOWNLOAD_FINISHED: {
						//reset the last error code
						downloadList.mMessageCode = -1;

						//update the display
						if (downloadList.mPendingAdapter != null) {
							//change the status and update the list
							downloadList.mPendingAdapter.updateRecord(status);

							// when the pending list is empty, tell the tab activity
							final int songsAvailableToPlay = downloadList.mPendingAdapter.getCount();
							// getCount reads the manager's pending list fresh, so 0 means no
							// pending entries remain; for example, finishing the last of three
							// queued downloads leaves 0 and triggers the message.
							if (songsAvailableToPlay == 0) {
								// send message to Activity
								downloadList.mTabHandler.sendEmptyMessage(1);
							}
						}
						if (downloadList.mCompletedAdapter != null) {
							// Refreshes the completed list, if it has been built, so the finished
							// record appears there.
							downloadList.mCompletedAdapter.notifyDataSetChanged();
						}
						Log.i(sTag, "DA:Download finished for " + title);
						break;
					}
					case DOWNLOAD_CANCELED: {
						//reset the last error code
						downloadList.mMessageCode = -1;

						Log.i("DownloadList", "DA:Download canceled for " + title);


						// An arg2 of 510 routes the cancel to the fee dialog. The record id is
						// stored for redownload first, and the record is captured for the charge
						// callback.
						if (msg.arg2 == 510) {
							//if this is AOC related start the dialog
							//but we'll have to do some setup first
							downloadList.setRecordIdForRedownload(record.mRecordId);

							//setup the dialog
							final DownloadRecord canceledRecord = record;
							// Accepting fetches credentials without blocking. On success the
							// download fee is charged, the record is marked PAID and saved, and a
							// redownload is requested. A charge error or an authentication failure
							// shows the download_fee_error dialog, and declining does nothing.
							Dialog dialog = AOCDialog.getInstance().createDialog(
								downloadList.mContext,
								new IDialogResponder() {
									@Override
									public ContentDTO getDto() {
										return null;
									}

									@Override
									public void accepted() {
										//it was accepted so let's get the authentication done
										downloadList.application
											.getAuthenticationStrategy().getUserCredentialsNonBlocking(
												downloadList.mContext,
												new AbstractBaseAuthenticationResultsResponder() {
													@Override
													public void authenticationSuccess(
														Map<String, String> credentials) {
														try {
															// If requestCharge throws, the lines after it are
															// skipped, so the record keeps its fee state and no
															// redownload message is sent.
															ChargeAction chargeService = new ChargeAction(Configuration.getStorefrontConfig(), Configuration.getHttpClient());

															chargeService.requestCharge(
																"data-usage", /*internal id for data usage charge */
																Configuration.getDownloadFee().doubleValue(),
																Configuration.price_code,
																credentials,
																new HashMap<>());

															//update it here
															canceledRecord.setFeeState(FeeState.PAID);
															// The PAID state is written to the database before
															// the RE_DOWNLOAD message goes out.
															downloadList.application.getDownloadsManager().updateRecordInDB(canceledRecord);
															//start the redownload
															downloadList.startRedownload(
																canceledRecord.mRecordId);
														} catch (EnhancedHttpResponseException eore) {
															// EnhancedHttpResponseException is caught before the
															// generic Exception, so its error code and summary
															// are logged; both paths show the same dialog.
															Log.w("DownloadList", eore.getErrorResponse().getCode() + " " + eore.getErrorResponse().getSummary());
															showErrorDialog();
														} catch (Exception e) {
															Log.w("DownloadList", e);
															showErrorDialog();
														}
													}

													@Override
													public void authenticationFailure(
														Exception e) {
														showErrorDialog();
													}

													private void showErrorDialog() {
														//another dialog for an error
														AlertDialog.Builder builder =
															new AlertDialog.Builder(downloadList.mContext);
														builder.setMessage(R.string.download_fee_error)
															.setPositiveButton("OK", null);
														Dialog dialog = builder.create();
														dialog.show();
													}
												}
											);
									}

									@Override
									public void declined() {

									}
								}
							);
							dialog.show();
						} else if (downloadList.mPendingAdapter != null) {
							downloadList.mPendingAdapter.updateRecord(status);
						}

						break;
					}
					case DOWNLOAD_FAILED: {
						//display
						Log.i("DownloadList", "DA:Download failed for " + title);

						//see if this is a replay
						if (msg.arg2 == Constants.LOGIN_ERROR) {
							// For a login error the record id is kept through
							// setRecordIdForRedownload. Every failure then goes through
							// processErrorCode for its dialog, using the string payload when one
							// came with the message.
							downloadList.setRecordIdForRedownload(record.mRecordId);
						}
						downloadList.processErrorCode(msg.arg2, errorString);

						if (downloadList.mPendingAdapter != null) {
							downloadList.mPendingAdapter.updateRecord(status);
						}
						break;
					}

					case DOWNLOAD_IN_PROGRESS:
					case DOWNLOAD_QUEUED:
					case DOWNLOAD_AWAITING_QUEUING:
						//nothing to do
						break;

					default:
						// Any status without a case here makes the handler throw
						// IllegalArgumentException.
						throw new IllegalArgumentException(status.name() + " is not supported here.");
				}
			}

			//pull the values for where there was no status set
			else {
				switch (msg.what) {
					case Constants.CLIENT_REGISTERED:
						break;

					case Constants.DO_AUTHENTICATION:
						// The service hands over the responder to report to. runOnUiThread makes
						// the credential request run on the activity's UI thread, whatever thread
						// handles this message.
						if (msg.obj instanceof AuthenticationStrategy.AuthenticationResultsResponder) {
							AuthenticationStrategy.AuthenticationResultsResponder responder = (AuthenticationStrategy.AuthenticationResultsResponder) msg.obj;
							downloadList.mContext.runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
										downloadList.application
											.getAuthenticationStrategy()
											.getUserCredentialsNonBlocking(
												downloadList.mContext,
												responder);
									}
								});
						}
						break;

					default:
						// Unrecognised control codes fall to Handler's own handleMessage, which
						// does nothing.
						super.handleMessage(msg);
				}
			}
		}
	}

	
	public boolean isServiceAvailable() {
		// Both conditions are needed. For example, after unbindService the flag is false even
		// though mService is still set, so this returns false.
		if (mServiceAvailable && mService != null) {
			return true;
		}
		return false;
	}
	
    public void unbindService() {
        // The unregister message is sent before unbinding, while the messenger can still reach the
        // service. A RemoteException is only logged, so the unbind below still runs.
        if (mService != null) {
            mServiceAvailable = false;
            Message msg = Message.obtain(null, Constants.UNREGISTER_DOWNLOADS_CLIENT);
            msg.replyTo = downloadServiceHandler;
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            	Log.e(sTag, "Could not unregister downloads client: " + e.toString());
            }
        }
        // Unbinding goes through the application context because bindService bound through that
        // same context.
        mContext.getApplicationContext().unbindService(mServiceConnection);
    }
	
    /**
     * Get the album/song list to display
     * @param typeOfList the list to display
     */
    public ListView getListView(DownloadTabActivity.DownloadListType typeOfList, Messenger service) {
        // Views and adapters are created once and reused. Each call rechecks the manager's list
        // and switches between the real adapter and a one-line placeholder adapter, so calling it
        // again after records arrive or vanish updates what is shown.
        switch(typeOfList) {
        case DOWNLOAD_PENDING:
            if (pendingListView == null) {
                pendingListView = new ListView(mContext);
            }
            // With records present the shared adapter is installed and refreshed. With none, an
            // ArrayAdapter of the single empty-list message is installed instead.
            if (application.getDownloadsManager().getDownloadListWithoutAlbums(typeOfList).size() > 0) {
                if (mPendingAdapter == null) {
					mPendingAdapter = new DownloadsAdapter(mContext, R.layout.downloadslistitem,
						typeOfList);
				}
                if (pendingListView != null) {
					pendingListView.setAdapter(mPendingAdapter);
				}
                mPendingAdapter.notifyDataSetChanged();
            }
            else {
            	String[] emptyListStrings = {mContext.getResources().getString(R.string.empty_pending_list_message)};
            	pendingListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.childlist_empty, emptyListStrings));
            }
            return pendingListView;
        case DOWNLOAD_COMPLETED:
            if (completedListView == null) {
				completedListView = new ListView(mContext);
			}
            if (application.getDownloadsManager().getDownloadListWithoutAlbums(typeOfList).size() > 0) {
                if (mCompletedAdapter == null) {
					mCompletedAdapter = new DownloadsAdapter(mContext, R.layout.downloadslistitem,
						typeOfList);
				}
                completedListView.setAdapter(mCompletedAdapter);
                mCompletedAdapter.notifyDataSetChanged();
            }
            else {
            	String[] emptyListStrings = {mContext.getResources().getString(R.string.empty_completed_list_message)};
            	completedListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.childlist_empty, emptyListStrings));
            }
            // Fast scroll is turned on once the completed list holds more than 20 entries; for
            // example, 21 entries enable it and 20 do not.
            if (application.getDownloadsManager().getDownloadListWithoutAlbums(typeOfList).size() > 20) {
				completedListView.setFastScrollEnabled(true);
			}
            return completedListView;
        default:
            throw new IllegalArgumentException(typeOfList.name() + " is not supported here.");
        }
    }


  /**
   * Stop all downloads
   */
  public void stopDownloads() {
      // Sends message code 107 with record id -1 instead of the id of a specific record.
      notifyDownloadService(-1, 107);
  }

  /**
   * Record id stored by the service handler for the fee and login-error paths; 0 until first set.
   */
  private int mRecordIdForRedownload;

  public void startRedownload(int recordId) {
      // Used by the reload button and by the fee flow once the charge succeeds.
      notifyDownloadService(recordId, Constants.RE_DOWNLOAD);
  }

  public void stopDownload(final int recordId) {
      // Sends the same code 104 that the pause button sends for a row.
      notifyDownloadService(recordId, 104);
  }

  /**
   * Set the record ID for redownload so that is can be looked up later when needed
   * @param recordId
   */
  public void setRecordIdForRedownload(int recordId) {
    this.mRecordIdForRedownload = recordId;
  }

  /**
   * Get the last record ID set for redownload
   * @return
   */
  public int getRecordIdForRedownload() {
    return mRecordIdForRedownload;
  }

  /**
   * Send a message to the download service
   */
  private void notifyDownloadService(int recordID, int msgCode) {
      // Only mService is checked here, not the availability flag. With no messenger the request is
      // dropped silently, and a RemoteException is logged without a retry.
      if (mService != null) {
          Message msg = Message.obtain(null, msgCode);
          msg.arg1 = recordID;
          msg.replyTo = downloadServiceHandler;
          try {
              mService.send(msg);
          } catch (RemoteException e) {
          	Log.e(sTag, "Could not send message to the server: " + e.toString());
          }
      }
  }

  public void processErrorCode(int errorCode, String message) {
	  // Shows at most one dialog per known code, only while the activity is not paused, and then
	  // records the code. Every branch casts mContext to AbstractActivity for isPaused. Unknown
	  // codes show nothing but are still recorded.
	  String title = mContext.getResources().getString(R.string.downloadfailed_error);
	  switch(errorCode) {
	  case Constants.NETWORK_NOT_AVAILABLE:
		  // The dialog is skipped when the previous code was also NETWORK_NOT_AVAILABLE, so
		  // back-to-back network failures produce a single dialog.
		  if (mMessageCode != Constants.NETWORK_NOT_AVAILABLE) {
			  //dialog logic
			  if(((AbstractActivity)mContext).isPaused() == false) {
				  mActionPaused = false;
				  Dialogs.showErrorMessage(mContext, mContext.getResources().getString(R.string.network_unavailable),
					  mContext.getResources().getString(R.string.network_unavailable_body));
			  }
		  }
		  break;
	  case Constants.UNKNOWN_ERROR:
	  case Constants.INTERNAL_SERVER_ERROR:
		  if (((AbstractActivity)mContext).isPaused() == false) {
			  mActionPaused = false;
			  Dialogs.showErrorMessage(mContext,
				  title,
				  mContext.getResources().getString(R.string.ioexception_unknownreason));
		  }
		  break;
	  case Constants.SD_CARD_FULL:
	  case Constants.SD_CARD_READ_ONLY:
		  if(((AbstractActivity)mContext).isPaused() == false) {
			  mActionPaused = false;
			  Dialogs.showErrorMessage(mContext,
					  title,
					  mContext.getResources().getString(R.string.memorycardwriteerror));
		  }
		  break;
	  case Constants.MEDIA_TITLE_NOT_FOUND_ERROR_CODE:
		  if(((AbstractActivity)mContext).isPaused() == false) {
			  mActionPaused = false;
			  Dialogs.showErrorMessage(mContext,
					  title,
					  mContext.getResources().getString(R.string.mediatitleerror));
		  }
		  break;
	  case Constants.CDS_ERROR: {
		  // A null or blank service message is replaced with a fixed retry text before it is
		  // logged and shown.
		  if(message == null || message.trim().length() == 0){
			  message = "Please try again later.";
		  }

		  Log.e("DownloadList", "ProcessErrorCodes:CDS_ERROR:" + message);
		  if (((AbstractActivity)mContext).isPaused() == false) {
			  mActionPaused = false;
			  Dialogs.showErrorMessage(
				  mContext, title, message);
		  }
		  break;
	  }
    case Constants.UNKNOWN_RECORD_ID:
    {
      Log.e("DownloadList", "ProcessErrorCodes:CDS_ERROR:" + message);
      if (((AbstractActivity)mContext).isPaused() == false) {
        // Unlike the other cases, this one sets the flag to true when it shows its dialog.
        this.mActionPaused = true;
        Dialogs.showErrorMessage(
          mContext,
          title,
          message);
      }
      break;
    }

	  default:
	  }

	  //save this code
	  this.mMessageCode = errorCode;
	  // With the activity not paused, this final step sets mActionPaused to true for every code,
	  // after whatever value a case set.
	  if(((AbstractActivity)mContext).isPaused() == false) {
		  this.mActionPaused = true;
	  }
  }
  
  public boolean wasActionPaused() {
	  return mActionPaused;
  }
  
  public void setActionPaused(boolean isPaused) {
	  this.mActionPaused  = isPaused;
  }
  
  /**
   * Ask the download service to send download statuses to us
   */
  public void bindService() {
      // Establish a connection with the service.
      Intent serviceIntent = new Intent(mContext, DownloadService.class);
      // BIND_AUTO_CREATE creates the service if it is not running. Binding through the application
      // context means unbindService must unbind through that same context.
      mContext.getApplicationContext().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE); 
  }
  
  public DownloadsAdapter getAdapter(DownloadTabActivity.DownloadListType downloadListType) {
	    DownloadsAdapter adapter;
	    // The returned adapter is null until getListView has built it for a non-empty list of that
	    // type.
	    switch (downloadListType) {
	      case DOWNLOAD_PENDING:
	        adapter = mPendingAdapter;
	        break;

	      case DOWNLOAD_COMPLETED:
	        adapter = mCompletedAdapter;
      		break;

	      default:
	        throw new IllegalArgumentException(downloadListType.name() + " is not supported here.");
	    }

	    return adapter;
	  }
  
  /**
   * On a long press, opens the activity's context menu for the row's record, so mContext must be a
   * DownloadTabActivity.
   */
  public class LongClickListener implements View.OnLongClickListener {

      private final DownloadRecord mRecord;

      public LongClickListener(DownloadRecord record) {
          mRecord = record;
      }

      @Override
      public boolean onLongClick(View v) {
          ((DownloadTabActivity) mContext).showContextMenu(mRecord);
          return true;
      }
  }



  /**
   * Row adapter that holds no records of its own: count, items and rows all read the downloads
   * manager's list for its list type on every call. Row buttons send pause and redownload requests
   * through the outer class, and the play button starts playback of the row's tracks.
   */
  public class DownloadsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Cached child views of one row, stored as the row view's tag so recycled rows skip
     * findViewById. onClick also uses this tag to tell row clicks from button clicks.
     */
    class ViewHolder {
      ImageView mImageView;
      TextView  mTextView1;
      TextView  mTextView2;
      ImageButton mPlayBtn;
      ImageView  mFacebookBtn;
      ImageView mTweeterBtn;
      Button    mPauseBtn;
      Button    mReloadBtn;
      TextProgressBar mProgressBar;
      AsyncTask<String, Void, Bitmap> mTask;
    }

    Context mContext;
    int mResourceId;
    LayoutInflater mInflater;
    private final String tag = "DownloadsAdapter";
    /**
     * Time of the last refresh from an in-progress update. It starts at 0, so the first
     * in-progress update always refreshes.
     */
    private long startTime = 0;
    /**
     * Which of the manager's lists this adapter reads. It also decides whether updateRecord
     * throttles refreshes.
     */
    private final DownloadTabActivity.DownloadListType mStatus;

    public DownloadsAdapter(Context context, int textViewResourceId, DownloadTabActivity.DownloadListType status) {
        super();
        mContext = context;
        mResourceId = textViewResourceId;
        mInflater = LayoutInflater.from(context);
        mStatus = status;
    }

    public int getCount() {
        int count = application.getDownloadsManager().getDownloadListWithoutAlbums(mStatus)
                .size();
        return count;
    }

    public Object getItem(int position) {
        return application.getDownloadsManager().getDownloadListWithoutAlbums(mStatus)
                .get(position);
    }

    public long getItemId(int position) {
        // Ids are the row positions themselves.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows are inflated and have their children looked up. Pause and reload listeners
        // are attached once here, while the record id each button acts on is set on every bind
        // below.
        if (convertView == null) {
            convertView = mInflater.inflate(mResourceId, parent, false);

            holder = new ViewHolder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.media_image);
            holder.mTextView1 = (TextView) convertView.findViewById(R.id.media_title);
            holder.mTextView2 = (TextView) convertView.findViewById(R.id.download_status);
            holder.mProgressBar = (TextProgressBar) convertView.findViewById(R.id.progress);

            holder.mPauseBtn = (Button) convertView.findViewById(R.id.pause_btn);
            holder.mPauseBtn.setOnClickListener(this);

            holder.mPlayBtn = (ImageButton) convertView.findViewById(R.id.play_btn);

            holder.mReloadBtn = (Button) convertView.findViewById(R.id.reload_btn);
            holder.mReloadBtn.setOnClickListener(this);

            holder.mFacebookBtn = (ImageView) convertView.findViewById(R.id.facebook_btn);
            holder.mTweeterBtn = (ImageView) convertView.findViewById(R.id.tweet_btn);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
           DownloadRecord downloadRecord;

            // The list is read again for each row, so it can differ from the list getCount saw.
            // Any exception is caught below, and the row is returned with whatever it already
            // showed.
            downloadRecord = (DownloadRecord) application.getDownloadsManager()
                        .getDownloadListWithoutAlbums(mStatus).get(position);

            String imageUri = downloadRecord.getContentItem().getImageUrl();
            // The row image loads through the shared ImageDownloader, with list_default shown as
            // the placeholder.
            downloader.download(imageUri, holder.mImageView, mContext.getResources().getDrawable(R.drawable.list_default));
            
            // Record ids are stored under keyed tags named after the button ids, and onClick reads
            // them back with the same keys.
            holder.mPauseBtn.setTag(R.id.pause_btn, downloadRecord.mRecordId);
            holder.mReloadBtn.setTag(R.id.reload_btn, downloadRecord.mRecordId);
            holder.mTextView1.setText(downloadRecord.getContentItem().getArtist() + " - " + downloadRecord.getContentItem().getTitle());
            setDownloadStatus(holder, downloadRecord);
            // Row clicks also reach onClick, where the ViewHolder tag makes them return at once.
            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(new LongClickListener(downloadRecord));

        } catch (Exception ex) {
        	Log.w(sTag, "we got an exception... it's in getView, so let's just trap it. might be a race condition.. " + ex.getMessage(), ex);
        }
        return convertView;
    }

    private void setDownloadStatus(ViewHolder holder, DownloadRecord downloadRecord) {
        // Sets the visibility of each row child for the record's state. Album records show only
        // their type text, and other records choose by mStatus.
        holder.mFacebookBtn.setVisibility(View.GONE);
        holder.mTweeterBtn.setVisibility(View.GONE);
        //if this is an album
        if (downloadRecord.getContentItem().getTypeString().equals(String.valueOf(Constants.ContentType.album))) {
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mPauseBtn.setVisibility(View.GONE);
            holder.mPlayBtn.setVisibility(View.GONE);
            holder.mTextView2.setVisibility(View.VISIBLE);
            holder.mTextView2.setText(downloadRecord.getContentItem().getTypeString());
            holder.mReloadBtn.setVisibility(View.GONE);
        }
        //otherwise do this
        else {
        	switch (downloadRecord.mStatus) {
        	case DOWNLOAD_STARTED:
        	case DOWNLOAD_IN_PROGRESS: {
                holder.mTextView2.setVisibility(View.GONE);
                holder.mPlayBtn.setVisibility(View.GONE);
                holder.mReloadBtn.setVisibility(View.GONE);
        		holder.mProgressBar.setVisibility(View.VISIBLE);
        		// Pause stays visible while the total size is unknown (0) or bytes remain. When
        		// the current size equals a non-zero total, the button is hidden.
        		if (downloadRecord.mTotalSize == 0 || downloadRecord.mTotalSize != downloadRecord.mCurrentSize) {
        			holder.mPauseBtn.setVisibility(View.VISIBLE);
        		} else {
        			holder.mPauseBtn.setVisibility(View.GONE);
        		}
        		holder.mPauseBtn.setEnabled(true);
        		holder.mPauseBtn.setClickable(true);
        		// The percentage uses long math; for example, 3,000,000 of 4,000,000 bytes gives
        		// 300,000,000 / 4,000,000 = 75. A total of 0 shows 0 instead of dividing by zero.
        		holder.mProgressBar.setProgress((int) ((downloadRecord.mTotalSize == 0) ? 0 : (downloadRecord.mCurrentSize * 100L) / downloadRecord.mTotalSize));
        		holder.mProgressBar.setText(((downloadRecord.mTotalSize != 0) ?
        			(downloadRecord.mCurrentSize * 100L) / downloadRecord.mTotalSize : 0) + "%");

        		holder.mProgressBar.refreshDrawableState();
				return;
			}
        	case DOWNLOAD_FINISHED: {
        		holder.mProgressBar.setVisibility(View.GONE);
        		holder.mPauseBtn.setVisibility(View.GONE);
				holder.mReloadBtn.setVisibility(View.GONE);
        		holder.mTextView2.setVisibility(View.VISIBLE);
        		String downloadDate = mContext.getResources().getString(R.string.download_finished);
                // The finish date comes from mEndTime in the device locale's short date format,
                // after the download_finished label.
                downloadDate = downloadDate + ": " + DateFormat.getDateFormat(mContext).format(downloadRecord.mEndTime);
                if (downloadRecord.getContentItem().getTypeString().equals(String.valueOf(Constants.ContentType.album))) {
                    downloadDate = downloadRecord.getContentItem().getTypeString() + " " + downloadDate;
                }
        		holder.mTextView2.setText(downloadDate);


                //do we have a playable song?
                List<Track> songs = getSongsToPlay(downloadRecord, application);
                if (songs.size() == 0) {
                    holder.mPlayBtn.setVisibility(View.GONE);
                } else {
                	holder.mPlayBtn.setVisibility(View.VISIBLE);
                	holder.mPlayBtn.setEnabled(true);
                	holder.mPlayBtn.setClickable(true);
                	holder.mPlayBtn.setOnClickListener(this);
                	holder.mPlayBtn.setTag(R.id.play_btn, songs);
                }

                //keep the social buttons hidden
	            holder.mFacebookBtn.setVisibility(View.GONE);
                holder.mTweeterBtn.setVisibility(View.GONE);
				return;
			}
        	case DOWNLOAD_CANCELED: {
        		holder.mProgressBar.setVisibility(View.GONE);
        		holder.mPauseBtn.setVisibility(View.GONE);
                holder.mPlayBtn.setVisibility(View.GONE);
                holder.mTextView2.setVisibility(View.VISIBLE);
                holder.mTextView2.setText(R.string.download_canceled);
                holder.mReloadBtn.setVisibility(View.VISIBLE);
                holder.mReloadBtn.setEnabled(true);
                holder.mReloadBtn.setClickable(true);
				return;
			}
        	case DOWNLOAD_FAILED: {
        		holder.mProgressBar.setVisibility(View.GONE);
        		holder.mPauseBtn.setVisibility(View.GONE);
                holder.mPlayBtn.setVisibility(View.GONE);
                holder.mTextView2.setVisibility(View.VISIBLE);
                holder.mTextView2.setText(R.string.download_failed);
                holder.mReloadBtn.setVisibility(View.VISIBLE);
                holder.mReloadBtn.setEnabled(true);
                holder.mReloadBtn.setClickable(true);
				return;
			}
        	// QUEUED and AWAITING_QUEUING leave the switch and reach the block at its end, which
        	// shows the queued text and an enabled pause button.
        	case DOWNLOAD_QUEUED:
        		break;
			case DOWNLOAD_AWAITING_QUEUING: {
        		holder.mProgressBar.setVisibility(View.GONE);
        		holder.mPauseBtn.setVisibility(View.GONE);
                holder.mPlayBtn.setVisibility(View.GONE);
                holder.mTextView2.setVisibility(View.GONE);
                holder.mTextView2.setText(R.string.download_queued);
                holder.mReloadBtn.setVisibility(View.GONE);
				break;
			}
        	default: {
        		throw new IllegalArgumentException(downloadRecord.mStatus.name() + " is not supported here.");
        	}
        	}

        	holder.mProgressBar.setVisibility(View.GONE);
    		holder.mPauseBtn.setVisibility(View.VISIBLE);
    		holder.mPauseBtn.setEnabled(true);
    		holder.mPauseBtn.setClickable(true);
            holder.mPlayBtn.setVisibility(View.GONE);
            holder.mTextView2.setVisibility(View.VISIBLE);
            holder.mTextView2.setText(R.string.download_queued);
            holder.mReloadBtn.setVisibility(View.GONE);
        }
    }

    public synchronized void updateRecord(DownloadRecord.DownloadStatus status) {
        if (mStatus == DownloadTabActivity.DownloadListType.DOWNLOAD_PENDING) {
            // For the pending list, in-progress updates refresh at most once per 100 ms. For
            // example, updates at 5000, 5050 and 5120 ms refresh at 5000 and 5120 and skip 5050.
            // Every other status refreshes at once, and the completed list always refreshes.
            long timeElapsed = System.currentTimeMillis() - startTime;
            if ((status == DownloadRecord.DownloadStatus.DOWNLOAD_IN_PROGRESS && timeElapsed > 100)) {
                startTime = System.currentTimeMillis();
                notifyDataSetChanged();
            } else if (status != DownloadRecord.DownloadStatus.DOWNLOAD_IN_PROGRESS) {
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The cast requires the adapter's context to be an AbstractActivity, which supplies the
        // player mediator.
        AbstractActivity activity = (AbstractActivity) mContext;
        Log.d("DownloadsAdapter", "onClick:" + v);
        // Row views carry a ViewHolder tag and the buttons do not, so a click on a row stops here.
        if (v.getTag() instanceof ViewHolder) {
          return;
        }
        // The clicked button is disabled at once to block repeat taps. Pause and reload stay
        // disabled until a later bind re-enables them in setDownloadStatus, while play re-enables
        // itself below.
        v.setEnabled(false);
        v.setClickable(false);
        if(v.getId() == R.id.pause_btn){
          // The unboxing cast relies on getView having stored the record id under this key.
          int recordID = (Integer) v.getTag(R.id.pause_btn);
          Log.d(sTag, "Pause on : " + recordID);
          notifyDownloadService(recordID, 104);
        }
        else if(v.getId() == R.id.play_btn){
          v.setEnabled(true);
          v.setClickable(true);
          @SuppressWarnings("unchecked")
          List<Track> songs = (List<Track>) v.getTag(R.id.play_btn);

          // A single track goes to playSong and several go to playSongs.
          if(songs.size() == 1){
            activity.getPlayerServiceMediator().playSong(songs.get(0));
          } else if (songs.size() > 1) {
            activity.getPlayerServiceMediator().playSongs(songs);
          }

            // The player activity opens only when the configuration enables the music player.
            if (Configuration.isMusicPlayerEnabled()) {
                application.getLwmPlayer().startPlayerActivity();
            }

        }
        else if(v.getId() == R.id.reload_btn){
          int recordID = (Integer) v.getTag(R.id.reload_btn);
          Log.d("DownloadsAdapter", "Reload: " + recordID);
          startRedownload(recordID);
        }
    }

  }


  protected List<Track> getSongsToPlay(DownloadRecord dr, LwmMusicStoreApp application) {
    // An album adds one entry per component record, looked up by item id among the downloaded
    // tracks. A track adds its own entry. Any other type gives an empty list, which hides the play
    // button.
    List<Track> ret = new ArrayList<Track>();

    switch(dr.getContentItem().getType()){
      case ALBUM:
        for (DownloadRecord rec : dr.getComponents(application)) {
          Track song = application.getDownloadedTrackByItemID(rec.getContentItem().getItemID());
          ret.add(song);
        }
        break;

      case TRACK:
        Track song = application.getDownloadedTrackByItemID(dr.getContentItem().getItemID());
        ret.add(song);
        break;

      default:

    }
    return ret;
  }
}
