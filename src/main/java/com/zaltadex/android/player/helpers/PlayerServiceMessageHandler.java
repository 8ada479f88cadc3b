/*
 * Dispatches player messages that arrive on an Android Handler to PlayerServiceListener callbacks.
 * handleMessage takes the payload from Message.obj, and handlePlayerMessage picks a private
 * overload by the payload's runtime type; most overloads loop over a copy of the listener list.
 * Two lists are shared: mListeners receives every broadcast, while mListenersToRegister holds
 * listeners still waiting for the player's current state. A ClientRegisteredMessage sends that
 * state to the waiting listeners and empties their list, and a ClientUnregisteredMessage refills
 * it with all current listeners so the next registration reaches each of them again.
 */
package com.zaltadex.android.player.helpers;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.messages.ClientRegisteredMessage;
import com.zaltadex.android.player.messages.ClientUnregisteredMessage;
import com.zaltadex.android.player.messages.ErrorMessage;
import com.zaltadex.android.player.messages.NewTrackMessage;
import com.zaltadex.android.player.messages.PauseMessage;
import com.zaltadex.android.player.messages.PlayMessage;
import com.zaltadex.android.player.messages.PlayPlayListAtMessage;
import com.zaltadex.android.player.messages.PreviewErrorMessage;
import com.zaltadex.android.player.messages.PreviewPlayMessage;
import com.zaltadex.android.player.messages.PreviewStopMessage;
import com.zaltadex.android.player.messages.RepeatMessage;
import com.zaltadex.android.player.messages.ShuffleMessage;
import com.zaltadex.android.player.messages.StopMessage;
import com.zaltadex.android.player.messages.TrackTimePositionChangeMessage;
import com.zaltadex.player.PlayerServiceListener;

import java.util.ArrayList;
import java.util.List;

public class PlayerServiceMessageHandler extends Handler
{
	private static final String sTag = LogHelper.getLogTag(PlayerServiceMessageHandler.class);

	/**
	 * Listeners queued since the last ClientRegisteredMessage; only these receive onRegistered,
	 * after which the list is cleared. Access is synchronized on the list itself.
	 */
	private final List<PlayerServiceListener> mListenersToRegister = new ArrayList<PlayerServiceListener>();
	/**
	 * Listeners for every broadcast callback; each access is synchronized on this list.
	 */
	private final List<PlayerServiceListener> mListeners = new ArrayList<PlayerServiceListener>();

	/**
	 * Runs on the thread of the Looper this Handler is bound to, so every listener callback below
	 * runs there too.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// A null obj, or an object of any unhandled type, reaches the final else branch and is
		// only logged.
		handlePlayerMessage(msg.obj);
	}

	/**
	 * Queues the listener for the next onRegistered and adds it to the broadcast list, skipping
	 * duplicates in each. Returns true only when it is newly added to mListeners, so a listener
	 * already present there gives false even if it was just queued again.
	 */
	public boolean addListener(PlayerServiceListener listener)
	{
		// add to the new registration list
		synchronized (mListenersToRegister)
		{
			if (!mListenersToRegister.contains(listener))
			{
				mListenersToRegister.add(listener);
			}
		}

		// The two locks are taken one after the other and never nested in this method.
		synchronized (mListeners)
		{
			if (!mListeners.contains(listener))
			{
				return mListeners.add(listener);
			}
		}
		return false;
	}

	/**
	 * Removes the listener only from the broadcast list; if it is still queued in
	 * mListenersToRegister, it still gets onRegistered at the next ClientRegisteredMessage.
	 */
	public boolean removeListener(PlayerServiceListener listener)
	{
		synchronized (mListeners)
		{
			return mListeners.remove(listener);
		}
	}


	//region Handle Message
	private void handlePlayerMessage(Object o)
	{
		// The first matching instanceof branch wins, and each cast selects its overload at compile
		// time, so a new message type needs both a branch here and an overload.
		if (o instanceof PlayMessage)
		{
			handlePlayerMessage((PlayMessage) o);
		}
		else if (o instanceof StopMessage)
		{
			handlePlayerMessage((StopMessage) o);
		}
		else if (o instanceof PauseMessage)
		{
			handlePlayerMessage((PauseMessage) o);
		}
		else if (o instanceof TrackTimePositionChangeMessage)
		{
			handlePlayerMessage((TrackTimePositionChangeMessage) o);
		}
		else if (o instanceof NewTrackMessage)
		{
			handlePlayerMessage((NewTrackMessage) o);
		}
		else if (o instanceof ShuffleMessage)
		{
			handlePlayerMessage((ShuffleMessage) o);
		}
		else if (o instanceof PlayPlayListAtMessage)
		{
			handlePlayerMessage((PlayPlayListAtMessage) o);
		}
		else if (o instanceof RepeatMessage)
		{
			handlePlayerMessage((RepeatMessage) o);
		}
		else if (o instanceof ClientRegisteredMessage)
		{
			handlePlayerMessage((ClientRegisteredMessage) o);
		}
		else if (o instanceof ClientUnregisteredMessage)
		{
			handlePlayerMessage((ClientUnregisteredMessage) o);
		}
		else if (o instanceof ErrorMessage)
		{
			handlePlayerMessage((ErrorMessage) o);
		}
		else if (o instanceof PreviewErrorMessage)
		{
			handlePlayerMessage((PreviewErrorMessage) o);
		}
		else if (o instanceof PreviewPlayMessage)
		{
			handlePlayerMessage((PreviewPlayMessage) o);
		}
		else if (o instanceof PreviewStopMessage)
		{
			handlePlayerMessage((PreviewStopMessage) o);
		}
		else
		{
			Log.d(sTag, "No hander for message: " + o);
		}
	}

