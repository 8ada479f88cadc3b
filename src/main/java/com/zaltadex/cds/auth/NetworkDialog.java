/*
 * Shows a dialog that moves the device off WiFi onto the mobile network for authentication, then
 * turns WiFi back on. onCreate picks a mode from the connectivity state: if WiFi is connected and
 * mobile is usable, the change-wireless button turns WiFi off and listens for connectivity
 * broadcasts; if only mobile is connected, authentication starts at once; otherwise the buttons
 * open the system wireless settings. The receiver starts authentication once only mobile is in
 * use, and a handler records the result and re-enables WiFi. The next WiFi CONNECTED broadcast
 * then clears the lock, unregisters the receiver and dismisses.
 */
package com.zaltadex.cds.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.auth.support.WaitLock;

import java.lang.ref.WeakReference;

/**
 * This class helps authenticate over WiFi, when the phone starts up with WiFi on first.
 */
public class NetworkDialog extends Dialog {
    /** Default logging tag */
    private static final String sTag = LogHelper.getLogTag(NetworkDialog.class);

    /**
     * Instantiates a new network dialog.
     *
     * @param application
     *            the application
     * @param activity
     *            the activity
     * @param resultResponder
     *            the result responder
     */
    public NetworkDialog(LwmMusicStoreApp application, Activity activity,
            NetworkDialogResultResponder resultResponder) {
        // The dialog is bound to the activity's context, and both constructors share init so the
        // stored references are set the same way.
        super(activity);
        init(application, activity, resultResponder);
    }

    /**
     * Instantiates a new network dialog.
     *
     * @param application
     *            the application
     * @param activity
     *            the activity
     * @param resultResponder
     *            the result responder
     * @param theme
     *            the theme
     */
    public NetworkDialog(LwmMusicStoreApp application, Activity activity,
            NetworkDialogResultResponder resultResponder, int theme) {
        super(activity, theme);
        init(application, activity, resultResponder);
    }

    /**
     * Stores the application, activity and result responder.
     *
     * @param application
     *            the application
     * @param activity
     *            the activity
     * @param resultResponder
     *            the result responder
     */
    private void init(LwmMusicStoreApp application, Activity activity,
            NetworkDialogResultResponder resultResponder) {
        // These references must be set before onCreate runs, since onCreate and the listeners read
        // mApplication, mActivity and mResultResponder without null checks.
        mApplication = application;
        mActivity = activity;
        mResultResponder = resultResponder;
    }

    /** The message. */
    private TextView mMessage;

    /** The cancel button. */
    private Button mCancelButton;

    /** The change wireless button. */
    private Button mChangeWirelessButton;

    /** The application. */
    private LwmMusicStoreApp mApplication;

    /** The activity. */
    private Activity mActivity;

    /** The receiver. */
    private BroadcastReceiver mReceiver;

    /** The result responder. */
    private NetworkDialogResultResponder mResultResponder;

    /** The what value. */
    private int mWhatValue = -1;

    /** Whether or not WiFi was enabled when we started. */
    private boolean mWiFiWasEnabled = false;

