/*
 * Shows the user's current ringback setup: the tone on the default schedule, the tone on the
 * after-hours schedule, and how many items are in the shuffle list. On every resume the fragment
 * fetches credentials without blocking. On success it starts three storefront requests: one
 * play-rule list for each of the two PlayruleUIController instances, and one shuffle-list fetch.
 * Each controller is bound to one schedule ID and its own set of views. It picks the play rule
 * whose schedule matches, fills in the title, artwork and preview, and keeps the rule and asset
 * IDs for its edit button. Song artwork comes from a separate catalog lookup, and every background
 * task is handed to addRunningTask.
 */
package com.zaltadex.cds.activities.ringback;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.rbt.PlayRuleAction;
import com.zaltadex.android.storefront.client.rbt.ShuffleListAction;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.android.storefront.client.support.StorefrontResponseAsyncTask;
import com.zaltadex.catalog.client2.GetRingbackRequest;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ContactsActivity;
import com.zaltadex.cds.auth.support.AbstractBaseAuthenticationResultsResponder;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.fragments.AbstractFragment;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.cds.views.PreviewButton;
import com.zaltadex.store.storefront.client.media.MediaClient;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.AssetList;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.zaltadex.store.storefront.dto.rbt.PlayRuleList;
import com.zaltadex.store.storefront.dto.rbt.Shuffle;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.zaltadex.store.storefront.dto.rbt.SystemTone;
import com.onmobile.apache.http.client.HttpResponseException;

import java.util.Map;
import com.zaltadex.cds.helpers.Constants;

public class RingBackOverviewFragment extends AbstractFragment {
    
    private static final String sTag = LogHelper.getLogTag(RingBackOverviewFragment.class);
    
    private ImageButton mSpecificCallersBtn;

    /**
     * Shows the play rule whose schedule ID comes from
     * Configuration.getRingBackDefaultRuleSchedule().
     */
    private PlayruleUIController mDefaultPlayruleUIController;

    /**
     * Shows the play rule whose schedule ID comes from
     * Configuration.getRingBackAfterHoursSchedule().
     */
    private PlayruleUIController mAfterHoursPlayruleUIController;
    
    /**
     * Filled first with a count of 0, then with the server's count or 0 again on failure; see
     * setShuffleListCount.
     */
    private TextView mShuffle_list_count_textview = null;
    
    private ImageButton mShuffleEditButton;

    /**
     * Made visible in setUpViews and again in onResume, and hidden only in the shuffle-list
     * onSuccess callback; the play-rule and credential callbacks do not touch it.
     */
    private ProgressBar mProgressBar;

    @Override
    protected Integer getLayout() {
        return R.layout.ringback_overview;
    }

