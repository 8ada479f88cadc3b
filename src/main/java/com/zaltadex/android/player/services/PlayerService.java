/*
 * Bound Android service that owns the Player, runs commands sent by client Messengers and sends
 * player events back to every registered client. Each incoming Message arrives through the
 * Messenger returned by onBind. PlayerServiceHandler maps msg.what through PlayerServiceMessage to
 * a handle method, and that method calls Player. Player events come back through
 * MessagingPlayerServiceListener, which updates mCurrentTrack and mPlaying, the foreground
 * notification and the wake lock before it sends a PlayerMessage to each Messenger in
 * mClientHandlers. The notification's buttons send broadcasts, which the three receivers
 * registered in onCreate turn back into mediator calls.
 */
package com.zaltadex.android.player.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.ILwmPlayerApp;
import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.android.player.R;
import com.zaltadex.android.player.exceptions.NoPreviousSongException;
import com.zaltadex.android.player.messages.ClientRegisteredMessage;
import com.zaltadex.android.player.messages.ClientUnregisteredMessage;
import com.zaltadex.android.player.messages.ErrorMessage;
import com.zaltadex.android.player.messages.NewTrackMessage;
import com.zaltadex.android.player.messages.PauseMessage;
import com.zaltadex.android.player.messages.PlayMessage;
import com.zaltadex.android.player.messages.PlayerMessage;
import com.zaltadex.android.player.messages.PreviewErrorMessage;
import com.zaltadex.android.player.messages.PreviewPlayMessage;
import com.zaltadex.android.player.messages.PreviewStopMessage;
import com.zaltadex.android.player.messages.RepeatMessage;
import com.zaltadex.android.player.messages.ShuffleMessage;
import com.zaltadex.android.player.messages.StopMessage;
import com.zaltadex.android.player.messages.TrackTimePositionChangeMessage;
import com.zaltadex.android.player.models.Player;
import com.zaltadex.android.player.receivers.ExitReceiver;
import com.zaltadex.android.player.receivers.PlayPauseReceiver;
import com.zaltadex.android.player.receivers.SkipReceiver;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceListener;
import com.zaltadex.player.PlayerServiceMediator;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayerService extends Service {
    // Core
    private static final String sTag = LogHelper.getLogTag(PlayerService.class);
    /**
     * Messengers of registered clients, kept in a HashSet so a client that registers twice is
     * stored once. Every access locks the set itself, because sendMessage can remove a failed
     * messenger while other code is reading the set.
     */
    private final Set<Messenger> mClientHandlers = new HashSet<Messenger>();
    /**
     * One listener instance, so onDestroy unregisters exactly the object that the init thread
     * registered.
     */
    private final MessagingPlayerServiceListener mListener = new MessagingPlayerServiceListener();
    /**
     * Extra key on the play/pause broadcast. True means the notification was built while playing,
     * so a tap pauses; false means a tap plays.
     */
    public static final String IS_PLAYING = "is_playing";
    private ILwmPlayerApp mApplication;
    // Handles all messages from clients
    private final Messenger mClientMessenger = new Messenger(new PlayerServiceHandler(this));
    public static String PLAYER_MESSAGE = "PLAYER_MESSAGE";

    // Player
    private Player mPlayer;
    /**
     * Track whose title and artist the notification shows. It is set by onRegistered and
     * onNewTrack.
     */
    private Track mCurrentTrack;

    // Notifications
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    /**
     * One id is used for startForeground, notify and cancel, so all of them act on the same
     * notification.
     */
    private final static int NOTIFICATION_ID = 2000;
    private PendingIntent mContentIntent;
    private SkipReceiver mSkipReceiver;
    private PlayPauseReceiver mPlayPauseReceiver;
    private ExitReceiver mExitReceiver;
    /**
     * The play/pause action gets the package name and "_" as a prefix, both when the receiver is
     * registered and when the intent is built. The skip and exit actions are used as they stand.
     * Each pair must match, or the taps reach no receiver.
     */
    private static final String PLAY_PAUSE_EVENT = "play_pause";
    private static final String SKIP_EVENT = "skip_event";
    private static final String EXIT_EVENT = "exit_event";
    /**
     * True from onStartPlaying until onPausePlaying or onStopPlaying. It picks the toggle icon and
     * the IS_PLAYING value, and updateNotification only redraws while it is true.
     */
    private boolean mPlaying;

    // Wake Lock
    private PowerManager.WakeLock wakeLock = null;

    @Override
    public void onCreate() {
        Log.d(sTag, "onCreate() called.");

        // Without mounted external storage the service stops itself and leaves mPlayer null, which
        // onDestroy checks for.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            stopSelf();
        } else {

            mApplication = (ILwmPlayerApp) getApplication();

            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Begins in the stopped state: not in the foreground, no wake lock, and mPlaying
            // false.
            onStopPlaying();

            Intent notificationIntent = new Intent(PlayerService.this, mApplication.getLwmPlayer().getPlayerActivity());
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
            // SINGLE_TOP reuses the activity if it is already on top instead of stacking a new
            // one.
            mContentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            final LwmPlayer lwmPlayer = mApplication.getLwmPlayer();
            mPlayer = new Player(lwmPlayer, getApplicationContext(), lwmPlayer.getContentResolverHelper());

            // Playlists load off the calling thread. The listener is registered only after
            // playlistsLoaded returns, so no player events reach clients before then. An
            // SQLException stops the service.
            Thread initThread = new Thread() {

                public void run() {

                    try {
                        lwmPlayer.initPlaylists();

                        mPlayer.playlistsLoaded();
                        mPlayer.registerListener(mListener);
                    } catch (SQLException e) {
                        Log.e(sTag, "Error loading playlists, stopping service.");
                        stopSelf();
                    }
                }
            };

            initThread.start();

            mPlayPauseReceiver = new PlayPauseReceiver();
            mSkipReceiver = new SkipReceiver();
            mExitReceiver = new ExitReceiver();

            // The receivers are registered at run time, so they only get broadcasts while the
            // service exists. onDestroy unregisters all three.
            registerReceiver(mPlayPauseReceiver, new IntentFilter(getApplicationContext().getPackageName() + "_" + PLAY_PAUSE_EVENT));
            registerReceiver(mSkipReceiver, new IntentFilter(SKIP_EVENT));
            registerReceiver(mExitReceiver, new IntentFilter(EXIT_EVENT));
        }
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d(sTag, "onDestroy() called.");
        // Nothing was set up when external storage was not mounted
        if (mPlayer == null) {
            return;
        }
        // Stops the preview first, then main playback, before the listener is removed, so the stop
        // events can still reach clients.
        mPlayer.stopPreview();
        mPlayer.stop();

        mPlayer.unregisterListener(mListener);
        unregisterReceiver(mSkipReceiver);
        unregisterReceiver(mPlayPauseReceiver);
        unregisterReceiver(mExitReceiver);
    }

    public IBinder onBind(Intent intent) {
        // Clients reach the service only through this Messenger. Every Message they send is queued
        // to PlayerServiceHandler.
        return mClientMessenger.getBinder();
    }

    /**
     * Handlers
     */

    // Messages from a client
    private void handleRegister(Message msg) {
        // replyTo is both the client's identity in the set and where replies go. A request without
        // it is logged and ignored.
        if (msg.replyTo != null) {
            synchronized (mClientHandlers) {
                mClientHandlers.add(msg.replyTo);
            }

            Log.d(sTag, "Registering: " + msg.replyTo.toString());

            // A snapshot of the current song, position, state, shuffle and repeat, so a new client
            // can show the right state without waiting for the next event.
            final ClientRegisteredMessage message = new ClientRegisteredMessage(
                    mPlayer.getPlayqueue().getCurrentSong(),
                    mPlayer.getCurrentPosition(),
                    mPlayer.getPlayerState(), mPlayer.isShuffle(), mPlayer.isRepeat());

            Log.d(sTag, "Sending: " + message.toString());
            sendMessage(message, msg.replyTo);
        } else {
            Log.w(sTag, "Registration request with no reply-to.");
        }
    }

    /**
     * Removing a messenger that is not in the set changes nothing. The confirmation still goes to
     * replyTo, and sendMessage drops it if replyTo is null.
     */
    private void handleUnregister(Message msg) {
        synchronized (mClientHandlers) {
            mClientHandlers.remove(msg.replyTo);
        }

        sendMessage(new ClientUnregisteredMessage(), msg.replyTo);
    }

    private void handlePlay(Message msg) {
        // Start the player, or the given track.
        // Track could be null so handle carefully
        Track track = null;
        // msg.obj is optional. Null resumes the current queue, a Track starts that track, and any
        // other type sends an ErrorMessage to the sender only, leaving the player untouched.
        if (msg.obj != null) {
            if (msg.obj instanceof Track) {
                track = (Track) msg.obj;
            } else {
                sendMessage(new ErrorMessage("Illegal Argument: " + msg.obj.getClass().getName()), msg.replyTo);
                return;
            }
        }

        if (track == null) {
            try {
                mPlayer.play();
            } catch (Exception e) {
                Log.e(sTag, "Error starting the player", e);
                // The failure goes to the sender if it is not registered, and to every registered
                // client.
                notifyClientHandlers(new ErrorMessage(getApplicationContext().getString(R.string.error_failed_play)), msg.replyTo);
            }
        } else {
            mPlayer.playSong(track);
        }
    }

    private void handlePlayAt() {

    }

    private void handlePause() {
        mPlayer.pause();
    }

    private void handleStop() {
        mPlayer.stop();
    }

    private void handleShuffle(Message msg) {
        // msg.obj is cast to Boolean, so any other type throws ClassCastException on the handler
        // thread.
        mPlayer.setShuffle((Boolean) msg.obj);
    }

    private void handleRepeat(Message msg) {
        mPlayer.setRepeat((Boolean) msg.obj);
    }

    private void handlePlayPlaylist(Message msg) {
        //Start playing a playlist
        Playlist playlist;
        try {
            // Errors from the lookup or from Player are logged, and only the sender is told, using
            // the exception's message.
            playlist = retrievePlaylist(msg);
            mPlayer.playPlaylist(playlist);
        } catch (Exception e) {
            Log.e(sTag, e.getMessage(), e);
            sendMessage(new ErrorMessage(e.getMessage()), msg.replyTo);
        }
    }

    private void handlePlayPlaylistAt(Message msg) {
        //Start playing a playlist starting at a particular song
        Playlist playlist;
        try {
            playlist = retrievePlaylist(msg);
            // Here arg1 carries the playlist id (used when obj is null) and arg2 the start index.
            // Example: obj null, arg1 7, arg2 3 looks up playlist 7 and starts at index 3.
            int positionInList = msg.arg2;
            mPlayer.playListAt(playlist, positionInList);
        } catch (Exception e) {
            Log.e(sTag, e.getMessage(), e);
            sendMessage(new ErrorMessage(e.getMessage()), msg.replyTo);
        }
    }

    private Playlist retrievePlaylist(Message msg) {
        Playlist playlist;
        //If a DTO is sent, use it
        if (msg.obj != null) {
            if (msg.obj instanceof Playlist) {
                playlist = (Playlist) msg.obj;
            } else {
                throw new IllegalArgumentException("Illegal Argument: " + msg.obj.getClass().getName());
            }
        }
        // Otherwise look the playlist up by its ID.
        else {
            // arg1 is widened to long for the DAO lookup. An unset arg1 is 0, so that id is looked
            // up.
            int playlistID = msg.arg1;
            playlist = mApplication.getLwmPlayer().getDatabaseAdapter().getPlaylistDAO().getPlaylist((long) playlistID);
        }
        return playlist;
    }

    private void handlePlaySongs(Message msg) {
        try {
            List<Track> checkedList = retrieveTrackList(msg);
            mPlayer.playTracks(checkedList);
        } catch (Exception e) {
            Log.e(sTag, e.getMessage(), e);
            sendMessage(new ErrorMessage(e.getMessage()), msg.replyTo);
        }
    }

    private void handlePlaySongsAt(Message msg) {
        try {
            //If a list of songs is delivered, play it.
            List<Track> checkedList = retrieveTrackList(msg);
            // For song lists the start index is in arg1, unlike the playlist variant, which uses
            // arg2, because the list itself travels in obj.
            int positionInList = msg.arg1;
            mPlayer.playTracks(checkedList, positionInList);
        } catch (Exception e) {
            Log.e(sTag, e.getMessage(), e);
            sendMessage(new ErrorMessage(e.getMessage()), msg.replyTo);
        }
    }

    private List<Track> retrieveTrackList(Message msg) {
        // The cast to Collection<Track> cannot check elements. Copying into a checked list makes
        // addAll throw ClassCastException at the first element that is not a Track, before Player
        // sees the list. A null obj is not a Collection, so it also reaches the else branch and
        // throws there.
        if (msg.obj instanceof Collection<?>) {
            Collection<Track> tracks = (Collection<Track>) msg.obj;
            List<Track> checkedList = Collections.checkedList(new ArrayList<Track>(tracks.size()), Track.class);
            checkedList.addAll(tracks);
            return checkedList;
        } else {
            throw new IllegalArgumentException("Illegal Argument: " + msg.obj.getClass().getName());
        }
    }

    private void handlePlayerPositionUpdated(Message msg) {
        // arg1 is passed to Player unchanged as the new position in the song.
        mPlayer.setPositionInSong(msg.arg1);
    }

    private void handleNext() {
        try {
            // Both catch branches send the same next-failure string to all registered clients. No
            // separate reply goes to the sender.
            mPlayer.next();
        } catch (NoPreviousSongException noPre) {
            Log.e(sTag, "Error starting the previous song", noPre);
            notifyClientHandlers(new ErrorMessage(getApplicationContext().getString(R.string.error_failed_next)));
        } catch (Exception e) {
            Log.e(sTag, "Error playing the previous song", e);
            notifyClientHandlers(new ErrorMessage(getApplicationContext().getString(R.string.error_failed_next)));
        }
    }

    private void handlePrevious() {
        try {
            // Both catch branches send the same previous-failure string to all registered clients.
            mPlayer.prev();
        } catch (NoPreviousSongException noPre) {
            Log.e(sTag, "Error starting the previous song", noPre);
            notifyClientHandlers(new ErrorMessage(getApplicationContext().getString(R.string.error_failed_previous)));
        } catch (Exception e) {
            Log.e(sTag, "Error playing the previous song", e);
            notifyClientHandlers(new ErrorMessage(getApplicationContext().getString(R.string.error_failed_previous)));
        }
    }

    public void handlePlayPreview(Message msg) {
        // msg.obj is cast to String; the same string comes back in preview events.
        mPlayer.playPreview((String) msg.obj);
    }

    public void handleStopPreview() {
        mPlayer.stopPreview();
    }

    /**
     * Sends the message to the given handler if it is not registered,
     * then to all registered handlers.
     *
     * @param message
     * @param handler
     */
    private void notifyClientHandlers(PlayerMessage message, Messenger handler) {
        // Makes sure the sender gets the message once even if it never registered, and a
        // registered sender is reached by the loop. Example: unregistered A sends, B and C are
        // registered, so A, B and C each receive it once. Locking again inside sendMessage works
        // because Java monitors are reentrant.
        synchronized (mClientHandlers) {
            if (!mClientHandlers.contains(handler)) {
                sendMessage(message, handler);
            }
            notifyClientHandlers(message);
        }
    }

    private void notifyClientHandlers(PlayerMessage message) {
        synchronized (mClientHandlers) {
            // Loops over a copy because sendMessage removes a messenger that failed. Removing from
            // the set while iterating it directly would throw ConcurrentModificationException.
            for (final Messenger element : new ArrayList<Messenger>(mClientHandlers)) {
                sendMessage(message, element);
            }
        }
    }

    private void sendMessage(PlayerMessage message, Messenger handler) {
        // A null messenger, such as a Message sent without replyTo, is dropped without error.
        if (handler == null) {
            return;
        }
        try {
            // A fresh Message is obtained for each send because one Message cannot be queued
            // twice. On a RemoteException the messenger is removed from the set.
            Message m = Message.obtain();
            m.obj = message;
            handler.send(m);
        } catch (RemoteException re) {
            re.printStackTrace();
            synchronized (mClientHandlers) {
                mClientHandlers.remove(handler);
            }
        }
    }

    public interface IPlayerServiceConnector {
        void sendMessage(PlayerServiceMessage message, Object obj);
    }

    /**
     * Integer codes that clients put in Message.what. Each must be unique, since s_IDMap is keyed
     * by them. No constant uses 2 or 13, so getEnumFromID returns null for those. Example:
     * getEnumFromID(14) gives PLAY_PLAY_LIST.
     */
    public enum PlayerServiceMessage {
        REGISTER_PLAYER_CLIENT(0),
                UNREGISTER_PLAYER_CLIENT(1),
        PLAY(3),
        PLAY_AT(4),
        NEXT(5),
        PREVIOUS(6),
        PAUSE(7),
        STOP(8),
        SHUFFLE(9),
        REPEAT(10),
        PLAY_PLAY_LIST_AT(11),
        PLAYER_POSITION_UPDATED(12),
        PLAY_PLAY_LIST(14),
        PLAY_PREVIEW(15),
        STOP_PREVIEW(16),
        PLAY_SONGS(17),
        PLAY_SONGS_AT(18);


        /**
         * Filled once in the static block below. Enum constants are built before an enum's static
         * initializer runs, so values() is complete there.
         */
        private static SparseArray<PlayerServiceMessage> s_IDMap = new SparseArray<PlayerServiceMessage>();

        static {
            for (PlayerServiceMessage serviceMessage : PlayerServiceMessage.values()) {
                s_IDMap.put(serviceMessage.getIntValue(), serviceMessage);
            }
        }

        private final int mIntValue;

        PlayerServiceMessage(int intVal) {
            mIntValue = intVal;
        }

        public int getIntValue() {
            return mIntValue;
        }

        public static PlayerServiceMessage getEnumFromID(int id) {
            // SparseArray.get returns null for an id that has no constant.
            return (PlayerServiceMessage) s_IDMap.get(id);
        }
    }

    private static final class PlayerServiceHandler extends Handler {
        private final WeakReference<PlayerService> mPLayerReference;

        public PlayerServiceHandler(final PlayerService playerService) {
            mPLayerReference = new WeakReference<PlayerService>(playerService);
        }

        /**
         * get() returns null once the service has been garbage collected. The switch runs every
         * command on the thread of this Handler's Looper, which belongs to the thread that created
         * the service, so commands run one at a time in arrival order.
         */
        public void handleMessage(Message msg) {
            PlayerService playerService = mPLayerReference.get();

            PlayerServiceMessage messageType = PlayerServiceMessage.getEnumFromID(msg.what);
            // Log the message type
            Log.d(sTag, messageType.toString() + " message recieved.");

            switch (messageType) {
                case REGISTER_PLAYER_CLIENT:
                    playerService.handleRegister(msg);
                    break;
                case UNREGISTER_PLAYER_CLIENT:
                    playerService.handleUnregister(msg);
                    break;
                case PLAY:
                    playerService.handlePlay(msg);
                    break;
                case PLAY_AT:
                    playerService.handlePlayAt();
                    break;
                case PAUSE:
                    playerService.handlePause();
                    break;
                case STOP:
                    playerService.handleStop();
                    break;
                case SHUFFLE:
                    playerService.handleShuffle(msg);
                    break;
                case REPEAT:
                    playerService.handleRepeat(msg);
                    break;
                case NEXT:
                    playerService.handleNext();
                    break;
                case PREVIOUS:
                    playerService.handlePrevious();
                    break;
                case PLAY_PLAY_LIST:
                    playerService.handlePlayPlaylist(msg);
                    break;
                case PLAY_PLAY_LIST_AT:
                    playerService.handlePlayPlaylistAt(msg);
                    break;
                case PLAY_SONGS:
                    playerService.handlePlaySongs(msg);
                    break;
                case PLAY_SONGS_AT:
                    playerService.handlePlaySongsAt(msg);
                    break;
                case PLAYER_POSITION_UPDATED:
                    playerService.handlePlayerPositionUpdated(msg);
                    break;
                case PLAY_PREVIEW:
                    playerService.handlePlayPreview(msg);
                    break;
                case STOP_PREVIEW:
                    playerService.handleStopPreview();
                    break;
            }

        }
    }

    /**
     * Receives Player callbacks and turns each into local state changes, notification updates and
     * messages to clients.
     */
    private class MessagingPlayerServiceListener implements PlayerServiceListener {

        @Override
        public void onRegistered(Track currentTrack, int positionInTrack, boolean shuffleState, boolean repeateState, PlayerServiceMediator.PlayerState playerState) {
            Log.d(sTag, String.format("onRegistered: '%s', %s", currentTrack == null ? "null" : currentTrack.getTitle(), playerState.name()));
            mCurrentTrack = currentTrack;
            if (playerState == PlayerServiceMediator.PlayerState.PLAYING) {
                onStartPlaying();
            }
        }

        @Override
        public void onMusicPlay() {
            Log.d(sTag, "onMusicPlay");
            // The foreground notification and wake lock are set up before clients are told.
            onStartPlaying();
            notifyClientHandlers(new PlayMessage());
        }

        @Override
        public void onNewTrack(Track track) {
            Log.d(sTag, String.format("onNewTrack: %s", track == null ? "null" : track.getTitle()));
            mCurrentTrack = track;
            // updateNotification only redraws while playing. A track change while paused shows on
            // the next configureNotification call.
            updateNotification();
            notifyClientHandlers(new NewTrackMessage(track));
        }

        @Override
        public void onMusicPause() {
            Log.d(sTag, "onMusicPause");
            onPausePlaying();

            // From Honeycomb on, the service stays in the foreground and the notification is
            // redrawn with a play icon so the user can resume from it. On older versions the
            // notification has no buttons, so it is cancelled and the service leaves the
            // foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                configureNotification();
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            } else {
                mNotificationManager.cancel(NOTIFICATION_ID);
                stopForeground(true);
            }

            notifyClientHandlers(new PauseMessage());
        }

        @Override
        public void onMusicStop() {
            Log.d(sTag, "onMusicStop");

            // Leaves the foreground, removes the notification and releases the wake lock.
            onStopPlaying();

            notifyClientHandlers(new StopMessage());
        }

        @Override
        public void onTrackTimePositionChange(int nowTime) {
            // Forwarded unchanged; the service keeps no position of its own.
            notifyClientHandlers(new TrackTimePositionChangeMessage(nowTime));
        }

        @Override
        public void onShuffle(boolean shuffleState) {
            notifyClientHandlers(new ShuffleMessage(shuffleState));
        }

        @Override
        public void onRepeat(boolean repeatState) {
            notifyClientHandlers(new RepeatMessage(repeatState));
        }

        @Override
        public void onNewPlaylist(Playlist p) {

        }

        @Override
        public void onError(String errorText) {
            // Player errors go to every registered client as ErrorMessage.
            notifyClientHandlers(new ErrorMessage(errorText));
        }

        @Override
        public void onPreviewError(String previewUrl, String errorText) {
            // Preview events carry the preview string so clients can match them to their request.
            notifyClientHandlers(new PreviewErrorMessage(previewUrl, errorText));
        }

        @Override
        public void onPreviewPlay(String previewUrl) {
            notifyClientHandlers(new PreviewPlayMessage(previewUrl));
        }

        @Override
        public void onPreviewStop(String previewUrl) {
            notifyClientHandlers(new PreviewStopMessage(previewUrl));
        }

    }

    /**
     * Shows the notification and puts the service in the foreground
     */
    private void onStartPlaying() {
        // mPlaying is set before configureNotification so the pause icon and IS_PLAYING true are
        // used. The partial wake lock keeps the CPU running while the screen is off.
        Log.d(sTag, "onStartPlaying() called.");
        mPlaying = true;
        configureNotification();
        startForeground(NOTIFICATION_ID, mNotification);
        acquireWakeLock();
    }

    private void configureNotification() {
        Log.d(sTag, "configureNotification() - mPlaying: " + mPlaying);
        // The notification object is built once and reused. Its title comes from the track at
        // first build, and later calls only replace its views or event info. mCurrentTrack must be
        // non-null here.
        if (mNotification == null) {
            CharSequence tickerText = mCurrentTrack.getTitle() + " - " + mCurrentTrack.getPrimaryArtistName();

            NotificationCompat.Builder b = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(tickerText);

            b.setContentIntent(mContentIntent);
            mNotification = b.build();
            // FLAG_ONGOING_EVENT stops the user from swiping the notification away.
            mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        }

        RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.player_notification);

        Intent skipIntent = new Intent(SKIP_EVENT);
        Intent playPauseIntent = new Intent(getApplicationContext().getPackageName() + "_" + PLAY_PAUSE_EVENT);
        Intent exitIntent = new Intent(EXIT_EVENT);

        // Records the state at build time. Example: built while playing gives true, so a tap makes
        // PlayPauseReceiver pause; built while paused gives false, so a tap plays.
        if (mPlaying) {
            playPauseIntent.putExtra(IS_PLAYING, true);
        } else {
            playPauseIntent.putExtra(IS_PLAYING, false);
        }

        // All three use request code 0, and their distinct actions keep them apart. Only
        // play/pause uses FLAG_UPDATE_CURRENT, so its existing PendingIntent takes the new
        // IS_PLAYING value; otherwise the first value would stay and every tap would repeat the
        // same action.
        PendingIntent pendingSkipIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, skipIntent, 0);
        PendingIntent pendingExitIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, exitIntent, 0);
        PendingIntent pendingPlayPauseIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        contentView.setOnClickPendingIntent(R.id.play_toggle, pendingPlayPauseIntent);
        contentView.setOnClickPendingIntent(R.id.skip, pendingSkipIntent);
        contentView.setOnClickPendingIntent(R.id.cancel, pendingExitIntent);

        if (mPlaying) {
            contentView.setImageViewResource(R.id.play_toggle, R.drawable.ic_action_playback_pause);
        } else {
            contentView.setImageViewResource(R.id.play_toggle, R.drawable.ic_action_playback_play);
        }
        contentView.setTextViewText(R.id.title, mCurrentTrack.getTitle());

        contentView.setTextViewText(R.id.artist, mCurrentTrack.getPrimaryArtistName());

        // The custom RemoteViews with buttons is used only from Honeycomb on. Older versions get
        // plain title and artist text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mNotification.contentView = contentView;
        } else {
            CharSequence contentTitle = mCurrentTrack.getTitle();
            CharSequence contentText = mCurrentTrack.getPrimaryArtistName();
            mNotification.setLatestEventInfo(this, contentTitle, contentText, mContentIntent);
        }
    }

    private void updateNotification() {
        Log.d(sTag, "updateNotification() - mPlaying: " + mPlaying);
        // Does nothing while paused or stopped, so a new track never makes a non-playing
        // notification appear.
        if (mPlaying) {
            configureNotification();
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    /**
     * Removes the notification and takes the service out of the foreground
     */
    private void onStopPlaying() {
        // stopForeground(true) also removes the notification. onPausePlaying does not call it, so
        // pausing keeps the service in the foreground.
        stopForeground(true);
        releaseWakeLock();
        mPlaying = false;
    }

    private void onPausePlaying() {
        mPlaying = false;
        releaseWakeLock();
    }

    private void acquireWakeLock() {
        // The null check makes repeated calls do nothing, so at most one lock is held and one
        // release balances it.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PlayerWakeLock");
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Resetting to null makes a second release call do nothing, and lets acquireWakeLock
        // create a new lock next time.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
