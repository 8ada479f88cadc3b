/*
 * Full-screen artist biography. onCreate loads the artist named by the "artist_id" intent extra
 * and fills in the image, name and bio. The screen closes itself when the artist is missing or
 * when the back label is tapped.
 */
package com.zaltadex.android.player.activities.mymusic;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.database.dto.Artist;

/**
 * This class used to show bio of artist and when user click on artist bio text.
 */
public class ArtistBioDetailActivity extends AbstractActivity {

    private Artist mArtist;

    ImageView mArtistImage;

    TextView mArtistName;

    TextView mArtistText;

    TextView mArtistBack;

    private Activity mContext;

    @Override
    public Integer getLayout() {
        return R.layout.player_artist_bio_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mArtistImage = (ImageView) findViewById(R.id.bio_artist_image);
        mArtistName = (TextView) findViewById(R.id.bio_artist_name);
        mArtistText = (TextView) findViewById(R.id.bio_artist_text);
        mArtistBack = (TextView) findViewById(R.id.text_artist_back);

        mArtist = mApplication.getMusicDatabaseAdapter().getArtist(
                getIntent().getExtras().getLong("artist_id"));
        // Finishing and returning here keeps the rest of onCreate from reading a null artist.
        if (mArtist == null) {
            finish();
            return;
        }

        mApplication.getImageDownloader().download(mArtist.getTrustedImage(), mArtistImage,
                getResources().getDrawable(R.drawable.player_art_default),
                ImageDownloader.CachingType.PERMANENT);

        mArtistName.setText(mArtist.getName());
        // Appends the name to whatever prefix text the layout gives the back label.
        mArtistBack.setText(mArtistBack.getText() + mArtist.getName());

        String artistDescription = mArtist.getBio();

        // The bio is shown only if it is non-empty and not the literal text "null"; otherwise the
        // view keeps its layout text. It is parsed as HTML so markup in the bio is rendered.
        if (artistDescription != null && !artistDescription.equals("")
                && !artistDescription.equals("null")) {
            mArtistText.setText(Html.fromHtml(artistDescription));
        }

        mArtistBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // mContext is this activity, so tapping the back label closes the bio screen.
                mContext.finish();
            }
        });
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.action_bar_music)));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.action_bar_my_music);
    }
}
