/*
 * Shows a splash screen with a progress bar while the application runs its startup, then sends the
 * user to the next screen based on the result. onCreate calls loadData, which passes a
 * StartUpListener, wrapped by ProxyFactory, to the application's doApplicationStartup. The
 * listener's callbacks hide the bar and then do one of four things: launch the saved intent or the
 * configured home page, offer My Music, show an error, or finish. Every launch goes through
 * startAnActivity, which checks that the SD card is mounted and finishes the splash once the next
 * activity starts. LoadingHandler holds the activity weakly and reacts only to a LAUNCH_TIMEOUT
 * message; after that its mDone flag makes it drop every later message.
 */
package com.zaltadex.cds.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.mymusic.MyMusicActivity;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.Terms;
import com.zaltadex.cds.tasks.UpdateTask;
import com.zaltadex.cds.utils.ProxyFactory;

import java.lang.ref.WeakReference;
import com.zaltadex.cds.helpers.Constants;

/**
 * Activity class for displaying the Splash screen.
 * 
 */
public class SplashActivity extends Activity {
	// CONSTANTS ///////////////////////////////////////////////////////////////////////////////////
	public static final int DIALOG_AUTHENTICATION_FAILED_ID = 2;

	/**
	 * Used as a Message.what code: LoadingHandler.handleMessage acts only on a message with this
	 * value.
	 */
	public static final int LAUNCH_TIMEOUT = 11000;

	/** The activity which will be launched when this activity is complete. */
	public static final String EXTRA_INTENT_TO_LAUNCH = "INTENT_TO_LAUNCH";

	// FIELDS //////////////////////////////////////////////////////////////////////////////////////
	private static final String sTag = LogHelper.getLogTag(SplashActivity.class);

	/**
	 * Created in updateStarted and used by the other update callbacks, so those need updateStarted
	 * to have run first.
	 */
	private ProgressDialog mProgressDialog;
	LwmMusicStoreApp application;

	private ProgressBar mProgressBar;

	/**
	 * The handler keeps only a WeakReference to this activity, so queued messages do not hold the
	 * activity itself.
	 */
	private final LoadingHandler mLoadingHandler = new LoadingHandler(this);
	private Intent mIntentToLaunch;

	// OVERRIDDEN METHODS //////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached for the startup listener's callbacks and for startAnActivity, which both read it
		// later.
		application = (LwmMusicStoreApp) getApplication();
		setContentView(R.layout.splash);

