/*
 * Shows an album's name, art and HTML review, with one header link whose click closes this screen.
 * The album id comes from the intent; init rejects a missing id or "0" by showing an error and
 * finishing. If no album is held yet, it is fetched from the catalog and initViewData runs on
 * success; otherwise initViewData runs at once. mHeaderLinksList is created in setUpData, so it
 * exists before initViewData appends the album link.
 */
package com.zaltadex.cds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetAlbumRequest;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.adapters.HeaderListAdapter;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.header.AlbumIntentHeaderListItem;
import com.zaltadex.cds.data.list.header.HeaderListItem;
import com.zaltadex.cds.helpers.MemoryCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the review of an album, with a link back to the album.
 */
public class AlbumReviewListActivity extends AbstractActivity implements AdapterView.OnItemClickListener {
    private static final String sTag = LogHelper.getLogTag(AlbumReviewListActivity.class);


    // mAlbumId storing the album's id
    private String mAlbumId;
    // mAlbumImageUrl storing the image url
    private String mAlbumImageUrl;
    // mAlbumDto storing the AlbumDTO object
    AlbumDTO mAlbumDto;
    // albumLink storing the link back to the album
    HeaderListItem albumLink;

    /** Activity member vars **/
    protected ListView mHeaderListView;
    HeaderListAdapter mHeaderListAdapter;
    protected List<HeaderListItem> mHeaderLinksList;
    /** View Vars **/
    ImageView mAlbumImage;
    TextView mAlbumName;
    TextView mAlbumReview;

    @Override
    protected Integer getLayout() {
        return R.layout.album_review_page;
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();

        mAlbumImage  = (ImageView)findViewById(R.id.album_review_album_image);
        mAlbumName  =(TextView)findViewById(R.id.album_review_album_name);
        mAlbumReview  =(TextView)findViewById(R.id.album_review_album_review);

        mHeaderListView = (ListView)findViewById(R.id.header_list);
        mHeaderListView.setOnItemClickListener(this);
    }

    @Override
    protected void setUpExtras(Intent intent) {
        if(intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();

        if(extras == null) {
            return;
        }

        // The id stays null when absent, which init treats as having no data.
        mAlbumId = extras.getString("album_id");
        extras.getString("cache_key");
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstance) {
        super.onSaveInstanceState(saveInstance);
        Log.d(sTag, "onSaveInstanceState :");
    }

    /**
     * The list must exist before the superclass setup continues, since initViewData adds to it.
     */
    @Override
    protected void setUpData() {
        mHeaderLinksList = new ArrayList<HeaderListItem>();
        super.setUpData();
    }

    @Override
    protected void init() {
        // A null id or the id "0" cannot name an album, so the screen shows an error and closes
        // without a request.
        if(mAlbumId == null || "0".equals(mAlbumId)) {
            postErrorMessage(getResources().getString(R.string.no_data));
            finish();
            return;
        }

        if(mAlbumDto == null) {
            reInitializeSharedDto();
        } else {
            initViewData();
        }
    }

    /**
     * Requires mAlbumDto and mHeaderLinksList to be set. Each call appends another album link to
     * the list.
     */
    protected void  initViewData() {

        mAlbumName.setText(mAlbumDto.getAlbumName());

        // The review is skipped when absent or the literal text "null"; otherwise it is rendered
        // as HTML.
        if(mAlbumDto.getAlbumInfo()!=null && !"null".equals(mAlbumDto.getAlbumInfo())) {
            mAlbumReview.setText(Html.fromHtml(mAlbumDto.getAlbumInfo()));
        }

        // An image URL is kept only when non-null, non-empty and not the literal text "null";
        // otherwise the placeholder image is shown.
        if(mAlbumDto.getImageURL() != null && mAlbumDto.getImageURL().length() > 0 && !"null".equals(mAlbumDto.getImageURL() )) {
            mAlbumImageUrl = mAlbumDto.getImageURL();
        }

        if(mAlbumImageUrl != null) {
            mApplication.getImageDownloader().download(mAlbumImageUrl, mAlbumImage, getResources().getDrawable(R.drawable.list_default));
        } else {
            mAlbumImage.setImageResource(R.drawable.list_default);
        }

        albumLink = new AlbumIntentHeaderListItem(R.drawable.ic_album,getResources().getString(R.string.link_artist_back) + ": " + mAlbumDto.getAlbumName(),mAlbumDto.getID());
        mHeaderLinksList.add(albumLink);
        mHeaderListAdapter = new HeaderListAdapter(mApplication, this, R.layout.headerlistitem, mHeaderLinksList);
        mHeaderListView.setAdapter(mHeaderListAdapter);
    }

    /**
     * Fetches the album by mAlbumId without an item limit, showing the progress bar if one exists;
     * the success callback stores the album, fills the views and signals the loading handler.
     */
    private void reInitializeSharedDto() {
        CatalogResponseListener<AlbumDTO> listener = new SimpleCatalogResponseListener<AlbumDTO>() {
            @Override
            public void onSuccess(AlbumDTO result) {
                mAlbumDto = result;
                initViewData();

                MemoryCacheManager.generateKey(mAlbumDto.getClass().getSimpleName(), String.valueOf(mAlbumId));

                mLoadingHandler.sendEmptyMessage(-1);
            }
        };

        if(mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);

        GetAlbumRequest request = GetAlbumRequest.request()
                .config(Configuration.getCatalogConfig())
                .language(getLanguage())
                .itemID(mAlbumId)
                .build();

        runTask(new CatalogRequestTask<AlbumDTO>(request, listener));
    }

    @Override
    protected void displayView(){
    }

    /**
     * The album link closes this screen, returning to whatever launched it; other item types do
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HeaderListItem item = mHeaderLinksList.get(position);

        switch(item.mType) {
            case TYPE_ALBUM:
                finish();
                break;
        }
    }
}
