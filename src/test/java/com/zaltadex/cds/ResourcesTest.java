/*
 * Checks under Robolectric that the app's resources and manifest match what its code expects. Rows
 * of LAYOUTS are inflated into a bare Activity, and each lookup spec is resolved against the
 * inflated tree by checkLookup. Rows of LAYOUTS_READ are never inflated: checkDeclared reads their
 * compiled XML instead. Both paths add to one list of problems, so a single assertion reports
 * every mismatch at once. Any layout in R.layout that neither table names is also reported. The
 * other tests format string resources with sample arguments and query the PackageManager for
 * declared components and intent filters; rId and viewClass turn names into resource ids and
 * classes by reflection.
 */
package com.zaltadex.cds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The resources and manifest the app's code uses: each layout holds the views its code looks up, of the
 * types the code casts them to and nested as the code walks them; each format string formats with the
 * arguments its callers pass; the manifest resolves the components the code starts, binds or is reached by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

	/**
	 * Layout name, then the views its code looks up: {@code id:Type} (Type: a class of android.widget,
	 * android.view or android.webkit, or a full class name). {@code a/b:Type} is b looked up inside a.
	 * {@code :Type@Parent} also needs the view's parent to be a Parent (the code casts its layout params).
	 * {@code #tag:Type} is found by tag, {@code ^:Type} is the root.
	 */
	private static final String[][] LAYOUTS = {
		// store detail pages
		{ "track_page", "item_name:TextView artist_name:TextView item_artwork:ImageView buy_item_parent:RelativeLayout@RelativeLayout"
				+ " buy_item_text:TextView buy_item_button:com.zaltadex.cds.views.TwoClickButton edit_button:ImageButton"
				+ " rental_button:Button item_progress:ProgressBar redownload_button:ImageButton header_list:ListView explicit_tag:View"
				+ " artist_title:LinearLayout artist_text:TextView artist_image:ImageView buy_album:RelativeLayout child_list:ListView" },
		{ "store_rbt_detail_page", "item_name:TextView artist_name:TextView item_artwork:ImageView buy_item_parent:RelativeLayout@RelativeLayout"
				+ " buy_item_text:TextView buy_item_button:com.zaltadex.cds.views.TwoClickButton edit_button:ImageButton"
				+ " rental_button:Button item_progress:ProgressBar redownload_button:ImageButton header_list:ListView explicit_tag:View"
				+ " validity_period:TextView" },
		{ "album_page", "album_image:ImageView artist_name:TextView album_name:TextView buy_album_parent:RelativeLayout"
				+ " buy_album_text:TextView buy_album_button:com.zaltadex.cds.views.TwoClickButton play_button:ImageButton"
				+ " rental_button:Button item_progress:ProgressBar redownload_button:ImageButton header_list:ListView child_list:ListView" },
		{ "playlist_page", "playlist_image:ImageView artist_name:TextView playlist_name:TextView buy_playlist_parent:RelativeLayout"
				+ " rental_button:Button buy_playlist_text:TextView buy_playlist_button:com.zaltadex.cds.views.TwoClickButton"
				+ " play_button:ImageButton item_progress:ProgressBar header_list:ListView child_list:ListView" },
		{ "album_review_page", "album_review_album_image:ImageView album_review_album_name:TextView album_review_album_review:TextView header_list:ListView" },
		{ "bio_page", "bio_artist_image:ImageView bio_artist_name:TextView bio_artist_text:TextView header_list:ListView" },
		{ "artist_page", "artist_title:View artist_image:ImageView artist_name:TextView artist_text:TextView more_text:TextView"
				+ " tab_set_host:com.zaltadex.cds.views.FragmentTabHost realtabcontent:FrameLayout tab_list_title:TextView" },
		{ "bundle_detail_page", "item_artwork:ImageView bundle_name:TextView bundle_caption:TextView music_preview_container:View"
				+ " music_preview_button:com.zaltadex.cds.views.PreviewButton ringback_preview_container:View"
				+ " ringback_preview_button:com.zaltadex.cds.views.PreviewButton ringtone_preview_container:View"
				+ " ringtone_preview_button:com.zaltadex.cds.views.PreviewButton bundle_options_list:LinearLayout" },
		{ "bundle_detail_item", "info_button:Button purchase_button:com.zaltadex.cds.views.TwoClickButton save_text:TextView"
				+ " ringback_group:RelativeLayout ringback_btn_container:FrameLayout ringback_edit_button:ImageButton ringback_text:TextView plus1:TextView"
				+ " ringtone_group:RelativeLayout ringtone_btn_container:FrameLayout ringtone_edit_button:ImageButton"
				+ " ringtone_redownload_button:ImageButton ringtone_progress:ProgressBar ringtone_text:TextView plus2:TextView"
				+ " track_group:RelativeLayout track_btn_container:FrameLayout track_edit_button:ImageButton"
				+ " track_redownload_button:ImageButton track_progress:ProgressBar track_text:TextView" },
		// tabbed screens
		{ "tab_set", "tab_set_host:com.zaltadex.cds.views.FragmentTabHost realtabcontent:FrameLayout tab_list_title:TextView" },
		{ "search_page", "tab_set_host:com.zaltadex.cds.views.FragmentTabHost realtabcontent:FrameLayout tab_list_title:TextView" },
		{ "ringtone_library", "tab_set_host:com.zaltadex.cds.views.FragmentTabHost realtabcontent:FrameLayout tab_list_title:TextView" },
		{ "player_artist_detail_page", "artist_image:ImageView artist_name:TextView artist_text:TextView"
				+ " tab_set_host:com.zaltadex.cds.views.FragmentTabHost realtabcontent:FrameLayout" },
		{ "my_ringback", "tab_set_host:com.zaltadex.cds.views.FragmentTabHost realtabcontent:FrameLayout"
				+ " ringback_library_not_available_view:View ringback_tabs:View ringback_library_not_available_text:TextView fragment_container:FrameLayout" },
		{ "download_page", "tab_set_host:TabHost tab_set_host/tabs:TabWidget tab_set_host/tabcontent:FrameLayout dummy_tab:View"
				+ " tab_list_title:TextView btn_external_locker:Button" },
		{ "tab_bg", "tabsText:TextView" },
		// lists and pages
		{ "chart_content_page", "text_chart_title:TextView child_list:ListView" },
		{ "chart_list_layout", "list_progress:ProgressBar list_view:ListView yesno_layout_id:LinearLayout confirm_cancel_layout:RelativeLayout"
				+ " confirm:ImageButton cancel:ImageButton yes:ImageButton no:ImageButton bottom_button_layout:LinearLayout buttombutton:Button" },
		{ "childlist", "child_list:ListView list_progress:ProgressBar" },
		{ "recommendation", "child_list:ListView" },
		{ "subscription_options_list_fragment", "child_list:ListView" },
		{ "contacts_list_page", "list_progress:ProgressBar list_view:ListView" },
		{ "redownload", "list_progress:ProgressBar listView1:ListView no_data:TextView" },
		{ "ringtone_tone_list", "ringtoneList:ListView" },
		{ "ringtone_by_artist_page", "ringtoneList:ListView" },
		{ "ringtone_select_page", "ringtoneList:ListView confirm_button:ImageButton cancel_button:ImageButton" },
		{ "settings_page", "settings_list:ListView" },
		{ "subscription_upsell", "list_progress:ProgressBar listView1:ListView buy_button:ImageButton no_data:TextView single_purchase:TextView" },
		{ "subscription_options_page", "supplementary_text:TextView fragment_container:FrameLayout" },
		{ "subscription_detail", "subscription_offer_title:TextView subscription_offer_desc:TextView subscription_confirmation_title:TextView"
				+ " extra_auth:EditText subscriptipon_cancel_button:Button subscriptipon_submit_button:Button" },
		{ "customer_care_page", "webViewText:WebView textViewReject:TextView" },
		{ "help_page", "help_text:WebView" },
		{ "splash", "splash_progress_bar:ProgressBar" },
		{ "empty", "" },
		{ "funds_status", "previous_button:Button next_button:Button code_edit_text:EditText remaining_balance_text:TextView"
				+ " remaining_balance_progress:ProgressBar" },
		{ "topup_layout", "spinner:View retrieving_info_view/cancel_button:Button enter_pin_view/insufficient_funds_webview:WebView"
				+ " enter_pin_view/pin_editview:EditText enter_pin_view/continue_button:Button enter_pin_view/cancel_button:Button"
				+ " general_view/title:TextView general_view/body_webview:WebView general_view/button_panel:View"
				+ " button_panel/two_buttons:View two_buttons/left_button:Button two_buttons/right_button:Button button_panel/single_button:Button" },
		{ "home_screen", "home_button_parent:ViewGroup" },
		{ "home_screen_banner_stack", "linear_layout:LinearLayout music_store_link:View ringbacks_store_link:View ringtones_store_link:View" },
		{ "title", "" },
		{ "ringtone_overview", "default_tone_textview:TextView icon:ImageView play_button:com.zaltadex.cds.views.PreviewButton"
				+ " specific_callers_button:ImageButton edit_default_tone:ImageButton" },
		{ "ringback_overview", "specific_callers_button:ImageButton loading_progress:ProgressBar edit_defaulttone:ImageButton"
				+ " default_playrule_title:TextView default_icon:ImageView default_play_button:com.zaltadex.cds.views.PreviewButton"
				+ " edit_afterhours_rbt:ImageButton after_hours_title:TextView after_hours_icon:ImageView"
				+ " afterhours_play_button:com.zaltadex.cds.views.PreviewButton shuffle_list_count_textview:TextView shuffle_edit_button:ImageButton" },
		// rows
		{ "childlist_empty", "^:TextView" },
		{ "context_menu", "#cm_image:ImageView #cm_text:TextView" },
		{ "childlistitem", "track_item_text1:TextView list_item_image_container:View list_item_image:ImageView"
				+ " list_item_image_container/list_item_image_play_stop_preview:com.zaltadex.cds.views.PreviewButton list_item_text_container:View"
				+ " list_item_text1:TextView@RelativeLayout list_item_text2:TextView list_item_explicit_tag:View"
				+ " list_item_btn:com.zaltadex.cds.views.TwoClickButton list_item_btn_info:Button list_item_btn_rental:Button"
				+ " list_item_edit_button:ImageButton list_item_redownload_button:ImageButton list_item_progress:ProgressBar"
				+ " list_more:TextView list_more_progress:ProgressBar" },
		{ "store_album_track_listitem", "track_item_text1:TextView list_item_preview_button:com.zaltadex.cds.views.PreviewButton"
				+ " list_item_text1:TextView list_item_text2:TextView list_item_explicit_tag:View"
				+ " list_item_btn:com.zaltadex.cds.views.TwoClickButton list_item_btn_info:Button list_item_btn_rental:Button"
				+ " list_item_edit_button:ImageButton list_item_redownload_button:ImageButton list_item_progress:ProgressBar"
				+ " list_more:TextView list_more_progress:ProgressBar list_item_text_container:View" },
		{ "headerlistitem", "track_item_image:ImageView track_item_text1:TextView track_item_text2:TextView track_item_progress:ProgressBar"
				+ " track_item_btn:TextView track_item_btn_rental:TextView" },
		{ "headerlistitem_small", "track_item_image:ImageView track_item_text1:TextView track_item_text2:TextView track_item_progress:ProgressBar"
				+ " track_item_btn:TextView track_item_btn_rental:TextView" },
		{ "contacts_list_item", "contact_name:TextView list_item_image:ImageView ringback_container:View ringback:TextView"
				+ " ringtone_container:View ringtone:TextView" },
		{ "downloadslistitem", "media_image:ImageView media_title:TextView download_status:TextView progress:com.zaltadex.cds.views.TextProgressBar"
				+ " pause_btn:Button play_btn:ImageButton reload_btn:Button facebook_btn:ImageView tweet_btn:ImageView" },
		{ "listitem_with_editbutton", "list_item_text1:TextView list_item_text2:TextView list_item_text3:TextView list_item_image:ImageView"
				+ " list_item_editbtn:ImageButton play_button:ImageButton" },
		{ "listitem_with_radiobutton", "list_item_title:TextView radioButton1:RadioButton play_button:ImageButton list_item_image:ImageView" },
		{ "listitem_with_checkbox", "list_item_title:TextView checkbox:CheckBox play_button:ImageButton list_item_image:ImageView" },
		{ "listitem_with_deletebutton", "list_item_title:TextView deleteButton:ImageButton play_button:ImageButton list_item_image:ImageView" },
		{ "redownload_row", "redownload_track_name:TextView redownload_artist_name:TextView redownload_remaining:TextView" },
		{ "ringtone_item", "item_image:ImageView item_text1:TextView item_text2:TextView item_play:com.zaltadex.cds.views.PreviewButton item_edit_button:ImageButton" },
		{ "ringtone_select_item", "item_image:ImageView item_text1:TextView item_text2:TextView item_play:com.zaltadex.cds.views.PreviewButton"
				+ " item_radio_button:RadioButton" },
		{ "ringtone_artist_item", "item_image:ImageView item_text1:TextView item_text2:TextView" },
		{ "settings_list_item", "txt_settings:TextView toggle_button:ToggleButton" },
		{ "subscription_detail_list_item", "title_text:TextView activated_text:TextView renewal_text:TextView credits_text:TextView unsubscribe_button:Button" },
		{ "subscription_options_list_item", "title_text:TextView pricing_text:TextView" },
		{ "subscription_row", "description:TextView purchase_subscription_button:ImageButton" },
		{ "sliding_menu__catageory_item", "text_view:TextView icon_view:ImageView" },
		{ "sliding_menu__navigation_item", "text_view:TextView icon_view:ImageView" },
		{ "sliding_menu__player_item", "text_view:TextView" },
		{ "banner_with_caption", "^:FrameLayout banner_image:ImageView banner_caption:TextView" },
		{ "banner_no_caption", "^:FrameLayout banner_image:ImageView" },
		// dialogs
		{ "player_create_playlist_dialog", "playlist_btn_create:ImageButton playlist_text_name:EditText playlist_text_error:TextView" },
		{ "wireless_dialog", "text_wireless:TextView button_cancel:Button button_change_wireless:Button progress_bar:ProgressBar" },
		{ "vpin_dialog_text_entry", "pin_editview:EditText" },
		{ "msisdn_and_pin_dialog_text_entry", "mdn_editview:EditText pin_editview:EditText" },
		{ "ringback_set_default_dialog", "^:ViewGroup layout_dlg_default:ViewGroup check_set_default:CheckBox check_set_after_hours:CheckBox" },
		{ "download_progressbar", "progress_horizontal:ProgressBar textview_status:TextView" },
		{ "list_layout", "list_view:ListView" },
		// player
		{ "player_empty_page", "" },
		{ "player_initial_page", "" },
		{ "player_main", "btnAlbumArt:ImageView btnPlay:ImageButton btnInfo:ImageButton btnNext:ImageButton btnPrev:ImageButton"
				+ " btnShuffle:ImageButton btnRepeat:ImageButton seekBar:SeekBar textArtist:TextView textTitle:TextView"
				+ " textTotalTime:TextView textRemainingTime:TextView" },
		{ "player_artist_bio_page", "bio_artist_image:ImageView bio_artist_name:TextView bio_artist_text:TextView text_artist_back:TextView" },
		{ "player_generic_list", "generic_list:ListView text_no_content:View loading:View" },
		{ "player_songs_page", "generic_list:ListView text_no_content:View loading:View songs_text_shuffle_all:TextView"
				+ " songs_btn_shuffle_all:Button songs_text_play_all:TextView songs_btn_play_all:Button" },
		{ "player_album_detail_page", "generic_list:ListView text_no_content:View loading:View album_img_album_art:ImageView"
				+ " album_text_album_name:TextView album_text_artist_name:TextView album_text_album_detail:TextView"
				+ " songs_text_shuffle_all:TextView songs_btn_shuffle_all:Button songs_text_play_all:TextView songs_btn_play_all:Button" },
		{ "player_playlist_detail_page", "generic_list:ListView text_no_content:View loading:View songs_text_shuffle_all:TextView"
				+ " songs_btn_shuffle_all:Button songs_text_play_all:TextView songs_btn_play_all:Button playlist_btn_edit:ImageButton"
				+ " playlist_btn_done:ImageButton playlist_text_title:TextView" },
		{ "player_playlists_page", "generic_list:ListView text_no_content:View loading:View playlists_text_create:TextView playlists_btn_add:Button" },
		{ "player_album_list_item", "list_item_image:ImageView list_item_text1:TextView list_item_text2:TextView list_item_btn_play:Button" },
		{ "player_artist_list_item", "list_item_image:ImageView list_item_text1:TextView list_item_text2:TextView list_item_text3:TextView" },
		{ "player_song_list_item", "list_item_image:ImageView list_item_text_container:View list_item_text1:TextView list_item_text2:TextView"
				+ " list_item_btn_play:Button list_item_img_drag:ImageView" },
		{ "player_playlist_list_item", "list_item_btn_play:Button list_item_text1:TextView list_item_text2:TextView" },
		// widget, notification
		{ "player_widget", "player_widget:RelativeLayout handle:View handle_content:View drawer:SlidingDrawer play_toggle:ImageButton"
				+ " skip:ImageButton prev:ImageButton title:TextView artist:TextView album_art:ImageView" },
		{ "widget_main", "next_btn:ImageView prev_btn:ImageView settings_btn:ImageView store_btn:ImageView search_btn:ImageView"
				+ " content_title:TextView content_text:TextView content_image:ImageView content:View" },
		{ "player_notification", "play_toggle:ImageView skip:View cancel:View title:TextView artist:TextView" },
		{ "widget_config", "save_btn:Button cancel_btn:Button widget_scroll:LinearLayout box_rotate:CheckBox select3:TextView" },
		{ "widget_search", "" },
		{ "main", "" },
	};

	/**
	 * Layouts whose views need the app (banners load through LwmMusicStoreApp, fragments need a
	 * FragmentActivity host), read from their XML: {@code id:Type}, the element's class being a Type.
	 */
	private static final String[][] LAYOUTS_READ = {
		{ "chart_collection_page", "sliding_banners:com.zaltadex.cds.views.AbstractScrollingBanners"
				+ " tab_set_host:com.zaltadex.cds.views.FragmentTabHost realtabcontent:FrameLayout tab_list_title:TextView" },
		{ "store_main_page", "sliding_banners:com.zaltadex.cds.views.AbstractScrollingBanners"
				+ " tab_set_host:com.zaltadex.cds.views.FragmentTabHost realtabcontent:FrameLayout tab_list_title:TextView" },
		{ "home_page_chooser", "btnHpcFT:ImageButton btnHpcRBT:ImageButton btnHpcRingTone:ImageButton btnMyRingtones:ImageButton"
				+ " btnMyMusic:ImageButton btnMyRingBack:ImageButton rbt_sliding_banners:com.zaltadex.cds.views.AbstractScrollingBanners"
				+ " rt_sliding_banners:com.zaltadex.cds.views.AbstractScrollingBanners ft_sliding_banners:com.zaltadex.cds.views.AbstractScrollingBanners"
				+ " linearHPC:View trackTitle:TextView artistName:TextView nowPlaying:ImageView btnPlay:Button btnPrev:Button"
				+ " btnNext:Button btnShuffle:Button btnRepeat:Button btnMenu:ImageButton seekBar:SeekBar" },
		{ "player_playlist_songs_activity", "titles:fragment" },
	};

	/**
	 * A plain Activity, rebuilt before each test. It is the context for inflating layouts and for
	 * getString, and it supplies the PackageManager and package name that the manifest test
	 * queries.
	 */
	private Activity mActivity;
	/**
	 * The Resources of mActivity. checkDeclared uses it to read raw layout XML, and the format
	 * test uses it to name failing strings by their entry name.
	 */
	private Resources mResources;

	/**
	 * Runs before every test, so no test sees views or state left behind by another.
	 */
	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so the object returned by
		// get() is a started activity rather than a bare constructed one.
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mResources = mActivity.getResources();
	}

	/**
	 * Checks every layout in one pass and fails once at the end, listing every problem found. A
	 * row is reported when its layout will not inflate, when a lookup is not found, when a view or
	 * its parent has the wrong type, or when a type name matches no class. A layout that is in
	 * R.layout but in neither table is also reported.
	 */
	@Test
	public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
		// Gets every layout name from both tables. The loop over R.layout's fields uses it to tell
		// which layouts no row covers.
		Set<String> checked = new HashSet<String>();
		// Problems are collected instead of asserted one by one, so a single run shows every
		// mismatch rather than only the first.
		List<String> problems = new ArrayList<String>();
		for (String[] row : LAYOUTS) {
			checked.add(row[0]);
			View root;
			try {
				// The throwaway FrameLayout is passed as the parent only so the root's layout_
				// attributes get LayoutParams. Because attachToRoot is false, the root is returned
				// on its own and has no parent.
				root = LayoutInflater.from(mActivity).inflate(rId("layout", row[0]), new android.widget.FrameLayout(mActivity), false);
			} catch (RuntimeException e) {
				// With no root there is nothing to look views up in, so this row's lookups are
				// skipped. The inflation error stands in for all of them.
				problems.add(row[0] + ": does not inflate: " + e);
				continue;
			}
			// Rows with an empty spec, such as "empty" or "main", yield no lookups, so for those
			// only inflation is checked.
			for (String lookup : split(row[1])) {
				String problem;
				try {
					// checkLookup returns null when the lookup holds, or a one-line description
					// otherwise. Only ClassNotFoundException is caught here. Any other exception,
					// such as a missing R.id field, ends the whole test with that exception
					// instead of being added to the list.
					problem = checkLookup(root, lookup);
				} catch (ClassNotFoundException e) {
					// Raised by viewClass when a Type in the spec names no class, for example a
					// misspelt custom view class. It is recorded so the remaining lookups still
					// run.
					problem = lookup + ": no class " + e.getMessage();
				}
				if (problem != null) {
					problems.add(row[0] + ": " + problem);
				}
			}
		}
		// These layouts hold views that cannot be built in a bare Activity, so they are checked
		// from XML. They still count as checked for the coverage loop below.
		for (String[] row : LAYOUTS_READ) {
			checked.add(row[0]);
			problems.addAll(checkDeclared(row[0], split(row[1])));
		}
		// Each public field of the generated R.layout is one layout. A layout added to the app
		// without a row in either table is reported here until a row is written for it. Names with
		// the two library prefixes are exempt.
		for (java.lang.reflect.Field field : R.layout.class.getFields()) {
			// ActionBarSherlock's own layouts come with the library
			if (!checked.contains(field.getName()) && !field.getName().startsWith("abs__") && !field.getName().startsWith("sherlock_")) {
				problems.add(field.getName() + ": layout not checked");
			}
		}
		// All problems are joined one per line into the failure message. An empty list passes.
		assertTrue(String.join("\n", problems), problems.isEmpty());
	}

	/** HomeScreenActivity starts what the tag of the clicked child of home_button_parent names. */
	@Test
	public void homeScreenButtonsCarryTheTagsTheScreenCompares() throws Exception {
		// No parent is passed here, so the root's layout_ attributes are ignored. That does not
		// matter, since only the children's tags are read.
		View root = LayoutInflater.from(mActivity).inflate(R.layout.home_screen, null);
		// The cast fails the test with a ClassCastException if home_button_parent is not a
		// ViewGroup.
		ViewGroup parent = (ViewGroup) root.findViewById(R.id.home_button_parent);
		// Only direct children are read, not deeper descendants. A child without a tag contributes
		// null, which then makes the set differ from the expected one.
		Set<Object> tags = new HashSet<Object>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			// Two children with the same tag collapse into one entry, so duplicates are not
			// detected. Only the set of distinct tags is compared.
			tags.add(parent.getChildAt(i).getTag());
		}
		Set<Object> expected = new HashSet<Object>();
		// The six tag strings, each read through getString, so the comparison uses the same text
		// the screen compares against.
		for (int id : new int[] { R.string.home_button_tag_chart, R.string.home_button_tag_listening, R.string.home_button_tag_hot,
				R.string.home_button_tag_downloads, R.string.home_button_tag_explayer, R.string.home_button_tag_search }) {
			expected.add(mActivity.getString(id));
		}
		// Set equality ignores order. It fails on a missing tag, on an extra tag, and on a child
		// with no tag.
		assertEquals(expected, tags);
	}

	/** Each format string with the arguments (and their types) its callers pass. */
	@Test
	public void formatStringsFormatWithTheirCallersArguments() {
		// getString(id, args) and String.format(getString(id), args)
		Object[][] formats = {
			{ R.string.aoc_text, "$1.99" },
			{ R.string.aoc_text, "$1.99", "$0.10" },
			{ R.string.aoc_text_no_fee, "$1.99" },
			{ R.string.bar_credits_remaining, 15 },
			{ R.string.cm_player_see_more_by_insert_artist, "Artist A" },
			{ R.string.delete_message, "Tone T" },
			{ R.string.delete_ringtone_message, "Tone T" },
			{ R.string.link_album_page, "Album A" },
			{ R.string.no_rbt_subscription_message, "$2.99" },
			{ R.string.renew_rbt_subscription_message, "$2.99" },
			{ R.string.rbt_popup_renew_tone, "$0.99" },
			{ R.string.rbt_tone_autorenew_toggle_on, "Song S" },
			{ R.string.rbt_tone_autorenew_toggle_off, "Song S" },
			{ R.string.rbt_validity_period, "30 days" },
			{ R.string.redownloads_remaining, 2 },
			{ R.string.renew_ringback_message, "Song S", "$0.99" },
			{ R.string.renew_success, "Song S" },
			{ R.string.ringback_remove_from_caller, "Song S", "Caller C" },
			{ R.string.ringback_tone_set_for_caller_success, "Caller C" },
			{ R.string.ringback_tone_set_for_caller_success_detailed, "Song S", "Default", "Caller C" },
			{ R.string.ringback_tone_set_success_detailed, "Song S", "Default" },
			{ R.string.save_amount, "$1.00" },
			{ R.string.share_album, "Album A", "Artist A" },
			{ R.string.share_artist, "Artist A" },
			{ R.string.share_track, "Song S", "Artist A", "Album A" },
			{ R.string.shuffle_list_message, "Song S" },
			{ R.string.shuffle_selection, 5 },
			{ R.string.subscription_credits_line, 3 },
			{ R.string.subscription_expires_line, "1/2/25" },
			{ R.string.subscription_renewal_line, "1/2/25" },
			{ R.string.subscription_required, "ringback" },
			{ R.string.subscription_status_line, "1/2/25" },
			{ R.string.topup_confirm_payment_webtext, "$10.00", "($9.00 plus tax)", "4111", "Song &amp; S", "$1.99", "$8.01" },
			{ R.string.topup_insufficient_funds_webtext, "$0.50", "$10.00" },
			{ R.string.topup_purchase_confirmation_text, "Song S", "$1.99" },
			{ R.string.topup_ringback_service_purchase_confirmation_webtext, "Ringback", "$2.99" },
			{ R.string.x_plus_tax, "$9.00" },
		};
		// Each row holds a string id followed by the arguments a caller passes. The aoc_text id
		// appears twice, once with one argument and once with two, because both calls exist.
		for (Object[] format : formats) {
			// Drops the id, leaving only the arguments. For the row { R.string.x_plus_tax, "$9.00"
			// }, args is { "$9.00" }.
			Object[] args = java.util.Arrays.copyOfRange(format, 1, format.length);
			// Formats through Resources, which is the getString(id, args) route callers take.
			String text = mActivity.getString((Integer) format[0], args);
			// The same string formatted through String.format, the other route callers take, must
			// give identical text. A placeholder that only one route can handle would make the two
			// results differ.
			assertEquals(text, String.format(mActivity.getString((Integer) format[0]), args));
			// every argument shows, except the fee of the two-argument aoc_text call, which the
			// one-argument call on the same string rules out
			int shown = (Integer) format[0] == R.string.aoc_text ? 1 : args.length;
			for (int i = 0; i < shown; i++) {
				// Numbers are checked by their String.valueOf form. For example,
				// bar_credits_remaining with 15 must contain "15". The failure message names the
				// resource entry, not its numeric id.
				assertTrue(mResources.getResourceEntryName((Integer) format[0]) + " lacks " + args[i], text.contains(String.valueOf(args[i])));
			}
		}
		// java.text.MessageFormat
		Object[][] messageFormats = {
			{ R.string.confirm_set_ringback, "Artist A", "Song S", "Caller C" },
			{ R.string.funds_added_message, "$5.00" },
			{ R.string.notify_music_download, 3, "s" },
			{ R.string.notify_ringtone_download, 1, "" },
			{ R.string.remaining_balance_label, new java.math.BigDecimal("12.50") },
			{ R.string.rename_playlist, "List L" },
		};
		// These strings use MessageFormat patterns, not printf patterns, so they are formatted and
		// checked separately.
		for (Object[] format : messageFormats) {
			Object[] args = java.util.Arrays.copyOfRange(format, 1, format.length);
			// In MessageFormat a single quote starts quoted text. An apostrophe left unescaped in
			// one of these strings would hide the placeholders after it, and the contains check
			// below would then catch the missing argument.
			String text = MessageFormat.format(mActivity.getString((Integer) format[0]), args);
			for (Object arg : args) {
				// MessageFormat shows a Number through the locale's NumberFormat, so the expected
				// text is built the same way. In an English default locale, the BigDecimal 12.50
				// is expected as "12.5", and 3 as "3".
				String shown = arg instanceof Number ? java.text.NumberFormat.getInstance().format(arg) : String.valueOf(arg);
				assertTrue(mResources.getResourceEntryName((Integer) format[0]) + " lacks " + arg, text.contains(shown));
			}
		}
		// The loop only checks that each argument appears somewhere. This line pins the whole
		// sentence for one case: with 3 and "s", the suffix must join "song" to give the exact
		// text.
		assertEquals("3 songs downloaded", MessageFormat.format(mActivity.getString(R.string.notify_music_download), 3, "s"));
	}

	/** Every component the code starts, binds or schedules, and the implicit intents it is reached by. */
	@Test
	public void manifestResolvesTheAppsComponents() throws Exception {
		// Components are looked up by their full class name under the package. An undeclared name
		// makes getActivityInfo and its siblings throw NameNotFoundException, which fails the test
		// through its throws clause.
		PackageManager pm = mActivity.getPackageManager();
		String pkg = mActivity.getPackageName();
		// The package name is pinned because every name below is built by prefixing
		// "com.zaltadex.", and the provider authority is built from pkg.
		assertEquals("com.zaltadex.cds", pkg);
		// Names relative to "com.zaltadex.", covering both the cds and android.player packages.
		String[] activities = {
			"cds.activities.SplashActivity", "cds.activities.DeeplinkActivity", "cds.activities.SearchTabActivity",
			"cds.activities.DownloadTabActivity", "cds.activities.AlertDialogActivity", "cds.activities.AlbumDetailActivity",
			"cds.activities.AlbumReviewListActivity", "cds.activities.ArtistBioActivity", "cds.activities.ArtistItemListActivity",
			"cds.activities.ArtistTabActivity", "cds.activities.BundleDetailActivity", "cds.activities.ChartCollectionListActivity",
			"cds.activities.ChartCollectionTabActivity", "cds.activities.ChartListActivity", "cds.activities.ChartListPageActivity",
			"cds.activities.ContactsActivity", "cds.activities.CustomerCareActivity", "cds.activities.FundsStatusActivity",
			"cds.activities.GenericContentListActivity", "cds.activities.HelpActivity", "cds.activities.HomePageChooserActivity",
			"cds.activities.HomeScreenActivity", "cds.activities.HomeTabActivity", "cds.activities.PlaylistDetailActivity",
			"cds.activities.RecommendedListActivity", "cds.activities.RedownloadActivity", "cds.activities.RingtoneDetailActivity",
			"cds.activities.SearchListActivity", "cds.activities.SettingsActivity", "cds.activities.SubscriptionDetailActivity",
			"cds.activities.SubscriptionOptionsActivity", "cds.activities.SubscriptionStatusListActivity",
			"cds.activities.SubscriptionUpsellActivity", "cds.activities.TopupAccountActivity", "cds.activities.TrackDetailActivity",
			"cds.activities.homescreens.StackOfBannersHomeScreen", "cds.activities.ringback.MyRingbackTabActivity",
			"cds.activities.ringback.RBTDetailActivity", "cds.activities.ringback.SelectRingBackActivity",
			"cds.activities.ringback.SelectShuffleListActivity", "cds.activities.ringtones.RingtoneSelectionListActivity",
			"cds.activities.ringtones.RingtonesByArtistListActivity", "cds.activities.ringtones.RingtonesLibraryTabActivity",
			"cds.providers.ApkManager", "cds.widget.WidgetConfigureActivity", "cds.widget.WidgetSearchActivity",
			"android.player.activities.PlayerActivity", "android.player.activities.mymusic.AlbumDetailActivity",
			"android.player.activities.mymusic.ArtistBioDetailActivity", "android.player.activities.mymusic.ArtistDetailActivity",
			"android.player.activities.mymusic.MyMusicActivity", "android.player.activities.mymusic.PlaylistSongsActivity",
		};
		for (String name : activities) {
			// assertNotNull uses the relative name as its message, so a failure says which
			// activity it was.
			assertNotNull(name, pm.getActivityInfo(new ComponentName(pkg, "com.zaltadex." + name), 0));
		}
		// Services the code starts or binds. Each must be declared as a service, not only as some
		// other component.
		for (String name : new String[] { "android.player.services.PlayerService", "cds.services.DownloadService",
				"cds.widget.WidgetShiftService", "cds.widget.WidgetUpdateService" }) {
			assertNotNull(name, pm.getServiceInfo(new ComponentName(pkg, "com.zaltadex." + name), 0));
		}
		// Broadcast receivers, including the widget provider, which the manifest must declare as a
		// receiver.
		for (String name : new String[] { "cds.widget.MusicStoreWidget", "cds.receivers.SubscriptionCacheReceiver",
				"android.player.receivers.PlayPauseReceiver", "android.player.receivers.SkipReceiver",
				"android.player.receivers.ExitReceiver" }) {
			assertNotNull(name, pm.getReceiverInfo(new ComponentName(pkg, "com.zaltadex." + name), 0));
		}
		// Looks the provider up by its authority, pkg + ".MediaProvider", and checks the class it
		// maps to. If the authority is not declared, resolveContentProvider gives no result and
		// the test fails.
		assertEquals("com.zaltadex.cds.providers.MediaProvider", pm.resolveContentProvider(pkg + ".MediaProvider", 0).name);

		// Each intent has setPackage, so only this app's activities are candidates, and the check
		// is that the named one is among the matches.
		assertResolves("cds.activities.SplashActivity",
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg));
		// A browsable VIEW link on an http URI must reach DeeplinkActivity. The host and path are
		// sample values that the manifest's data filter has to accept.
		assertResolves("cds.activities.DeeplinkActivity", new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://store.example/beta/music/deeplink/track/12")).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(pkg));
		// A search intent carrying a query, as delivered from the search UI, must reach
		// SearchTabActivity.
		assertResolves("cds.activities.SearchTabActivity",
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "q").setPackage(pkg));
		// The widget host sends this action to open configuration when a widget is added.
		assertResolves("cds.widget.WidgetConfigureActivity",
				new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").setPackage(pkg));
		// ApkManager is declared as an activity. It must match VIEW on a content URI of the app's
		// own provider with this MIME type, so setDataAndType supplies both at once.
		assertResolves("cds.providers.ApkManager", new Intent(Intent.ACTION_VIEW).setDataAndType(
				Uri.parse("content://" + pkg + ".MediaProvider/apps/3"), "application/vnd.android.games.package-archive").setPackage(pkg));

		// Without GET_META_DATA, metaData is not filled in. The flag is needed for the two reads
		// below.
		android.content.pm.ActivityInfo search = pm.getActivityInfo(
				new ComponentName(pkg, "com.zaltadex.cds.activities.SearchTabActivity"), PackageManager.GET_META_DATA);
		// The searchable meta-data must point at R.xml.searchable. getInt returns the resource id
		// stored for the entry.
		assertEquals(R.xml.searchable, search.metaData.getInt("android.app.searchable"));
		android.content.pm.ActivityInfo widget = pm.getReceiverInfo(
				new ComponentName(pkg, "com.zaltadex.cds.widget.MusicStoreWidget"), PackageManager.GET_META_DATA);
		// The widget receiver's provider meta-data must point at R.xml.widget_info, the file that
		// describes the widget.
		assertEquals(R.xml.widget_info, widget.metaData.getInt("android.appwidget.provider"));
	}

	/**
	 * Queries only activities, with no flags. Every matching activity's class name goes into the
	 * failure message, so a miss shows what the intent reached instead.
	 */
	private void assertResolves(String name, Intent intent) {
		List<ResolveInfo> found = mActivity.getPackageManager().queryIntentActivities(intent, 0);
		List<String> names = new ArrayList<String>();
		for (ResolveInfo info : found) {
			names.add(info.activityInfo.name);
		}
		assertTrue(intent + " resolves to " + names, names.contains("com.zaltadex." + name));
	}

	/**
	 * Resolves one spec against the inflated root. Returns null when the view exists with the
	 * right type, and right parent type if one is given; otherwise returns a one-line reason
	 * prefixed with the spec.
	 */
	private String checkLookup(View root, String lookup) throws Exception {
		// The limit of 2 splits at the first colon only. For example,
		// "tab_set_host/tabs:TabWidget" gives where "tab_set_host/tabs" and type "TabWidget".
		// Every spec must contain a colon, or parts[1] does not exist.
		String[] parts = lookup.split(":", 2);
		String where = parts[0];
		String type = parts[1];
		String parentType = null;
		// For "buy_item_parent:RelativeLayout@RelativeLayout", type becomes "RelativeLayout" and
		// parentType becomes "RelativeLayout".
		if (type.contains("@")) {
			parentType = type.substring(type.indexOf('@') + 1);
			type = type.substring(0, type.indexOf('@'));
		}
		View view;
		// "^" means the root itself. For example, childlist_empty's root must be a TextView.
		if (where.equals("^")) {
			view = root;
		} else if (where.startsWith("#")) {
			// "#cm_text" looks for a view whose tag equals the string "cm_text", searching the
			// root and its descendants.
			view = root.findViewWithTag(where.substring(1));
		} else {
			// Each path segment is searched inside the view found for the previous one. Once a
			// segment is not found, view stays null for the rest of the path, so "a/b" is reported
			// not found if either a or b is missing.
			view = root;
			for (String id : where.split("/")) {
				// TabHost needs the framework ids tabs and tabcontent, so those two names are read
				// from android.R.id. Every other name comes from the app's R.id through rId.
				view = view == null ? null : view.findViewById(id.equals("tabs") || id.equals("tabcontent")
						? android.R.id.class.getField(id).getInt(null) : rId("id", id));
			}
		}
		if (view == null) {
			return lookup + ": not found";
		}
		// isInstance accepts subclasses. A "View" spec passes for any view, and a TextView spec
		// also passes for a Button.
		if (!viewClass(type).isInstance(view)) {
			return lookup + ": is a " + view.getClass().getName();
		}
		// The parent's type is checked because the code casts the view's layout params, and those
		// follow the parent's class.
		if (parentType != null && !viewClass(parentType).isInstance(view.getParent())) {
			return lookup + ": parent is a " + view.getParent().getClass().getName();
		}
		return null;
	}

	/** The element of each id in the layout's XML, without inflating it. */
	private List<String> checkDeclared(String layout, List<String> lookups) throws Exception {
		// Returned to the caller and added to the shared list. Each entry is already prefixed with
		// the layout name.
		List<String> problems = new ArrayList<String>();
		// Maps each android:id in the file to its element. If the same id appears twice, the later
		// element replaces the earlier one.
		java.util.Map<Integer, String> elements = new java.util.HashMap<Integer, String>();
		// getLayout hands back the compiled XML as a pull parser. No view is constructed, so
		// custom views that need the app object are never run.
		XmlResourceParser parser = mResources.getLayout(rId("layout", layout));
		// Visits every start tag, including nested ones, until the end of the document.
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				// Elements with no android:id return the default 0 and are skipped.
				int id = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0);
				if (id != 0) {
					String name = parser.getName();
					// A "fragment" element is kept as that word. A lowercase "view" element takes
					// its class attribute. Any other element keeps its tag, which is either a
					// framework name like FrameLayout or a full custom class name like
					// com.zaltadex.cds.views.FragmentTabHost.
					elements.put(id, name.equals("fragment") ? "fragment" : name.equals("view") ? parser.getAttributeValue(null, "class") : name);
				}
			}
		}
		for (String lookup : lookups) {
			String[] parts = lookup.split(":", 2);
			// rId throws if the id is not in R.id at all. That exception leaves this method rather
			// than becoming a problem entry.
			String element = elements.get(rId("id", parts[0]));
			if (element == null) {
				problems.add(layout + ": " + lookup + ": not found");
			} else {
				try {
					// A "fragment" spec only needs a fragment element. Any other spec needs the
					// declared element's class to be the Type or a subclass of it. For example,
					// tab_set_host declared as FragmentTabHost passes a FragmentTabHost spec, and
					// a FrameLayout element passes "realtabcontent:FrameLayout".
					if (parts[1].equals("fragment") ? !element.equals("fragment") : !viewClass(parts[1]).isAssignableFrom(viewClass(element))) {
						problems.add(layout + ": " + lookup + ": is a " + element);
					}
				} catch (ClassNotFoundException e) {
					// Thrown when either name, the spec's Type or the element's class, resolves to
					// no class.
					problems.add(layout + ": " + lookup + ": no class " + e.getMessage());
				}
			}
		}
		return problems;
	}

	/**
	 * Turns a Type from a spec, or an element name from XML, into a class. A name containing a dot
	 * is taken as a full class name.
	 */
	private static Class<?> viewClass(String name) throws ClassNotFoundException {
		if (name.contains(".")) {
			return Class.forName(name);
		}
		// Simple names are tried in three packages in order, and the first one that loads wins.
		// "View" is missing from android.widget and found in android.view; "WebView" is found only
		// in android.webkit.
		for (String pkg : new String[] { "android.widget.", "android.view.", "android.webkit." }) {
			try {
				return Class.forName(pkg + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		// No package held a class with this name. The caller reports it as "no class".
		throw new ClassNotFoundException(name);
	}

	/**
	 * Finds the nested class of R whose simple name is type, for example "layout" selects R.layout
	 * or "id" selects R.id. It then reads the static int field named name. An absent field makes
	 * getField throw NoSuchFieldException.
	 */
	private static int rId(String type, String name) throws Exception {
		for (Class<?> c : R.class.getClasses()) {
			if (c.getSimpleName().equals(type)) {
				return c.getField(name).getInt(null);
			}
		}
		// fail throws an AssertionError, so the return below only satisfies the compiler.
		fail("no R." + type);
		return 0;
	}

	/**
	 * Turns a spec string into its lookups, split on runs of whitespace after trimming. For
	 * example, " a:View  b:TextView " gives [a:View, b:TextView].
	 */
	private static List<String> split(String lookups) {
		List<String> list = new ArrayList<String>();
		for (String s : lookups.trim().split("\\s+")) {
			// Splitting an empty spec produces one empty piece. Skipping it makes rows like
			// "empty" give no lookups instead of a lookup with no colon.
			if (!s.isEmpty()) {
				list.add(s);
			}
		}
		return list;
	}
}
