/*
 * Artist page with a header and content tabs. setUpExtras loads the artist named by the
 * "artist_id" extra. setUpData fills in the image, name and bio and sets up an album tab and a
 * track tab. setupTab gives each tab its fragment class and a bundle with the artist id and item
 * type. Both setUpData and setupTab read mArtist, and setUpData finishes the activity without
 * building anything when it is null.
 */
package com.zaltadex.android.player.activities.mymusic;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractContentTypeTabActivity;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.database.dto.Artist;

public class ArtistDetailActivity extends AbstractContentTypeTabActivity {

    private Artist mArtist;

    private ImageView mImageArtist;

    private TextView mTextArtistName;

    private TextView mTextArtistText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Integer getLayout() {
        return R.layout.player_artist_detail_page;

    }

    @Override
    protected void setUpViews() {
        super.setUpViews();
        mImageArtist = (ImageView) findViewById(R.id.artist_image);
        mTextArtistName = (TextView) findViewById(R.id.artist_name);
        mTextArtistText = (TextView) findViewById(R.id.artist_text);
    }

    @Override
    protected void setUpExtras(Intent intent) {
        super.setUpExtras(intent);
        // A missing extra reads as id 0 from Bundle.getLong; mArtist may be null here, and
        // setUpData checks it before any use.
        mArtist = mApplication.getMusicDatabaseAdapter().getArtist(
                intent.getExtras().getLong("artist_id"));
    }

    @Override
    protected void setUpData() {
        super.setUpData();

        if (mArtist == null) {
            // Handling this null pointer
            finish();
        } else {
            mApplication.getImageDownloader().download(mArtist.getTrustedImage(), mImageArtist,
                    getResources().getDrawable(R.drawable.player_art_default),
                    ImageDownloader.CachingType.PERMANENT);
            mTextArtistName.setText(mArtist.getName());
            String artistDescription = mArtist.getBio();
            // Empty text or the literal "null" leaves the text view unchanged; anything else is
            // rendered as HTML.
            if (artistDescription != null && !artistDescription.equals("")
                    && !artistDescription.equals("null")) {
                mTextArtistText.setText(Html.fromHtml(artistDescription));
            }

            Intent albumIntent = new Intent().setClass(this, AlbumsFragment.class);
            albumIntent.putExtra("artist_id", mArtist.getId());
            setupTab(ContentItemType.ALBUM);

            Intent trackIntent = new Intent().setClass(this, SongsFragment.class);
            trackIntent.putExtra("artist_id", mArtist.getId());
            setupTab(ContentItemType.TRACK);

            // Tapping the bio opens the full bio screen for the same artist;
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing bio screen in the task and closes
            // the activities above it, instead of stacking a new one.
            mTextArtistText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArtistDetailActivity.this,
                            ArtistBioDetailActivity.class);
                    intent.putExtra("artist_id", mArtist.getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
            });
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.action_bar_music)));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.action_bar_my_music);
        }
    }
    
    @Override
    protected void setupTab(final ContentItemType contentItemType) {
        // Only ALBUM and TRACK build a tab, and any other type is ignored. Both bundles carry the
        // artist id and the enum's toString under "item_type". They differ only in the fragment
        // class: AlbumsFragment for ALBUM, SongsFragment for TRACK.
        if (contentItemType == ContentItemType.ALBUM) {
            Bundle b = new Bundle(2);
            b.putLong("artist_id", mArtist.getId());
            b.putString("item_type", contentItemType.toString());
            setupContentTab(contentItemType, AlbumsFragment.class, b);
        } else if (contentItemType == ContentItemType.TRACK) {
            Bundle b = new Bundle(2);
            b.putLong("artist_id", mArtist.getId());
            b.putString("item_type", contentItemType.toString());
            setupContentTab(contentItemType, SongsFragment.class, b);
        }
    }

}
