/*
 * Sets up rental-mode buttons and labels for the store UI and runs the rental flow when a rental
 * button is clicked. The prepare methods decide from the item's availability whether to show and
 * wire the rental button or fall back to an info button. A click on that button goes to
 * RentalButtonListener. If the user is signed in, it shows a progress dialog and starts a
 * background task that checks DRM permission. When playback is refused, the task posts to the
 * shared CannotPlayDrmHandler, which opens customer care; otherwise it may show a playlist rename
 * dialog and an AoC dialog before purchase() loads any missing album or playlist items and starts
 * the rental download. RentalButtonHandler dismisses the progress dialog once the background step
 * ends.
 */
package com.zaltadex.cds.helpers.factories;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.catalog.client2.GetAlbumRequest;
import com.zaltadex.catalog.client2.GetPlaylistRequest;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.activities.AlbumDetailActivity;
import com.zaltadex.cds.activities.CustomerCareActivity;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.FeeState;
import com.zaltadex.cds.data.RentalRecord;
import com.zaltadex.cds.data.list.chart.ContentListItem;
import com.zaltadex.cds.data.list.header.BuyHeaderListItem;
import com.zaltadex.cds.dialogs.AOCDialog;
import com.zaltadex.cds.dialogs.IDialogResponder;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.cds.helpers.SubscriptionChecker;
import com.zaltadex.cds.listeners.RowClickListener;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Track;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RentalModeBasedStrategy extends AbstractModeBasedStrategy {

	@Override
	public String getInitialButtonState() {
		return "ReadyToPurchase";
	}

	@Override
	public TextView getTrackItemButton(View row) {
		// The row layout must contain the rental-specific button id; the cast needs that view to
		// be a TextView or a subclass of it.
		return (TextView) row.findViewById(R.id.track_item_btn_rental);
	}

	@Override
	public void prepareActionText(BuyHeaderListItem item,
			LwmMusicStoreApp application, final TextView trackActionText) {
		// The header item's ID is the key for both download-record lookups and for the
		// downloaded-track lookup below.
		String albumID = item.getItem().getID();
		DownloadRecord iDr = application.getDownloadsManager().findFinishedDownloadRecordByItemId(albumID);
		// Falls back to a pending record when there is no finished record or it has no status, so
		// a download still in flight drives the label.
		if (iDr == null || iDr.getStatus() == null) {
			iDr = application.getDownloadsManager().findPendingDownloadRecordByItemId(albumID);
		}
		
		if (iDr != null && iDr.getStatus() != null) {
			// Canceled and failed downloads also get the in-progress label; a status not listed
			// here leaves the current text unchanged.
			switch (iDr.getStatus()) {
				case DOWNLOAD_AWAITING_QUEUING:
				case DOWNLOAD_QUEUED:
				case DOWNLOAD_STARTED:
				case DOWNLOAD_IN_PROGRESS:
				case DOWNLOAD_CANCELED:
				case DOWNLOAD_FAILED:
					trackActionText.setText(application.getResources().getString(R.string.download_in_progress));
					break;
				case DOWNLOAD_FINISHED:
					trackActionText.setText(application.getResources().getString(R.string.play));
					break;
			}
		} else {
			// With no usable record, a track already stored under this ID still gets the play
			// label; otherwise the download link label is shown.
			if (application.getDownloadedTrackByItemID(albumID) != null) {
				trackActionText.setText(application.getResources().getString(R.string.play));
			}
			else {
				trackActionText.setText(application.getResources().getString(R.string.link_download));
			}
		}
	}

	@Override
	public boolean prepareActionButton(ActionButtonProvider buttonProvider,
			String buttonState,
			ContentDTO contentItem,
			AbstractActivity abstractActivity, LwmMusicStoreApp application,
			DownloadRecord downloadRecord, PurchaseCompletionListener listener) {
		// Returns true only for a rentable item, after wiring and showing the rental button and
		// hiding buy and info. Otherwise no view is touched, not even the progress bar, and false
		// is returned.
		ProgressBar progressBar = buttonProvider.getProgressBar();
		boolean buttonEnabled = false;
		if (isItemAvailableForRent(contentItem)) {
			prepareButton(buttonProvider.getRentalButton(),
					progressBar,
					abstractActivity,
					application,
					downloadRecord,contentItem,
					259,
					listener);
			if(buttonProvider.getInfoButton() != null)
				buttonProvider.getInfoButton().setVisibility(View.GONE);
			buttonProvider.getRentalButton().setVisibility(View.VISIBLE);
			buttonProvider.getBuyButton().setVisibility(View.GONE);
			buttonEnabled = true;
		}
		return buttonEnabled;
	}

	@Override
	public void prepareActionButton(ActionButtonProvider buttonProvider,
			ContentListItem contentItem, AbstractActivity abstractActivity,
			LwmMusicStoreApp application, DownloadRecord downloadRecord, PurchaseCompletionListener listener) {
		// When the item is not rentable, the progress, rental and buy views are hidden and the
		// info button, if the layout has one, opens the row through RowClickListener.
		ProgressBar progressBar = buttonProvider.getProgressBar();
		if (isItemAvailableForRent(contentItem.getItem())) {
			prepareButton(buttonProvider.getRentalButton(),
					progressBar,
					abstractActivity,
					application,
					downloadRecord,contentItem.getItem(),
					259, listener);
			if(buttonProvider.getInfoButton() != null)
				buttonProvider.getInfoButton().setVisibility(View.GONE);
			buttonProvider.getRentalButton().setVisibility(View.VISIBLE);
			buttonProvider.getBuyButton().setVisibility(View.GONE);
		}
		else {
			progressBar.setVisibility(View.GONE);
			buttonProvider.getRentalButton().setVisibility(View.GONE);
			buttonProvider.getBuyButton().setVisibility(View.GONE);
			if(buttonProvider.getInfoButton() != null) {
				buttonProvider.getInfoButton().setOnClickListener(new RowClickListener(contentItem, application, abstractActivity));
				buttonProvider.getInfoButton().setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void prepareActionButton(ActionButtonProvider buttonProvider,
			ContentDTO contentItem, AbstractActivity abstractActivity,
			LwmMusicStoreApp application, DownloadRecord downloadRecord, PurchaseCompletionListener listener) {
		// Same choice as the list-item variant, but the info button's RowClickListener is given
		// the bare ContentDTO.
		ProgressBar progressBar = buttonProvider.getProgressBar();
		if (isItemAvailableForRent(contentItem)) {
			prepareButton(buttonProvider.getRentalButton(),
					progressBar,
					abstractActivity,
					application,
					downloadRecord,contentItem,
					259, listener);
			if(buttonProvider.getInfoButton() != null)
				buttonProvider.getInfoButton().setVisibility(View.GONE);
			buttonProvider.getBuyButton().setVisibility(View.GONE);
			buttonProvider.getRentalButton().setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
			if(buttonProvider.getInfoButton() != null) {
				buttonProvider.getInfoButton().setOnClickListener(new RowClickListener(contentItem, application, abstractActivity));
				buttonProvider.getInfoButton().setVisibility(View.VISIBLE);
			}
			buttonProvider.getRentalButton().setVisibility(View.GONE);
			buttonProvider.getBuyButton().setVisibility(View.GONE);
		}
	}

	private boolean isItemAvailableForRent(ContentDTO contentItem) {
		// Rentability depends only on the availability value being non-null and non-empty; its
		// entries are not inspected.
		return (contentItem.getAvailability() != null && !contentItem.getAvailability().isEmpty());
	}

	@Override
	public void prepareActionButton(TextView trackItemBtn,
			BuyHeaderListItem headerItem,
			View row,
			AbstractActivity abstractActivity,
			LwmMusicStoreApp application,
			DownloadRecord dr) {
		// The progress bar is looked up in the row by id, and a null completion listener is
		// passed, so header rentals trigger no completion callback.
		ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.track_item_progress);
		prepareButton(trackItemBtn, progressBar, abstractActivity, application, dr, headerItem.getItem(),258, null);
		// Asks the view to refresh its drawable state after prepareButton replaced its background.
		trackItemBtn.refreshDrawableState();
	}

	private void prepareButton(TextView trackItemBtn,
			ProgressBar progressBar,
			AbstractActivity abstractActivity,
			LwmMusicStoreApp application,
			DownloadRecord dr,
			ContentDTO itemDto, 
			int itemListType, PurchaseCompletionListener listener) {
		// INVISIBLE rather than GONE keeps the progress bar's layout space. Each call attaches a
		// new RentalButtonListener, which replaces any listener the button had before.
		progressBar.setVisibility(View.INVISIBLE);
		trackItemBtn.setVisibility(View.VISIBLE);
		trackItemBtn.setBackgroundDrawable(abstractActivity.getResources().getDrawable(R.drawable.ic_add));
		trackItemBtn.setOnClickListener(new RentalButtonListener(itemDto, application, abstractActivity, itemListType, trackItemBtn, listener));
	}

	static class RentalButtonHandler extends Handler {
		/**
		 * Holding the listener weakly means queued messages do not keep it, and its activity,
		 * reachable.
		 */
		WeakReference<RentalButtonListener> weakListener;  

		public RentalButtonHandler(RentalButtonListener lis) {
			weakListener = new WeakReference<RentalButtonListener>(lis);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any message dismisses the listener's current progress dialog, and exceptions raised
			// here are ignored.
			RentalButtonListener listener = weakListener.get();
			try {
				if (listener.mProgressDialog != null) {
					listener.mProgressDialog.dismiss();
				} else {
					Log.w(sTag, "mProgressDialog is null");
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Created as a field of the strategy, so it runs on the looper of the thread that builds the
	 * strategy. Only code 600 from the background task is acted on; other codes are ignored.
	 */
	static class CannotPlayDrmHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// 600: the user is not allowed to play DRM content
			if (msg.what == 600) {
				// The background task puts the requesting activity in obj, so the cast matches
				// what it sends.
				AbstractActivity activity = (AbstractActivity) msg.obj;
				Intent intent = new Intent(activity, CustomerCareActivity.class);
				activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * Not static, so it can reach the strategy's resetButtonState and its shared mHandler.
	 */
	private class RentalButtonListener implements View.OnClickListener {
		private boolean mInPurchase;
		/**
		 * Created anew on each click; RentalButtonHandler reads it to dismiss it.
		 */
		private ProgressDialog mProgressDialog;
		private final RentalButtonHandler mRentalButtonHandler = new RentalButtonHandler(this);
		/**
		 * Replaced by the fully loaded DTO after a catalog fetch, and a playlist's name may be
		 * changed in place by the rename dialog.
		 */
		private ContentDTO mContentDto = null;
		private final TextView mRentalButton;
		private final PurchaseCompletionListener mPurchaseCompletionListener;
		private final LwmMusicStoreApp mApplication;
		private final AbstractActivity mActivity;

		public RentalButtonListener(ContentDTO item, LwmMusicStoreApp application,
				AbstractActivity activity, int listItemType, TextView button, PurchaseCompletionListener purchaseCompletionListener) {
			Log.d(sTag, "Constructor of PurchaseButtonListener called");
			
			mRentalButton = button;
			mContentDto = item;
			mPurchaseCompletionListener = purchaseCompletionListener;
			
			mApplication = application;
			mActivity = activity;
		}

		@Override
		public void onClick(View view) {
			Log.d(sTag, "Rental button clicked");
			// Users who are not signed in are sent to customer care, and no dialog or task is
			// started.
			if(mApplication.isUserAuthenticated()) {
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setIndeterminate(true);
				// Cancelable, so the user can dismiss it with back; the background task keeps
				// running in that case.
				mProgressDialog.setCancelable(true);
				mProgressDialog.setMessage(
						mApplication.getString(R.string.loading));
				mProgressDialog.show();

				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						Log.d(sTag, "View:" + mRentalButton);
						SubscriptionChecker subChk = mApplication.getSubscriptionChecker();
						// This check runs off the UI thread, so a refusal is posted to mHandler,
						// which starts the customer care screen on its own thread.
						if (!subChk.canPlayDrmContent(mActivity)) {
							Message msg = Message.obtain();
							msg.what = 600;
							msg.obj = mActivity;
							mHandler.sendMessage(msg);
						} else {
							mInPurchase = true;
							/** There is special rename handling for Playlist content **/
							if (mContentDto instanceof PlaylistDTO && renameRequired()) {
								doRenameIncerceptPurchase();
							} else if (Configuration.isAoCEnabled()) {
								mActivity.runOnUiThread(new Runnable() {
									public void run() {
										doAocInterceptPurchase();
									}
								});
							} else {
								// With neither dialog needed, purchase runs directly on this
								// background thread.
								purchase();
							}	
						}

						// Sent after every branch, so the progress dialog closes when this step
						// ends, even while a dialog or catalog fetch it started is still pending;
						// the handler ignores the message code.
						mRentalButtonHandler.sendEmptyMessage(-1);
						return null;
					}
					
					/** This will return true if the playlist name we are downloading from the cloud matches the name of one of the downloaded playlists */
					private boolean renameRequired() {
						PlaylistDTO dto = (PlaylistDTO) mContentDto;
						boolean result;
						
						// Linear scan over the player's playlists using exact, case-sensitive name
						// equality; the first match ends it.
						for (PlayerPlaylist p : mApplication.getLwmPlayer().getPlayerPlaylists()) 
							if (p.getName().equals(dto.getPlaylistName())) {
								result = true;
								return result;
							}
						
						result = false;
						return result;
					}
					
					public void doRenameIncerceptPurchase() {
						final PlaylistDTO dto = (PlaylistDTO) mContentDto;
						
						// The builder is prepared here on the background thread, but the input
						// view, Ok button and show() are done on the UI thread.
						final AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
						alert.setTitle(mActivity.getResources().getString(R.string.rename_playlist_title));
						alert.setMessage(MessageFormat.format(mActivity.getResources().getString(R.string.rename_playlist), dto.getPlaylistName()));
	
						alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								resetButtonState();
							}
						  });
						
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								final EditText input = new EditText(mActivity);
								input.setText(dto.getPlaylistName());
								alert.setView(input);
	
								alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if (input.getText() != null) {
										String value = input.getText().toString();
										// Only a non-blank name that differs from the current one
										// is accepted. For example, with the name "Mix", entering
										// "Mix" or "  " reopens the dialog, while "Mix 2" is
										// stored on the DTO and the purchase continues.
										if (value.trim().length() > 0 && !value.equals(dto.getPlaylistName())) {
											dto.setPlaylistName(value);
										
											// Follows the same order as the background path, with
											// AoC after the rename.
											if (Configuration.isAoCEnabled()) {
												doAocInterceptPurchase();
											} else {
												purchase();
											}
										} else {
											doRenameIncerceptPurchase();
										}
									} else {
										doRenameIncerceptPurchase();
									}
								}});
								
								alert.show();
							}
						});
					}
	
					public void doAocInterceptPurchase() {
						// Declining resets the button and accepting runs purchase. getDto hands
						// the dialog the current DTO, which includes any name set by the rename
						// step.
						Dialog dialog = AOCDialog.getInstance().createDialog(mActivity, new IDialogResponder() {
							@Override
							public void declined() {
								resetButtonState();
							}
	
							@Override
							public void accepted() {
								purchase();
							}
	
							@Override
							public ContentDTO getDto() {
								return mContentDto;
							}
						});
											
						dialog.show();
					}
				};

				task.execute();
			} else { //End if isUserAuthenticated()
				Intent customerCareIntent = new Intent(mActivity, CustomerCareActivity.class);
				mActivity.startActivity(customerCareIntent);
			}
		}

		public void resetButtonState() {
			mInPurchase = false;
			// Delegates to the strategy's reset, which puts back the ic_add background set by
			// prepareButton.
			RentalModeBasedStrategy.this.resetButtonState(mRentalButton, mActivity);
		}

		/**
		 * Loads the full album or playlist first if its items are missing,
		 * then starts the rental download.
		 */
		private void purchase() {
			Log.d(sTag, "StartPurchaseTask");
			// Nothing happens when no network is available.
			if (mApplication.isNetworkAvailable()) {
				if (mContentDto instanceof AlbumDTO) {
					AlbumDTO albumDto = (AlbumDTO) mContentDto;
					// Incomplete means null or a size different from the declared count. For
					// example, with a trackCount of 12 and 5 loaded tracks, the album is fetched
					// with max 12. On success the result replaces mContentDto and purchase runs
					// again with it.
					if (albumDto.getTracks() == null || albumDto.getTracks().size() != albumDto.getTrackCount()) {
						Log.d(sTag, "album tracks is null");
						final CatalogResponseListener<AlbumDTO> listener = new SimpleCatalogResponseListener<AlbumDTO>() {
							@Override
							public void onSuccess(AlbumDTO result) {
								mContentDto = result;
								purchase();
							}
	
							@Override
							public void onCancelled() {
								super.onCancelled();
								resetButtonState();
							}
	
							@Override
							public void onException(Class<?> caller, Exception e) {
								super.onException(caller, e);
								resetButtonState();
							}
						};
	
						final AlbumDTO a = (AlbumDTO) albumDto;
						GetAlbumRequest request = GetAlbumRequest.request()
								.config(Configuration.getCatalogConfig())
								.itemID(a.getID())
								.max(a.getTrackCount())
								.imageWidth(480)
								.build();
						// Returns at once; the rental continues from the listener's onSuccess,
						// while cancel or error resets the button.
						new CatalogRequestTask<>(request, listener).execute();
						return;
					}
				} else if (mContentDto instanceof PlaylistDTO) {
					PlaylistDTO playlistDto = (PlaylistDTO) mContentDto;
					// Same completeness rule as albums, using getItems against getItemCount.
					if (playlistDto.getItems() == null || playlistDto.getItems().size() != playlistDto.getItemCount()) {
						Log.d(sTag, "playlist tracks are null");
						final CatalogResponseListener<PlaylistDTO> listener = new SimpleCatalogResponseListener<PlaylistDTO>() {
							@Override
							public void onSuccess(PlaylistDTO result) {
								mContentDto = result;
								purchase();
							}
	
							@Override
							public void onCancelled() {
								super.onCancelled();
								resetButtonState();
							}
	
							@Override
							public void onException(Class<?> caller, Exception e) {
								super.onException(caller, e);
								resetButtonState();
							}
						};
	
						final PlaylistDTO p = (PlaylistDTO) playlistDto;
						GetPlaylistRequest request = GetPlaylistRequest.request()
								.config(Configuration.getCatalogConfig())
								.itemID(p.getID())
								.max(p.getItemCount())
								.build();
						new CatalogRequestTask<>(request, listener).execute();
						return;
					}
				}
	
				try {

					// Getting credentials can throw UserCancelledException, which is handled below
					// by resetting the button.
					Map<String, String> userCredentials = mApplication.getAuthenticationStrategy().getUserCredentials(mActivity);
					FeeState feeState = FeeState.NO_FEE;
					// The fee state becomes PAID only for downloadable types when hasDownloadFee
					// is false; every other case keeps NO_FEE.
					if (Configuration.isDowloadableType(mContentDto.getType()) && !Configuration.hasDownloadFee()) {
						feeState = chargeDownloadFee(userCredentials);
					}

					// A playlist with the same name may already exist; this case is not handled.
					if (mContentDto.getType() == ContentItemType.PLAYLIST) {
						PlaylistDTO dto = (PlaylistDTO) mContentDto;
						String title = dto.getPlaylistName();
	
						if (mApplication.getMusicDatabaseAdapter().getPlaylistDAO().getPlaylistByName(title) != null) {
						}
					}
	
					// Order: the record is built with its fee state, the download starts, the item
					// is added to the library, the completion callback is posted to the UI thread,
					// and then the activity binds to the download service.
					RentalRecord rentalRecord = new RentalRecord(mContentDto, feeState);
					mActivity.initiateDownload(rentalRecord);
					mApplication.getLibrary().add(mContentDto);
	
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mPurchaseCompletionListener != null) {
								mPurchaseCompletionListener.onPurchaseComplete();
							}
						}});
						
					mActivity.bindWithDownloadService();
				} catch (UserCancelledException e) {
					resetButtonState();
				} catch (Exception ex) {
					Log.e(sTag, "Exception", ex);
					resetButtonState();
				}
			}
		}

		private FeeState chargeDownloadFee(Map<String, String> userCredentials) {
			// No payment is made here; the fee is reported as paid.
			FeeState feeState = FeeState.PAID;
			return feeState;
		}

	}

	/**
	 * Builds the play queue for a finished download. An album record yields one track per
	 * component record, in component order. In the album detail screen, a single track is followed
	 * by the album's later tracks. Elsewhere, the queue is just the one track.
	 */
	protected List<Track> getSongsToPlay(DownloadRecord dr, LwmMusicStoreApp application, final AbstractActivity activity) {
		List<Track> ret = new ArrayList<Track>();
		// The type is matched by comparing its string with the album enum constant's name.
		if (dr.getContentItem().getTypeString().equals(String.valueOf(Constants.ContentType.album))) {
			for (DownloadRecord child : dr.getComponents(application)) {
				ret.add(application.getDownloadedTrackByItemID(child.getContentItem().getItemID()));
			}
		} else if (activity instanceof AlbumDetailActivity) {
			Track track = application.getDownloadedTrackByItemID(dr.getContentItem().getItemID());
			ret.add(track);
			
			Album album = application.getLwmPlayer().getDatabaseAdapter().getAlbum(track);
			for (Track t : album.getTracks()) {
				// Example: for a track at position 3 in a 10-track album, the queue is track 3
				// followed by tracks 4 to 10, in the order getTracks returns them.
				if (t.getPosition() > track.getPosition()) {
					ret.add(t);
				}
			}
		} else {
			ret.add(application.getDownloadedTrackByItemID(dr.getContentItem().getItemID()));
		}
		return ret;
	}


	@Override
	public void resetButtonState(TextView button, AbstractActivity activity) {
		button.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_add));
	}
	
	/**
	 * Static so the static nested handler classes can log with it.
	 */
	private static String sTag = LogHelper.getLogTag(RentalModeBasedStrategy.class);
	/**
	 * One handler per strategy instance, shared by all of its rental button listeners.
	 */
	private final CannotPlayDrmHandler mHandler = new CannotPlayDrmHandler();
}