		setUpViews();
		loadData();
		// When the activity is started with no extras, mIntentToLaunch stays null and onComplete
		// falls back to Configuration.getHomePage().
		if (getIntent().getExtras() != null) {
			mIntentToLaunch = getIntent().getExtras().getParcelable(EXTRA_INTENT_TO_LAUNCH);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(sTag, "onPause()");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(sTag, "onResume()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(sTag, "onDestroy");

		// Walks the whole content view tree, clearing background drawable callbacks and emptying
		// every ViewGroup.
		unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));
	}
	
	/**
	* Detaches background drawables from the given view and all its children, then removes the children.
	*/
	private void unbindDrawables(View view) {
		Log.d(sTag, "unbindDrawables");
	    // Setting the callback to null stops the drawable from holding a reference back to this
	    // view.
	    if (view.getBackground() != null) {
	      view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	      // Children are handled depth first, before removeAllViews empties this group; the count
	      // is read on each pass, so a group with no children skips straight to the removal.
	      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	        unbindDrawables(((ViewGroup) view).getChildAt(i));
	      }
	      ((ViewGroup) view).removeAllViews();
	    }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// An unknown id returns null, which Activity treats as "no dialog for this id".
		switch(id) {
			case Constants.DIALOG_ABOUT: // about
				dialog = Dialogs.createAboutDialog(this);
				break;
			case Constants.DIALOG_PROGRESS: // progress
				dialog = Dialogs.createProgressDialog(this);
				break;
			case Constants.DIALOG_UPDATE: // update
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
     	        // setCancelable(false) means the user must answer: Yes runs update() and No closes
     	        // the splash.
     	        builder.setMessage(getString(R.string.update_text))
     	 	       .setCancelable(false)
     	           .setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {
     	               @Override
     	               public void onClick(final DialogInterface dialog, final int id) {
     	                	 SplashActivity.this.update();
     	               }
     	           })
     	           .setNegativeButton(getString(R.string.button_no), new DialogInterface.OnClickListener() {
     	               @Override
     	               public void onClick(final DialogInterface dialog, final int id) {
     	                    SplashActivity.this.finish();
     	               }
     	           });
     	         dialog = builder.create();
				break;
			default:
				dialog = null;
				break;
		}
		return dialog;
	}

	private void setUpViews() {
		mProgressBar = (ProgressBar) findViewById(R.id.splash_progress_bar);
			
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	private void loadData() {
		LwmMusicStoreApp app = (LwmMusicStoreApp) getApplication();
		LwmMusicStoreApp.StartUpListener listener = new LwmMusicStoreApp.StartUpListener() {

			@Override
			public void onStatusUpdate(String status) {
			}

			@Override
			public void onError(ErrorType type, String error) {
				// The progress bar is hidden before any error is handled, so it never stays
				// visible behind a dialog.
				mProgressBar.setVisibility(View.GONE);
				switch(type) {
					// NETWORK has three outcomes. If terms still need accepting, a "network
					// required" error is shown. Otherwise, if the music player is enabled, the
					// user is offered My Music. If not, a plain network error is shown.
					case NETWORK:
						// The error occurred accepting the terms and conditions. Tell the user we need a network connection.
						if (Terms.termsAcceptanceRequiredNoNetwork(SplashActivity.this, application)) {
							error = SplashActivity.this.getResources().getString(R.string.network_access_required);
							Dialogs.showErrorMessage(SplashActivity.this, error, true);
						} else {
							if (Configuration.isMusicPlayerEnabled()) {
								// Offer to launch My Music instead.
								Log.d(sTag, "No network, option to lauch My Music.");
								error = SplashActivity.this.getResources().getString(R.string.network_unavailable);
								
								// Switches the app to full-track content mode before opening My
								// Music offline.
								application.getAppMode().setContentMode(LwmMusicStoreApp.AppMode.ContentMode.FULL_TRACK_MUSIC);
								Intent musicIntent = new Intent(SplashActivity.this, MyMusicActivity.class);
								// isShowTimeoutWarning decides whether a warning dialog comes
								// before the My Music launch or the launch happens at once.
								if (Configuration.isShowTimeoutWarning()) {
									String errorBody = SplashActivity.this.getResources().getString(R.string.network_unavailable_body);
									Dialogs.showWarningThenIntentDialog(SplashActivity.this, error, errorBody, musicIntent, true);
								} else {
									startAnActivity(musicIntent);
								}
							} else {
								// Show a network error.
								error = SplashActivity.this.getResources().getString(R.string.network_unavailable);
								Dialogs.showErrorMessage(SplashActivity.this, error, true);
							}
						}
						break;
					case MISSING_SD_CARD:
						error = SplashActivity.this.getResources().getString(R.string.sd_card_not_mounted);
						Dialogs.showErrorMessage(SplashActivity.this, error, true);
						break;
					case INSUFFICIENT_SPACE:
						error = SplashActivity.this.getResources().getString(R.string.sd_card_insufficient_space);
						Dialogs.showErrorMessage(SplashActivity.this, error, true);
						break;
					// SERVICE_OUTAGE shows no message: it opens My Music when the player is
					// enabled, otherwise it just closes the splash.
					case SERVICE_OUTAGE:
						if (Configuration.isMusicPlayerEnabled()) {
							application.getAppMode().setContentMode(LwmMusicStoreApp.AppMode.ContentMode.FULL_TRACK_MUSIC);
							Intent musicIntent = new Intent(SplashActivity.this, MyMusicActivity.class);
							startAnActivity(musicIntent);
						} else {
							finish();
						}
						break;
					// REQUIRES_ACTIVATION sends the user to CustomerCareActivity instead of
					// showing an error.
					case REQUIRES_ACTIVATION:
						Intent customerCareIntent = new Intent(SplashActivity.this, CustomerCareActivity.class);
						startAnActivity(customerCareIntent);
						break;
					default:
						// Any other type shows the error text passed in by the startup, unchanged.
						Dialogs.showErrorMessage(SplashActivity.this, error, true);
						break;
				}
			}

			@Override
			public void onCancelled() {
				SplashActivity.this.finish();	
			}

			@Override
			public void onComplete() {
				mProgressBar.setVisibility(View.GONE);
				// A saved intent from the EXTRA_INTENT_TO_LAUNCH extra takes precedence over the
				// configured home page.
				if (mIntentToLaunch == null) {
					startAnActivity(Configuration.getHomePage());
				} else {
					startAnActivity(mIntentToLaunch);
				}
			}
		};
		
		// The listener reaches startup only through the proxy from
		// ProxyFactory.newRunOnUIThreadProxy, typed to the StartUpListener interface. Its
		// callbacks touch mProgressBar and start activities.
		app.doApplicationStartup(this, 
								 ProxyFactory.newRunOnUIThreadProxy(this, 
																	LwmMusicStoreApp.StartUpListener.class, 
																	listener));
	}
	
	/**
	 * Not calling super keeps the default back behaviour, which would finish the activity, from
	 * running.
	 */
	@Override
	public void onBackPressed() {
		// Back is disabled on the splash screen.
	}

	private void update() {
    	new UpdateTask.UpdateTaskResponder() {
			@Override
			public void updateStarted() {
        		// The dialog is horizontal so it can show the percentage set in updateInProgress,
        		// and it is not cancelable.
        		mProgressDialog = new ProgressDialog(SplashActivity.this);
        		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        		mProgressDialog.setMessage(getResources().getString(R.string.dialog_downloading_update));
        		mProgressDialog.setCancelable(false);
        		mProgressDialog.show();
				
			}

			@Override
			public void updateInProgress(long progress, long total) {
            	// The division is floating point, so the fraction is kept before scaling: with
            	// progress 250 and total 1000, 100.0 / 1000 * 250 = 25.0, cast to 25.
            	int percentage = (int) (100.0 / total * progress);
            	mProgressDialog.setProgress(percentage);		
			}

			@Override
			public void updateCanceled() {
				Toast.makeText(SplashActivity.this, 
						getResources().getString(R.string.toast_update_canceled), 
						Toast.LENGTH_LONG).show();
				// The dialog is dismissed before finish so it is not left attached to a finishing
				// activity.
				mProgressDialog.dismiss();
				SplashActivity.this.finish();
			}

			@Override
			public void updateFinished() {
				Toast.makeText(SplashActivity.this, 
						getResources().getString(R.string.toast_update_succesful), 
						Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				SplashActivity.this.finish();
			}
        };
    }

	// METHODS /////////////////////////////////////////////////////////////////////////////////////
	
	private void startAnActivity(Class<? extends Activity> clazz) {
		// When the SD card is not mounted, an error dialog is shown and the splash stays open;
		// finish runs only after a successful startActivity.
		if (application.isSDCardMounted()) {
			Intent intent = new Intent(SplashActivity.this, clazz);
			startActivity(intent);
			this.finish();
		} else {
			Dialogs.showErrorMessage(this, getString(R.string.sd_card_not_mounted), true);
		}
	}
	
	/**
	 * Same SD card check as the Class overload, but it starts a ready-made intent, which may carry
	 * extras such as the saved EXTRA_INTENT_TO_LAUNCH.
	 */
	private void startAnActivity(Intent intent) {
		if (application.isSDCardMounted()) {
			startActivity(intent);
			this.finish();
		} else {
			Dialogs.showErrorMessage(this, getString(R.string.sd_card_not_mounted), true);
		}
	}
	
	static class LoadingHandler extends Handler {

		WeakReference<SplashActivity> weakSplash;
		/**
		 * One-shot flag: it is set true on the first LAUNCH_TIMEOUT and never reset.
		 */
		private boolean mDone = false;

		LoadingHandler(SplashActivity splashActivity) {
			weakSplash = new WeakReference<SplashActivity>(splashActivity);
		}
		
		public boolean isDone() {
			return mDone;
		}
		
		@Override
		public void handleMessage(final Message msg) {
			final SplashActivity act = weakSplash.get();
			// Once mDone is set, every message, including a second LAUNCH_TIMEOUT, is ignored.
			if (!mDone) {
				String error;
				switch (msg.what) {
					case SplashActivity.LAUNCH_TIMEOUT:
						mDone = true;
						// Passing null clears every pending message and posted callback on this
						// handler.
						removeCallbacksAndMessages(null);
						Log.d(sTag, "Message: LAUNCH_TIMEOUT");
						
						if (Terms.termsAcceptanceRequiredNoNetwork(act, act.application)) {
							// The error occurred accepting the terms and conditions. Tell the user we need a network connection.
							error = act.getResources().getString(R.string.network_access_required);
							Dialogs.showErrorMessage(act, error, true);
						} else {
							// Must be the launch time out.
							Log.d(sTag, "Assume no network, option to lauch My Music.");
							String errorBody = act.getResources().getString(R.string.network_unavailable_body);
							Intent musicIntent = new Intent(act, MyMusicActivity.class);
							if (Configuration.isShowTimeoutWarning()) {
								error = act.getResources().getString(R.string.network_unavailable);
								Dialogs.showWarningThenIntentDialog(act, error, errorBody, musicIntent, true);
							} else {
								act.startAnActivity(musicIntent);
							}
						}
						break;
				}
			}
		}

		// Drops any message sent once the handler is done (e.g. after the launch timeout),
		// logging the caller's stack trace otherwise.
		public boolean sendMessage(final int what) {
			// This overload takes a bare what code. It returns false when the handler is done;
			// otherwise it returns the result of sendEmptyMessage.
			boolean success;
			if (mDone == true)
			{
				// We are already done, ignore the action.
				success = false;
			} else {
				switch (what) {
					// Only these four codes get a labelled log line; any other code is sent with
					// no label.
					case -2:
						Log.d(sTag, "Sending message: RESULT_ERROR from:");
						break;
					case Activity.RESULT_CANCELED:
						Log.d(sTag, "Sending message: RESULT_CANCELED from:");
						break;
					case Activity.RESULT_OK:
						Log.d(sTag, "Sending message: RESULT_OK from:");
						break;
					case Activity.RESULT_FIRST_USER:
						Log.d(sTag, "Sending message: RESULT_FIRST_USER from:");
						break;
				}

				 // Creating an Exception without throwing it captures the current call stack,
				 // which is then written to the debug log one frame per line.
				 StackTraceElement[] stack = (new Exception()).getStackTrace();
				 for (int i = 0; i < stack.length; i++) {
				 Log.d(sTag, "     " + stack[i].toString());
				 } 

				success = sendEmptyMessage(what);
			}
			return success;
		}
	}
}