	/**
	 * Get the list of current listeners for a thread safe iterator that can safely add and remove items
	 * whilst looping
	 *
	 * @return a list of the current listeners
	 */
	public List<PlayerServiceListener> getCurrentListeners()
	{
		synchronized (mListeners)
		{
			// The copy is taken under the lock, but callbacks run after the lock is released; a
			// listener can add or remove listeners during a loop without disturbing the iteration.
			return new ArrayList<>(mListeners);
		}
	}

	private void handlePlayerMessage(PlayMessage message)
	{
		for (PlayerServiceListener listener : getCurrentListeners())
		{
			listener.onMusicPlay();
		}
	}

	private void handlePlayerMessage(StopMessage message)
	{
		for (PlayerServiceListener listener : getCurrentListeners())
		{
			listener.onMusicStop();
		}
	}

	private void handlePlayerMessage(PauseMessage message)
	{
		for (PlayerServiceListener listener : getCurrentListeners())
		{
			listener.onMusicPause();
		}
	}

	private void handlePlayerMessage(TrackTimePositionChangeMessage message)
	{
		for (PlayerServiceListener listener : getCurrentListeners())
		{
			listener.onTrackTimePositionChange(message.getPosition());
		}
	}

	private void handlePlayerMessage(NewTrackMessage message)
	{
		for (PlayerServiceListener listener : getCurrentListeners())
		{
			listener.onNewTrack(message.getTrack());
		}
	}

	private void handlePlayerMessage(RepeatMessage message)
	{
		for (PlayerServiceListener listener : getCurrentListeners())
		{
			listener.onRepeat(message.getRepeatState());
		}
	}


	private void handlePlayerMessage(PlayPlayListAtMessage message)
	{
		for (PlayerServiceListener listener : getCurrentListeners())
		{
			listener.onNewPlaylist(message.getPlaylist());
		}
	}


	private void handlePlayerMessage(ShuffleMessage message)
	{
		for (PlayerServiceListener listener : getCurrentListeners())
		{
			listener.onShuffle(message.getShuffleState());
		}
	}

	/**
	 * Only notifies the newly registered listeners, not all other listeners.
	 */
	private void handlePlayerMessage(ClientRegisteredMessage message)
	{
		// Callbacks run while this lock is held, unlike the broadcasts, which iterate over a copy.
		synchronized (mListenersToRegister)
		{
			for (PlayerServiceListener listener : mListenersToRegister)
			{
				// The argument order differs from the message constructor: shuffle comes before
				// repeat, and the player state is last.
				listener.onRegistered(message.getCurrentTrack(), message.getPositionInTrack(), message.getShuffleState(), message.getRepeateState(), message.getPlayerState());
			}
			// Clearing ensures that each queued listener gets one onRegistered per registration
			// message.
			mListenersToRegister.clear();
		}
	}

	/**
	 * Add all of the listeners that are already registered to the list to be registered
	 */
	private void handlePlayerMessage(ClientUnregisteredMessage message)
	{
		synchronized (mListenersToRegister)
		{
			mListenersToRegister.clear();
			// This nests the mListeners lock inside the mListenersToRegister lock; a path that
			// nests them the other way could deadlock with this one.
			mListenersToRegister.addAll(getCurrentListeners());
		}
	}

	private void handlePlayerMessage(ErrorMessage message)
	{
		for (PlayerServiceListener listener : getCurrentListeners())
		{
			listener.onError(message.getMessageText());
		}
	}

	private void handlePlayerMessage(PreviewErrorMessage message)
	{
		for (PlayerServiceListener listener : getCurrentListeners())
		{
			listener.onPreviewError(message.getURL(), message.getMessageText());
		}
	}

	private void handlePlayerMessage(PreviewPlayMessage message)
	{
		for (PlayerServiceListener listener : getCurrentListeners())
		{
			listener.onPreviewPlay(message.getURL());
		}
	}

	private void handlePlayerMessage(PreviewStopMessage message)
	{
		for (PlayerServiceListener listener : getCurrentListeners())
		{
			listener.onPreviewStop(message.getURL());
		}
	}
	//endregion
}
