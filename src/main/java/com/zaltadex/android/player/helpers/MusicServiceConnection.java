/*
 * Holds messages for the player service until the binding connects, then sends them through a
 * Messenger that wraps the service binder. sendMessage and onServiceConnected both lock on
 * mMessageQueue. A message is therefore either queued before the flush or sent directly after it,
 * and queued messages go out in arrival order.
 */
package com.zaltadex.android.player.helpers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicServiceConnection implements ServiceConnection {
	
	private static String sTag = LogHelper.getLogTag(MusicServiceConnection.class);
	
	private Messenger mService;
	private List<Message> mMessageQueue = new ArrayList<Message>();

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d(sTag, "Mediator Connected to Music Service");
		synchronized(mMessageQueue) {
			mService = new Messenger(service);
			
			for(Message mess : mMessageQueue) {
				sendMessageUnqueued(mess);
			}
			
			mMessageQueue.clear();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.d(sTag, "onServiceDisconnected");
		// After a disconnect, later messages are queued again until the next connection.
		mService = null;
	}
	
	public boolean isConnected()
	{
		return mService != null;
	}
	
	public void sendMessage(Message mess) {
		synchronized(mMessageQueue) {
			/*
			 *  If the service is not ready to handle a message
			 * then queue it up and send it later.
			 */
			if(mService == null) 
			{
				mMessageQueue.add(mess);
				Log.d(sTag, "Service not ready yet....queuing message");
			}
			else
			{
				sendMessageUnqueued(mess);
			}
		}
	}
	
	private void sendMessageUnqueued(Message mess) {
		try {
			Log.d(sTag, "Sending message");
			mService.send(mess);
		} catch (RemoteException e) {
			// A failed send is logged and the message is not retried.
			Log.e(sTag, "Could not send message: " + e.toString());
		}
	}

}
