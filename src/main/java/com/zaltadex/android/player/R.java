package com.zaltadex.android.player;

public final class R {

	public static final class string {

		public static final int hello = 0x7F0C000F;

		public static final int app_name = 0x7F0C0010;

		public static final int unknown_artist = 0x7F0C0011;

		public static final int unknown_title = 0x7F0C0012;

		public static final int shuffle_all = 0x7F0C0013;

		public static final int play_all = 0x7F0C0014;

		public static final int shuffle_success = 0x7F0C0015;

		public static final int link_artist_back = 0x7F0C0016;

		public static final int player_loading = 0x7F0C0017;

		public static final int playlist_edit = 0x7F0C0018;

		public static final int playlist_done = 0x7F0C0019;

		public static final int no_content = 0x7F0C001A;

		public static final int error_failed_play = 0x7F0C001B;

		public static final int error_failed_next = 0x7F0C001C;

		public static final int error_failed_previous = 0x7F0C001D;

		public static final int error_no_subscription = 0x7F0C001E;

		public static final int info_not_available = 0x7F0C001F;

		public static final int my_music_artists = 0x7F0C0020;

		public static final int my_music_albums = 0x7F0C0021;

		public static final int my_music_songs = 0x7F0C0022;

		public static final int my_music_playlists = 0x7F0C0023;

		public static final int my_music_downloaded = 0x7F0C0024;

		public static final int player_init_title = 0x7F0C0025;

		public static final int player_init_content = 0x7F0C0026;

		public static final int playlists_create_playlist = 0x7F0C0027;

		public static final int playlists_rename_playlist = 0x7F0C0028;

		public static final int playlists_playqueue = 0x7F0C0029;

		public static final int playlists_recently_added = 0x7F0C002A;

		public static final int playlists_empty = 0x7F0C002B;

		public static final int playlists_empty_name = 0x7F0C002C;

		public static final int cm_player_play = 0x7F0C002D;

		public static final int cm_player_delete = 0x7F0C002E;

		public static final int cm_player_see_more_of_this_artist = 0x7F0C002F;

		public static final int cm_player_see_rest_of_album = 0x7F0C0030;

		public static final int cm_player_delete_playlist = 0x7F0C0031;

		public static final int cm_player_remove_from_playlist = 0x7F0C0032;

		public static final int cm_player_rename_playlist = 0x7F0C0033;

		public static final int cm_player_share = 0x7F0C0034;

		public static final int cm_player_share_fb = 0x7F0C0035;

		public static final int cm_player_add_to_playlist = 0x7F0C0036;

		public static final int cm_player_add_to_new_playlist = 0x7F0C0037;

		public static final int cm_player_add_to_playqueue = 0x7F0C0038;

		public static final int cm_player_view_quick_list = 0x7F0C0039;

		public static final int player_menu = 0x7F0C003A;

		public static final int share_artist = 0x7F0C003B;

		public static final int share_album = 0x7F0C003C;

		public static final int share_track = 0x7F0C003D;

		public static final int dialog_delete_track_confirmation_title = 0x7F0C003E;

		public static final int dialog_delete_album_confirmation_title = 0x7F0C003F;

		public static final int dialog_delete_playlist_confirmation_title = 0x7F0C0040;

		public static final int dialog_delete_confirm = 0x7F0C0041;

		public static final int dialog_delete_cancel = 0x7F0C0042;

		public static final int dialog_facebook_title = 0x7F0C0043;

		public static final int dialog_facebook_confirm = 0x7F0C0044;

		public static final int dialog_facebook_cancel = 0x7F0C0045;
	}

	public static final class drawable {

		public static final int close = 0x7F02007B;

		public static final int facebook_icon = 0x7F020097;

		public static final int ic_action_cancel = 0x7F0200AE;

		public static final int ic_action_playback_next = 0x7F0200B2;

		public static final int ic_action_playback_pause = 0x7F0200B3;

		public static final int ic_action_playback_play = 0x7F0200B4;
	    
	    public static final int ic_notification = 0x7F0200C9;

	}

	public static final class id {

		public static final int cancel = 0x7F07009F;
		
		public static final int custom_notification = 0x7F07010C;

	    public static final int play_toggle = 0x7F07010D;

	    public static final int skip = 0x7F07010E;

	    public static final int title = 0x7F07010F;

	    public static final int artist = 0x7F070110;
	}

	public static final class layout {

		public static final int main = 0x7F030048;
		
		public static final int player_notification = 0x7F030057;

	}

	public static final class attr {

		public static final int state_playing = 0x7F01006F;

		public static final int state_paused = 0x7F010070;

		public static final int state_stopped = 0x7F010071;

		public static final int state_preview_playing = 0x7F010072;

		public static final int contentDescriptionStop = 0x7F010073;
	}

	public static final class styleable {

		public static final int[] playButton = { R.attr.state_playing, R.attr.state_paused,
				R.attr.state_stopped };

		public static final int[] previewButton = { R.attr.state_preview_playing,
				R.attr.contentDescriptionStop };

		public static final int playButton_state_playing = 0;

		public static final int playButton_state_paused = 1;

		public static final int playButton_state_stopped = 2;

		public static final int previewButton_state_preview_playing = 0;

		public static final int previewButton_contentDescriptionStop = 1;
	}
}