    /**
     * Only the mode chosen here registers the broadcast receiver, and only when WiFi was connected
     * at start and the mobile network is available or connected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wireless_dialog);
        mMessage = (TextView) findViewById(R.id.text_wireless);
        ConnectivityManager conManager =
                (ConnectivityManager) mApplication
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the connectivity manager reports is logged at debug level before the state
        // checks.
        NetworkInfo[] networks = conManager.getAllNetworkInfo();
        for (NetworkInfo n : networks) {
            Log.d(sTag, n.toString());
        }
        NetworkInfo mobileInfo =
                conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo =
                conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // WiFi counts as enabled only when it is actually connected; being switched on but not
        // connected leaves this false.
        mWiFiWasEnabled = wifiInfo != null && wifiInfo.isConnected();
        if (mWiFiWasEnabled) {
            // Mobile must be available or connected, so turning WiFi off can fall back to it; if
            // not, the user is sent to settings instead.
            if (mobileInfo != null && (mobileInfo.isAvailable() || mobileInfo.isConnected())) {
                Log.i(sTag, "NetworkDialog: WiFi on or not on Mobile.");
                // The message text depends on whether the application reports using either network
                // type; both cases keep the same two buttons.
                if (mApplication.usingMobile() || mApplication.usingWifi()) {
                    mMessage.setText(R.string.network_dialog_wifi);
                } else {
                    mMessage.setText(R.string.network_dialog_nogprs);
                }
                // mCancelButton must be found before setupCancelButton runs, because that method
                // sets a listener on this field directly.
                mCancelButton = (Button) findViewById(R.id.button_cancel);
                mChangeWirelessButton = (Button)
                        findViewById(R.id.button_change_wireless);
                View.OnClickListener changeWirelessClickListener = new ChangeWirelessClickListener();
                mChangeWirelessButton.setOnClickListener(changeWirelessClickListener);
                setupCancelButton();

            } else {
                Log.i(sTag, "NetworkDialog: Launching network prefs 1");
                setupLaunchNetworkSettingsMode();
            }
        } else {
            if (mobileInfo != null && mobileInfo.isConnected()) {
                Log.i(sTag, "NetworkDialog: On Mobile.");
                // Already on mobile without WiFi, no user choice is needed, so both buttons are
                // hidden and the responder is asked to authenticate straight away.
                mMessage.setText(R.string.network_dialog_authenticating);
                findViewById(R.id.button_cancel).setVisibility(View.GONE);
                findViewById(R.id.button_change_wireless).setVisibility(View.GONE);
                // The WeirdStateHandler records the result in mWhatValue, clears any WaitLock in
                // the message and dismisses the dialog.
                mResultResponder.success(new WeirdStateHandler(this));
            } else if (mobileInfo == null || !mobileInfo.isAvailable()) {
                Log.i(sTag, "NetworkDialog: Launching network prefs 2");
                setupLaunchNetworkSettingsMode();
            } else {
                // Reached when WiFi is not connected and mobile is available but not connected;
                // this still falls back to the settings mode.
                Log.wtf(sTag, "Wifi not connected, nor mobile, and mobile is available?");
                setupLaunchNetworkSettingsMode();
            }
        }
    }

    /**
     * Sets the settings-prompt text and wires both buttons; mMessage must already be assigned by
     * onCreate.
     */
    private void setupLaunchNetworkSettingsMode() {
        mMessage.setText(R.string.network_dialog_settings);
        mCancelButton = (Button) findViewById(R.id.button_cancel);
        setupCancelButton();
        mChangeWirelessButton = (Button)
                findViewById(R.id.button_change_wireless);
        // No network, start settings
        mChangeWirelessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wirelessSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK makes the system wireless settings start in a new task.
                wirelessSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(wirelessSettings);
                // The dialog is cancelled right after settings are opened, so it does not stay on
                // screen behind them.
                cancel();
            }
        });
    }

    /**
     * Requires mCancelButton to be assigned first; callers look it up just before calling this.
     */
    private void setupCancelButton() {
        View.OnClickListener cancelClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            };
        mCancelButton.setOnClickListener(cancelClickListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the dialog stops before authentication put WiFi back, WiFi is turned on here so
        // leaving the dialog does not leave it off.
        if (mWiFiWasEnabled && !mApplication.usingWifi()) {
            Log.d(sTag, "Got to onStop() without enabling WiFi, enabling now");
            mApplication.setWifi(true);
        }
        // The receiver may already have unregistered itself in onReceive, and unregistering it
        // again throws, so any exception here is ignored.
        try {
            if (mReceiver != null) {
                mApplication.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {}
    }

    /**
     * The Interface NetworkDialogResultResponder.
     */
    public interface NetworkDialogResultResponder {

        /** The authentication success. */
        int AUTHENTICATION_SUCCESS = 1;

        /** The authentication failure. */
        int AUTHENTICATION_FAILURE = 0;

        /**
         * Success.
         *
         * @param handler
         *            the handler
         */
        void success(Handler handler);

        /**
         * Cancelled.
         */
        void cancelled();

        /**
         * Failure.
         */
        void failure();
    }

    /**
     * The Class NetworkBroadcastReceiver.
     */
    private class NetworkBroadcastReceiver extends BroadcastReceiver {

        /** Whether or not we have triggered authentication already */
        private boolean mAuthCalled = false;

        /** Lock to wait on */
        private WaitLock mWaitLock = null;

        @Override
        public void onReceive(Context context, final Intent intent) {
            Bundle extras = intent.getExtras();
            // The NetworkInfo from the broadcast extras decides which branch runs; its type and
            // state are read in the later checks.
            NetworkInfo ni = (NetworkInfo) extras.get(ConnectivityManager.EXTRA_NETWORK_INFO);
            Log.i(sTag, "Recieved network change broadcast");
            Log.d(sTag, "Network info: " + ni.toString());
            Log.d(sTag, "Extras: " + extras.toString());

            // Once the application uses mobile and not WiFi, the switch is complete and
            // authentication can begin.
            if (mApplication.usingMobile() && !mApplication.usingWifi()) {
                if (mWiFiWasEnabled) {
                    // Connectivity broadcasts can repeat while on mobile, so mAuthCalled makes
                    // sure success is called only once per receiver.
                    if (!mAuthCalled) {
                        mAuthCalled = true;
                        Log.i(sTag, "Starting auth, with callback");
                        mMessage.setText(R.string.network_dialog_authenticating);
                        // The handler gets a weak reference to this receiver so it can hand over
                        // the WaitLock carried by the result message.
                        mResultResponder.success(new StartedWifiMessageHandler(
                                NetworkDialog.this, this));
                    }
                } else {
                    Log.i(sTag, "Starting auth, no callback");
                    mResultResponder.success(null);
                    mApplication.unregisterReceiver(this);
                    dismiss();
                }
            } else if ((ni.getType() == ConnectivityManager.TYPE_WIFI)
                    && (ni.getState() == NetworkInfo.State.DISCONNECTED)
                    && !extras.containsKey(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO)) {
                Log.i(sTag, "NetworkDialog: Launching network prefs");
                mApplication.unregisterReceiver(this);
                Toast.makeText(mActivity, R.string.network_dialog_settings, Toast.LENGTH_LONG)
                        .show();
                Intent wirelessSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                wirelessSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(wirelessSettings);
                mResultResponder.cancelled();
            } else if ((ni.getType() == ConnectivityManager.TYPE_WIFI)
                    && (ni.getState() == NetworkInfo.State.CONNECTED)) {
                // mWhatValue stays -1 until a handler stores the authentication result; a WiFi
                // reconnect before that is only logged, so the dialog waits.
                if (mWhatValue != -1) {
                    // WhatValue is set from the authentication callback's result
                    Log.d(sTag, "NetworkDialog: WIFI " + mWiFiWasEnabled);
                    if (mWaitLock != null) {
                        // Clearing the lock passed with the result lets whatever waits on it
                        // continue once WiFi is back.
                        mWaitLock.clearWait();
                    }
                    mApplication.unregisterReceiver(this);
                    dismiss();
                } else {
                    Log.d(sTag, "In the broadcast receiver else");
                }
            } else {
                Log.d(sTag, "In the broadcast receiver else");
            }
            return;
        }
    }

    /**
     * The Class StartedWifiMessageHandler.
     */
    private static class StartedWifiMessageHandler extends Handler {

        /** The dialog. */
        private final WeakReference<NetworkDialog> mDialog;

        /** The broadcast receiver. */
        private final WeakReference<NetworkBroadcastReceiver> mBroadcastReceiver;

        /**
         * Instantiates a new started wifi message handler.
         *
         * @param logic the dialog
         * @param broadcastReceiver the broadcast receiver
         */
        StartedWifiMessageHandler(NetworkDialog logic, NetworkBroadcastReceiver broadcastReceiver) {
            // Weak references keep this handler from holding the dialog and receiver alive after
            // they are gone.
            mDialog = new WeakReference<NetworkDialog>(logic);
            mBroadcastReceiver = new WeakReference<NetworkDialog.NetworkBroadcastReceiver>(
                    broadcastReceiver);
        }

        @Override
        public void handleMessage(Message msg) {
            NetworkDialog dialog = mDialog.get();
            NetworkBroadcastReceiver receiver = mBroadcastReceiver.get();
            Log.d(sTag, "post-auth callback");
            // Storing msg.what lets the receiver's WiFi CONNECTED branch see that a result has
            // arrived and finish the dialog.
            dialog.mWhatValue = msg.what;
            if (msg.obj instanceof WaitLock) {
                // The lock is kept on the receiver rather than cleared here, so it is released
                // only after WiFi reconnects.
                receiver.mWaitLock = ((WaitLock) msg.obj);
            }
            // Turning WiFi back on triggers the connectivity broadcast that the receiver waits for
            // to dismiss.
            dialog.mApplication.setWifi(true);
            // Only a what of AUTHENTICATION_SUCCESS (1) shows the success text; 0 or any other
            // value shows the failure text.
            if (msg.what == NetworkDialogResultResponder.AUTHENTICATION_SUCCESS) {
                dialog.mMessage.setText(R.string.network_dialog_enable_wifi_success);
            } else {
                dialog.mMessage.setText(R.string.network_dialog_enable_wifi_failure);
            }
        }
    }

    /**
     * Handler for the path where authentication began on mobile without a WiFi switch, so there is
     * no WiFi to restore and no receiver involved.
     */
    static class WeirdStateHandler extends Handler {

        /** The dialog. */
        private final WeakReference<NetworkDialog> mDialog;

        /**
         * Instantiates a new weird state handler.
         *
         * @param logic the dialog
         */
        WeirdStateHandler(NetworkDialog logic) {
            mDialog = new WeakReference<NetworkDialog>(logic);
        }

        @Override
        public void handleMessage(Message msg) {
            NetworkDialog d = mDialog.get();
            Log.d(sTag, "post-auth callback (weird state)");
            // The lock is cleared at once here because no WiFi reconnect needs to happen first.
            d.mWhatValue = msg.what;
            if (msg.obj instanceof WaitLock) {
                ((WaitLock) msg.obj).clearWait();
            }
            d.dismiss();
        }
    }

    /**
     * Turns WiFi off and waits for the connectivity change broadcast.
     */
    private final class ChangeWirelessClickListener implements View.OnClickListener {
        /*
         * (non-Javadoc)
         *
         * @see
         * android.view.View.OnClickListener#onClick(android.view.View)
         */
        public void onClick(View v) {
            // A new receiver is created on each click and stored in mReceiver so onStop can
            // unregister it.
            mReceiver = new NetworkBroadcastReceiver();
            // Hiding both buttons during the switch stops the user from starting it again or
            // cancelling midway.
            mCancelButton.setVisibility(View.GONE);
            mChangeWirelessButton.setVisibility(View.GONE);
            ProgressBar mProgress = (ProgressBar) findViewById(R.id.progress_bar);
            mProgress.setVisibility(View.VISIBLE);
            // WiFi is turned off before the receiver is registered; the connectivity change that
            // follows drives the rest of the flow.
            mApplication.setWifi(false);
            Log.i(sTag, "NetworkDialog: Switching wait for broadcast.");

            mMessage.setText(R.string.network_dialog_wait);
            final IntentFilter intentf = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            mApplication.registerReceiver(mReceiver, intentf);
            // After 25000 ms (25 seconds) without a dismissal, the text changes to the longer-wait
            // message.
            mMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMessage.setText(R.string.network_dialog_wait_long);
                }
            }, 25000);
        }
    }
}
