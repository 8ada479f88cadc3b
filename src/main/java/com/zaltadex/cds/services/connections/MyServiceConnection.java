package com.zaltadex.cds.services.connections;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.helpers.Constants;

/**
 * Binds a client to the download service through a Messenger and reports connects and disconnects
 * to the responder.
 */
public class MyServiceConnection implements ServiceConnection {
	private static String sTag = LogHelper.getLogTag(MyServiceConnection.class);
	private final Messenger mDownloadServiceHandler;
	private final ServiceConnectionResponder mResponder;
	private String mClientTag = "??";
	private Messenger mService;
	public interface ServiceConnectionResponder {
		public boolean isAuthenticationPending();
		public void handleAuthentication();
		public void setService(Messenger service);
		public void setServiceAvailable(boolean isAvvailable);
	}
	/**
	 * A null or empty clientTag keeps the "??" default used in log lines.
	 */
	public MyServiceConnection(Messenger downloadServiceHandler, ServiceConnectionResponder responder, String clientTag) {
		mDownloadServiceHandler = downloadServiceHandler;
		mResponder = responder;
		if (clientTag != null && ! clientTag.equals("")) {
			mClientTag = clientTag;
		}
	}
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Log.d(sTag, mClientTag + ": onServiceConnected");
        // This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service.  We are communicating with the
        // service using a Messenger, so here we get a client-side 
        // representation of that from the raw IBinder object.
        mService = new Messenger(service);
        // The responder gets the Messenger before it is told the service is available, so code
        // reacting to availability can already send.
        mResponder.setService(mService);
        mResponder.setServiceAvailable(true);
        // We want to monitor the service for as long as we are
        // connected to it.
        // Register our component with the service (message 101 registers a client)
        Message msg = Message.obtain(null, Constants.REGISTER_DOWNLOADS_CLIENT);
        // replyTo tells the service where to send its replies; without it the registration carries
        // no return address.
        msg.replyTo = mDownloadServiceHandler;
        try {
	        mService.send(msg);
        }
        catch (RemoteException e) {
        	Log.e(sTag, "Could not register downloads client: " + e.toString());
        }
        // Pending authentication is handled only after the service is set and registration sent,
        // so the handler can already use the service.
        synchronized (this) {
 	        if (mResponder.isAuthenticationPending()) {
	        	mResponder.handleAuthentication();
 	        }
        }
	}
	@Override
	public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
		Log.d(sTag, "DownloadList : onServiceDisConnected");
        // The service is reported unavailable before the Messenger is cleared.
        mResponder.setServiceAvailable(false);
        mService = null;
        mResponder.setService(null);
	}

}