    @Override
    protected void setUpViews(final View rootView) {
        // onResume uses mProgressBar and both controllers, so these fields must be assigned here
        // before it runs.
        super.setUpViews(rootView);
        
        mSpecificCallersBtn = (ImageButton) rootView.findViewById(R.id.specific_callers_button);
        mSpecificCallersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the list of Contacts
                final Intent intent = new Intent(getActivity(), ContactsActivity.class);
                startActivity(intent);
            }
        });
        
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        mProgressBar.setVisibility(View.VISIBLE);

        // The arguments are the string shown when the play-rule request fails, then the view IDs
        // of the edit button, title, artwork and preview button, all looked up in rootView.
        mDefaultPlayruleUIController = new PlayruleUIController(R.string.no_default_ringback,
                R.id.edit_defaulttone, R.id.default_playrule_title, R.id.default_icon,
                R.id.default_play_button, rootView);
        // The schedule ID decides which entry of the returned play-rule list this controller
        // displays.
        mDefaultPlayruleUIController.setScheduleID(Configuration.getRingBackDefaultRuleSchedule());
        
        mAfterHoursPlayruleUIController = new PlayruleUIController(
                R.string.no_afterhours_default_ringback, R.id.edit_afterhours_rbt,
                R.id.after_hours_title, R.id.after_hours_icon, R.id.afterhours_play_button,
                rootView);

        mAfterHoursPlayruleUIController
                .setScheduleID(Configuration.getRingBackAfterHoursSchedule());
        
        mShuffle_list_count_textview = (TextView) rootView.findViewById(R.id.shuffle_list_count_textview);
        mShuffleEditButton = (ImageButton) rootView.findViewById(R.id.shuffle_edit_button);
        mShuffleEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), SelectShuffleListActivity.class);
                startActivity(intent);
            }
        });
    }
    
    @Override
    public void onResume() {
        // Data is reloaded on every resume, so coming back from the activities started by the edit
        // buttons runs the requests again.
        super.onResume();
        mProgressBar.setVisibility(View.VISIBLE);
        
        AsyncTask<?, ?, ?> userCredentialsTask = mApplication.getAuthenticationStrategy()
                .getUserCredentialsNonBlocking(getActivity(),
                        new AbstractBaseAuthenticationResultsResponder() {
                            // The three requests run independently, and nothing here fixes the
                            // order in which their callbacks arrive.
                            public void authenticationSuccess(Map<String, String> authentication) {
                                mDefaultPlayruleUIController.retrievePlayRuleTitle(authentication);
                                mAfterHoursPlayruleUIController
                                        .retrievePlayRuleTitle(authentication);
                                setShuffleListCount(authentication);
                            }

                            // Without credentials nothing can be loaded, so the user is told and
                            // the hosting activity is closed.
                            public void authenticationFailure(Exception ex) {
                                Toast.makeText(getActivity(), R.string.authentication_failed,
                                        Toast.LENGTH_LONG).show();
                                getActivity().finish();
                            }
                        });

        addRunningTask(userCredentialsTask);
    }
    
    /**
     * Builds a catalog ringback request keyed by the asset's ID as a string and, on success, loads
     * the returned image URL into imageView two ways: through getResizedImage at 120 by 120, and
     * through the application's image downloader with default_ringback as the fallback drawable.
     */
    protected void processListForImages(Asset asset, final ImageView imageView){
        final GetRingbackRequest request = GetRingbackRequest.request().config(Configuration.getCatalogConfig()).language(getLanguage()).itemID(String.valueOf(asset.getId())).build();
        final CatalogRequestTask<ArtistCreatedContentDTO> catalogRequestTask = new CatalogRequestTask<ArtistCreatedContentDTO>(
            request, new SimpleCatalogResponseListener<ArtistCreatedContentDTO>() {
                public void onSuccess(
                        ArtistCreatedContentDTO response) {
                    getResizedImage(response.getImageURL(), imageView, 120, 120);
                    mApplication.getImageDownloader().download(response.getImageURL(), imageView, getResources().getDrawable(R.drawable.default_ringback));
                }

                // Catalog errors are only logged, with the status code for HTTP errors; the image
                // view keeps whatever it was already showing.
                public void onException(Class<?> exCaller, Exception ex) {

                    if (ex instanceof HttpResponseException) {
                        final HttpResponseException httpEx = (HttpResponseException) ex;
                        Log.w(sTag, String.format("Error in %s: %d %s", exCaller
                                .getSimpleName(), httpEx.getStatusCode(), httpEx.getMessage()));
                    } else {
                        Log.w(sTag, "Error in catalog request: "
                                + exCaller.getSimpleName(), ex);
                    }
                }
            });

        // The task is started first and then registered.
        catalogRequestTask.execute();      
        addRunningTask(catalogRequestTask);

    }

    private class PlayruleUIController{
        
        /**
         * String resource shown by handleNoPlayruleRingback when the play-rule request fails.
         */
        private final int mNoRingbackStringResource;
        private final ImageButton mEditButton;
        private final TextView mPlayRuleTitle;
        private final ImageView mToneArtImageView;
        private final PreviewButton mPreviewButton;        

        /**
         * Stays 0 until setScheduleID is called; both controllers get it set in setUpViews.
         */
        private long mScheduleID = 0;

        /**
         * -1 means no play rule matched this schedule; otherwise it holds the matched rule's asset
         * ID, which setPreview reads.
         */
        private long mPlayRuleAssetID = -1;

        private long mPlayRuleID = -1;

        /**
         * One responder per controller, reused on every resume, so its callbacks always write into
         * this controller's fields and views.
         */
        private final PlayRuleListResultsResponder mResponder = new PlayRuleListResultsResponder();

        private final PlayRuleAction mPlayRuleAction = new PlayRuleAction(Configuration
                .getStorefrontConfig(), Configuration.getHttpClient());

        public PlayruleUIController(int noRingbackStringResource, int editButton,
                int playRuleTitle, int toneArtImageView, int previewButton, View rootView) {
            mNoRingbackStringResource = noRingbackStringResource;
            mEditButton = (ImageButton) rootView.findViewById(editButton);
            mEditButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The edit screen receives the current asset ID, play-rule ID and schedule ID
                    // as they are at click time, which may be -1 for the first two when nothing
                    // matched or 0 for the schedule.
                    Intent i = new Intent(getActivity(), SelectRingBackActivity.class);
                    i
                            .putExtra("defaultplayruleassetid",
                                    mPlayRuleAssetID);
                    i.putExtra("currentplayruleid", mPlayRuleID);
                    i.putExtra("currentscheduleid", mScheduleID);
                    startActivity(i);
                }
            });
            mPlayRuleTitle = (TextView) rootView.findViewById(playRuleTitle);
            mToneArtImageView = (ImageView) rootView.findViewById(toneArtImageView);
            mPreviewButton = (PreviewButton) rootView.findViewById(previewButton);
        }

        public void setScheduleID(long scheduleId) {
            mScheduleID = scheduleId;
        }

        /**
         * Fetches the whole play-rule list; the responder then filters it by mScheduleID.
         */
        public void retrievePlayRuleTitle(Map<String, String> authentication) {

            StorefrontResponseAsyncTask<PlayRuleList> listOfPlayRulesTask = mPlayRuleAction
                    .getListOfPlayRulesNonBlocking(authentication, mResponder);

            addRunningTask(listOfPlayRulesTask);
        }

        private void setPreview() {
            Log.d(sTag, "setPreview() called. Play rule ID: " + mPlayRuleAssetID);
            // Both constants mark assets with no preview, so the button is hidden and its URL
            // cleared; any other asset ID, including -1, gets a MediaClient preview URL built from
            // the ID.
            if (mPlayRuleAssetID == Constants.RING_RING_SONGID || mPlayRuleAssetID == Constants.SHUFFLE_SONG_ID) {
                Log.d(sTag, "Hiding preview play button");
                mPreviewButton.setVisibility(View.GONE);
                mPreviewButton.setPreviewURL(null);
            } else {
                Log.d(sTag, "Showing preview play button");
                mPreviewButton.setVisibility(View.VISIBLE);
                MediaClient mediaClient = new MediaClient(Configuration.getStorefrontConfig());
                mPreviewButton.setPreviewURL(mediaClient.getPreviewURL(String
                        .valueOf(mPlayRuleAssetID)));
            }
        }
        
        private final class PlayRuleListResultsResponder implements
                ResultsResponder<PlayRuleList> {

            /**
             * Takes the first rule whose schedule matches. For example, with rules on schedules 3
             * and 7 and mScheduleID 7, the second rule is chosen and the loop stops; with
             * mScheduleID 5, found stays false.
             */
            public void onSuccess(PlayRuleList response) {
                boolean found = false;
                if (response.getPlayrules().size() > 0) {
                    for (PlayRule pr : response.getPlayrules()) {
                        if (pr.getSchedule().getId() == mScheduleID) {
                            mPlayRuleID = pr.getId();
                            Asset asset = pr.getAsset();
                            mPlayRuleAssetID = asset.getId();
                            Log.d(sTag, "Found asset: " + mPlayRuleAssetID);
                            // setPreview runs after mPlayRuleAssetID is updated, so the preview
                            // uses the new asset.
                            setPreview();
                            // The asset's runtime type picks the title and artwork; only a Song
                            // triggers the catalog image lookup.
                            if (asset instanceof Song) {
                                mPlayRuleTitle.setText(((Song) asset).getTitle());
                                processListForImages(asset, mToneArtImageView);
                            } else if (asset instanceof SystemTone) {
                                mPlayRuleTitle.setText(getResources().getString(
                                        R.string.standard_ring_ring));
                                mToneArtImageView.setImageResource(R.drawable.default_ringback);
                            } else if (asset instanceof Shuffle){
                                mPlayRuleTitle.setText(getResources().getString(R.string.shuffle_list));
                                mToneArtImageView.setImageResource(R.drawable.default_ringback);
                            } else {
                                // For an unknown asset type the title and artwork are left
                                // unchanged, but the IDs are still updated and found is set, so
                                // the reset below does not run.
                                Log.w(sTag, "Playrule asset not a song.");
                            }
                            found = true;
                            break;
                        }
                    }
                }

                // Nothing matched, including an empty list. mPlayRuleID and mPlayRuleAssetID go
                // back to -1, so the edit button sends those values.
                if (!found) {
                    mPlayRuleID = -1;
                    mPlayRuleAssetID = -1;
                    mPlayRuleTitle.setText(getResources().getString(R.string.ringbacktone_not_set));
                    mPreviewButton.setVisibility(View.GONE);
                    mPreviewButton.setPreviewURL(null);
                }

            }

            /**
             * The title shows the controller's failure string and the preview is hidden, while
             * mPlayRuleID and mPlayRuleAssetID keep the values from the last successful response.
             */
            public void onFailure(EnhancedHttpResponseException response) {
                Log.w(sTag, "onFailure : " + response.getMessage());
                handleNoPlayruleRingback();
            }

            public void onException(Exception e) {
                // Logged at error level, unlike onFailure, and handled the same way.
                Log.e(sTag, "onFailure : " + e.getMessage());
                handleNoPlayruleRingback();
            }

            protected void handleNoPlayruleRingback() {
                // Unlike the no-match branch of onSuccess, this leaves the preview URL and the
                // stored IDs as they were.
                mPlayRuleTitle.setText(getResources().getString(mNoRingbackStringResource));
                mPreviewButton.setVisibility(View.GONE);
            }

        }
    }
    
    private void setShuffleListCount(Map<String, String> authentication) {
        // A new action is built on every call, unlike the play-rule action, which each controller
        // keeps.
        ShuffleListAction shuffleListAction = new ShuffleListAction(Configuration.getStorefrontConfig(),
                Configuration.getHttpClient());
        
        AsyncTask<?, ?, AssetList> shuffleListTask = shuffleListAction
                .getShuffleListNonBlocking(authentication, new ResultsResponder<AssetList>() {

                    public void onSuccess(AssetList response) {
                        Log.d(sTag, "Success : " + response.getCount());
                        // The server's count is put into the shuffle_selection format string, and
                        // only this path hides the progress bar.
                        mShuffle_list_count_textview.setText(getResources().getString(R.string.shuffle_selection,
                                response.getCount()));
                        mProgressBar.setVisibility(View.GONE);
                    }

                    public void onFailure(EnhancedHttpResponseException response) {
                        Log.d(sTag, "Failure : " + response.getMessage());
                        // The error is passed to StorefrontErrorHelper.showFatal and the count
                        // falls back to 0.
                        StorefrontErrorHelper.showFatal(getActivity(), response);
                        mShuffle_list_count_textview.setText(getResources().getString(R.string.shuffle_selection, 0));
                    }

                    public void onException(Exception e) {
                        Log.d(sTag, "Failure : " + e.getMessage());
                        // Handled the same way as onFailure, with the exception passed to
                        // showFatal.
                        StorefrontErrorHelper.showFatal(getActivity(), e);
                        mShuffle_list_count_textview.setText(getResources().getString(R.string.shuffle_selection, 0));
                    }
                });

        // Set the initial count to 0
        mShuffle_list_count_textview.setText(getResources().getString(R.string.shuffle_selection,
                0));

        // Registered like the other tasks started from this fragment.
        addRunningTask(shuffleListTask);

    }
}
