/*
 * Shows a single catalog track, fetching it by mMediaID and then adding header links and
 * owned-state actions. The album link is added only when albums are enabled and the track has an
 * album ID. The recommendation link depends only on its configuration flag. For an owned track the
 * edit button becomes a play button: it looks up the local copy and hands it to the player.
 */
package com.zaltadex.cds.activities;

import android.content.Intent;
import android.view.View;

import com.zaltadex.android.player.activities.PlayerActivity;
import com.zaltadex.catalog.client2.GetTrackRequest;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.header.AlbumIntentHeaderListItem;
import com.zaltadex.cds.data.list.header.RecommendationIntentHeaderListItem;
import com.zaltadex.cds.helpers.factories.IModeBasedStrategy;
import com.zaltadex.database.dto.Track;

public class TrackDetailActivity extends AbstractMusicDetailActivity<TrackDTO> {
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void executeFetchTask(CatalogResponseListener<TrackDTO> listener) {
        GetTrackRequest getTrackRequest =
                GetTrackRequest.request()
                        .config(Configuration.getCatalogConfig())
                        .language(getLanguage())
                        .itemID(mMediaID)
                        .build();

        // The base class supplies the listener, so the fetched TrackDTO reaches mMusicDto through
        // it rather than here.
        runTask(new CatalogRequestTask<TrackDTO>(getTrackRequest, listener));
    }

    @Override
    protected void addContentSpecificItems() {
        if (Configuration.isAlbumEnabled() && mMusicDto.getAlbumID() != null) {
            AlbumIntentHeaderListItem albumLink =
                    new AlbumIntentHeaderListItem(R.drawable.ic_album,
                            getResources().getString(R.string.link_album_page,
                                    mMusicDto.getAlbumName()),
                            mMusicDto.getAlbumID());

            mHeaderLinksList.add(albumLink);
        }

        if (Configuration.isTrackRecommendationEnabled()) {
            // Assigned to the inherited recommendLink field rather than a local, so the base class
            // can reach this link later.
            recommendLink = new RecommendationIntentHeaderListItem(
                    R.drawable.ic_recommend,
                    getResources().getString(R.string.cat_album_recommendataions),
                    mMusicDto.getType(),
                    mMusicDto.getID());

            mHeaderLinksList.add(recommendLink);
        }
    }

    @Override
    protected void setupOwned(IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {
        // super runs first so that the play text, image and click listener set below replace what
        // the base set for owned items.
        super.setupOwned(actionButtonProvider);

        getBuyItemTextView().setText(R.string.play);
        actionButtonProvider.getEditButton().setImageResource(R.drawable.ic_play);
        actionButtonProvider.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local track is looked up at click time under source "LWM" and the catalog
                // ID, so it reflects the database as it is when the button is pressed.
                Track localTrack =
                        getLwmApplication().getMusicDatabaseAdapter().getTrackDAO().fetchTrackBySourceAndID("LWM", mMusicDto.getID());

                getPlayerServiceMediator().playSong(localTrack);

                startActivity(new Intent(TrackDetailActivity.this, PlayerActivity.class));
            }
        });
    }
}
