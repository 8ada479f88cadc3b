package com.zaltadex.cds.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltadex.catalog.client2.GetBannersRequest;
import com.zaltadex.catalog.client2.dto.banner.BannerDTO;
import com.zaltadex.catalog.client2.dto.banner.BannerListDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode.ContentMode;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.activities.AlbumDetailActivity;
import com.zaltadex.cds.activities.ArtistTabActivity;
import com.zaltadex.cds.activities.ChartListPageActivity;
import com.zaltadex.cds.activities.RingtoneDetailActivity;
import com.zaltadex.cds.activities.SubscriptionDetailActivity;
import com.zaltadex.cds.activities.TrackDetailActivity;
import com.zaltadex.cds.activities.ringback.RBTDetailActivity;
import com.zaltadex.cds.analytics.LwmTrackableEvent;
import com.zaltadex.cds.analytics.TrackableEvent;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This abstract class provides common functionality for horizontally scrolling banner views.
 * 
 * 
 */
public abstract class AbstractScrollingBanners extends HorizontalScrollView implements View.OnClickListener, View.OnTouchListener {
    /**
     * Only MSG_SCROLLING and MSG_SCROLL are declared here. mMoveRight and mScrolling are protected
     * so subclasses can use them to drive auto-scrolling.
     */
    public static final int MSG_SCROLLING = 0;
    public static final int MSG_SCROLL = 1;
        
    private static final String sTag = AbstractScrollingBanners.class.getSimpleName();
    
    private String mBannerGroup;
    
    /**
     * Outside edit mode this must be an Activity. init casts the context, and its window manager
     * and layout inflater are used later.
     */
    protected Activity mContext;
    protected LwmMusicStoreApp mApplication;
    protected ImageDownloader downloader;
    protected BannerListDTO mDto;

    protected List<FrameLayout> mBannerViews;
    protected LinearLayout mBannerParent;
    protected boolean mMoveRight = true;
    protected boolean mScrolling = true;
    
    private int mDisplayWidth;

    public AbstractScrollingBanners(Context context) {
        super(context);
        init(context, null);
    }

    public AbstractScrollingBanners(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML banner group is stored before init runs. A later load() with the same name then
        // returns false and does not request banners again.
        this.initAttrs(context, attrs);
        init(context, attrs);
    }

    /**
     * Sets up a banner slider with the provided chart group.
     * 
     * @see #load(String)
     * @param chartGroup - The RTS chart group id to load.
     */
    public void load(int chartGroup) {
        this.load(Integer.toString(chartGroup));
    }
    
    /**
     * Sets up the banner slider with the provided banner collection.
     * 
     * @param chartGroup - The RTS chart group name to load.
     */
    public void load(String chartGroup) {
        // A null name always counts as a change. The same non-null name does nothing, so the
        // banners already shown stay put.
        if (setBannerGroup(chartGroup)) {
            // The view stays hidden until banner views have been built from a response.
            setVisibility(View.GONE);
            setOnTouchListener(this);
            loadBanners();
        }
    }    
    
    /**
     * Initialise The banner view
     * @param context 
     * @param attrs
     */
    protected void init(Context context, AttributeSet attrs) {
        // Edit mode has no application object, so the downloader and context stay unset there.
        if(!isInEditMode()) {
            mContext = (Activity) context;
            mApplication = (LwmMusicStoreApp) context.getApplicationContext();
            downloader = mApplication.getImageDownloader();
        }
        mBannerViews = new ArrayList<FrameLayout>();
    
        if (attrs != null) {
            // The inner row is built from the same XML attributes, so attributes such as
            // orientation also apply to the strip of banners.
            mBannerParent = new LinearLayout(context, attrs);
        } else {
            mBannerParent = new LinearLayout(context);
        }
    
        addView(mBannerParent);
    
        setVisibility(View.GONE);
        setOnTouchListener(this);
    }
    
    /**
     * Ensure that whenever the parents visibility changes that if their is an DTO object set up the banners again.
     * @param visibility - The new visibility state of the parent.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Log.d(sTag, "onWindowVisibilityChanged()");
        super.onWindowVisibilityChanged(visibility);
        /*
         * When window visibility changes and mDto is not null (we have some banners to load)
         * reload these view.
         */
        if (visibility == VISIBLE && mDto != null) {
            loadBannerViews();  
        }
    }
    
    /**
     * Parse the XML attrs to retrieve the banner group value.
     * @param context
     * @param attrs
     */
    private final void initAttrs(Context context, AttributeSet attrs) {
        // Load and parse the XML attributes for this view.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingBanners);
        // Parse out the banner group attribute.
        String bannerGroup = a.getString(0);
        // If the bannerGroup attribute was specified then store it in the banner group.
        setBannerGroup(bannerGroup);
        // Recycle the TypedArray for later re-use.
        a.recycle();
    }    

    
    /**
     * This method is responsible for loading the banners for the view. 
     * If a banner group has been set this will connect to the webservice and load the banners (Described below) see {@link #getBannerGroup()}
     * In edit mode, this class will load some test banners instead.
     */
    private void loadBanners() {
        if (!isInEditMode()) {
            /*
             * Only request banners once a banner collection id has been set.
             */
            if(getBannerGroup() != null) {
                Log.d(sTag, "loadBanners");
                
                CatalogResponseListener<BannerListDTO> listen = new SimpleCatalogResponseListener<BannerListDTO>() {
                    
                    @Override
                    public void onSuccess(BannerListDTO result) {
                        /**
                         * If a config has been set, and it doesn't match that current config name, 
                         * then we assume the list has changed, and reload.
                         */
                        if (mDto == null || mDto.getCfg() != result.getCfg()) {
                            Log.d(sTag, "New banners recieved.");
                            // Store The DTO object.
                            mDto = result;
                            loadBannerViews();
                        // Here we make the assumption that if the config didn't change, the list hasn't changed.
                        } else {
                            Log.d(sTag, "Banners unchanged.");
                            setVisibility(View.VISIBLE);
                        }
                    }
                };
                
                GetBannersRequest request = GetBannersRequest.request().config(Configuration.getCatalogConfig())
                        .groupName(getBannerGroup()).imageWidth(getBannerDisplayWidth()).build();
                CatalogRequestTask<BannerListDTO> runningTask = new CatalogRequestTask<BannerListDTO>(request, listen);
                runningTask.execute();
                
            }
        } else {
            /*
             * In the case where the view is in edit mode, we add some test banners for editing purposes.
             */
            Object[][] banners = { { R.drawable.test_340_5_67_46_42222_85, "Emeli Sande" },
                    { R.drawable.test_340_5_67_46_42223_85, "Paloma Faith" } };
    
            for (Object[] info : banners) {
                FrameLayout bannerFrameLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(getBannerLayoutResource(), null);
                ImageView bannerImage = (ImageView) bannerFrameLayout.findViewById(R.id.banner_image);
    
                TextView bannerCaption = (TextView) bannerFrameLayout.findViewById(R.id.banner_caption);
                bannerImage.setOnClickListener(this);
    
                if (bannerCaption != null) {
                    bannerCaption.setWidth(getBannerDisplayWidth());
                    bannerCaption.setText((CharSequence) info[1]);
                }
    
                mBannerViews.add(bannerFrameLayout);
    
                mBannerParent.addView(bannerFrameLayout); 
                
                Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), (Integer) info[0]);
                // Scales the density so the bitmap draws about getBannerDisplayWidth() wide. For
                // example, a 720 px image at density 160 with a width of 360 gets density 320.
                // Multiplying before dividing keeps integer precision.
                imageBitmap.setDensity(imageBitmap.getDensity() * imageBitmap.getWidth() / getBannerDisplayWidth());
                bannerImage.setImageBitmap(imageBitmap);
            }
            setVisibility(View.VISIBLE);
            mBannerParent.setVisibility(View.VISIBLE);
            bannersDone();
        }
    
    }
    
    /**
     * Private method used to load the banner views.
     */
    private void loadBannerViews() {
        // The list is rebuilt in full. Unbinding walks the old children before removeAllViews
        // detaches them.
        mBannerViews.clear();
        Log.d(sTag, "loadBannerViews");
        Collection<BannerDTO> banners = mDto.getBanners();
        
        unbindBannerViews();
        
        mBannerParent.removeAllViews();
        
        for(BannerDTO banner : banners) {
            // A subscription banner is dropped when the user already holds that subscription. Its
            // ID must parse as a long.
            if (banner.getType() == BannerDTO.BannerTargetType.SUBSCRIPTION) {
                long subscriptionId = Long.valueOf(banner.getID());
                if (mApplication.getSubscriptionChecker().isSubscribedNoNetwork(subscriptionId)) {
                    continue;
                }
            }

            FrameLayout bannerFrameLayout = (FrameLayout)mContext.getLayoutInflater().inflate(getBannerLayoutResource(), null);
            ImageView bannerImage = (ImageView) bannerFrameLayout.findViewById(R.id.banner_image);
            TextView bannerCaption = (TextView) bannerFrameLayout.findViewById(R.id.banner_caption);
            bannerImage.setOnClickListener(this);
            bannerImage.setContentDescription(banner.getType().toString());

            // onClick reads the DTO back from this tag, so every clickable banner image must carry
            // one.
            bannerImage.setTag(banner);
            if (bannerCaption != null) {
                bannerCaption.setWidth(getBannerDisplayWidth());
                bannerCaption.setText(banner.getName());
            }
            mBannerViews.add(bannerFrameLayout);
            mBannerParent.addView(bannerFrameLayout);
            
            // The placeholder drawable shows until the download completes.
            downloader.download(banner.getImageURL(), bannerImage, mContext.getResources().getDrawable(R.drawable.list_default));
        }
        
        // Runs even when every banner was skipped or the list was empty, leaving a visible but
        // empty strip.
        setVisibility(View.VISIBLE);
        mBannerParent.setVisibility((View.VISIBLE));
        bannersDone();
    }
    
    private void unbindBannerViews(){
        Log.d(sTag, "unbinding banner Views");
        for ( int index = 0; index < mBannerParent.getChildCount(); index++){
            _unbindViews( mBannerParent.getChildAt(index) );
        }

    }
    
    private void _unbindViews(View view){
        // Detaching the drawable callback keeps the background from holding a reference to the old
        // view. The click listener is only cleared inside this same check.
        if (view.getBackground() != null){
            view.getBackground().setCallback(null);
            view.setOnClickListener( null );
        }

        // Recurses so nested children are handled as well as the frame itself.
        if (view instanceof ViewGroup){
            for ( int index = 0; index < ( (ViewGroup)view).getChildCount(); index++){
                _unbindViews( ((ViewGroup)view).getChildAt(index ) );
            }
        }
    }
    
    /**
     * This method is called once the all banners have been added to the banner parent.
     */
    protected void bannersDone() {}
    
    /**
     * This method is called to resume banner activities
     */
    public void resume() {
        loadBanners();
    }
    
    /**
     * This method must cancel any running threads, and should be called in onPause()
     */
    public void cancel() {}
    
    /**
     * This method should ensure that the cancel method is always called on detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        Log.d(sTag, "onDetachedFromWindow()");
        cancel();
        super.onDetachedFromWindow();
    }
    /**
     * Handler for the click of an image (banner)
     */
    @Override
    public void onClick(View v) {
        Log.d(sTag, "Banner clicked.");
        for (int i = 0; i < mBannerViews.size(); i++) {
            ImageView bannerImage = (ImageView) mBannerViews.get(i).findViewById(R.id.banner_image);
            // The tag is taken from v itself. The loop only confirms that v is one of this view's
            // banner images.
            if (v.equals(bannerImage)) {
                BannerDTO banner = (BannerDTO) v.getTag();
    
                TrackableEvent event = new LwmTrackableEvent(mContext.getClass().getName(), "banner_clicked", banner.getID(), null);
                mApplication.trackEvent(event);
    
                switch (banner.getType()) {
                    case ARTIST:
                        Intent intent = new Intent(mContext, ArtistTabActivity.class);
                        intent.putExtra("artist_image_url", banner.getImageURL());
                        // Only the artist screen receives banner_id as a long. The other targets
                        // receive the raw string ID.
                        intent.putExtra("banner_id", Long.parseLong(banner.getID()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                        break;
                    case ALBUM:
                        Intent albumIntent = new Intent(mContext, AlbumDetailActivity.class);
                        albumIntent.putExtra("banner_id", banner.getID());
                        albumIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(albumIntent);
                        break;
                    case TRACK:
                        Intent trackIntent = new Intent(mContext, TrackDetailActivity.class);
                        trackIntent.putExtra("banner_id", banner.getID());
                        trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(trackIntent);
                        break;
                    case CHART:
                        // Sets the content mode before the chart screen starts, so that screen
                        // opens in the mode matching this banner group.
                        updateContentMode();
                        Intent chartIntent = new Intent(mContext, ChartListPageActivity.class);
                        chartIntent.putExtra("chart_id", banner.getID());
                        chartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(chartIntent);
                        break;
                    case URL:
                        String bannerUrl = banner.getID();
                        if (!(bannerUrl.startsWith("http://") || bannerUrl.startsWith("https://"))) {
                            bannerUrl = "http://" + bannerUrl;
                        }
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl));
                        mContext.startActivity(intent1);
                        break;
                    case RINGBACK_TONE:
                        Intent rbtIntent = new Intent(mContext, RBTDetailActivity.class);
                        rbtIntent.putExtra("banner_id", banner.getID());
                        rbtIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(rbtIntent);
                        break;
                    case RING_TONE:
                        Intent ringIntent = new Intent(mContext, RingtoneDetailActivity.class);
                        ringIntent.putExtra("banner_id", banner.getID());
                        ringIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(ringIntent);
                        break;
                    case SUBSCRIPTION:
                        Intent subIntent = SubscriptionDetailActivity.createIntent(mContext);
                        subIntent.putExtra("banner_id", banner.getID());
                        subIntent.putExtra("from_banner", true);
                        subIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(subIntent);
                        break;
                    case GAME:
                        // GAME and APPLICATION banners are logged and ignored. Other types fall
                        // through to default and do nothing.
                        Log.w(sTag, String.format("Banner type %s not supported", banner.getType().name()));
                        break;
                    case APPLICATION:
                        Log.w(sTag, String.format("Banner type %s not supported", banner.getType().name()));
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    @Override
    protected void onScrollChanged(int aLeft, int aTop, int aOldLeft, int aOldTop) {
        // Any scroll, whether from the user or from code, marks the view as scrolling for
        // subclasses to read.
        mScrolling = true;
    }
    
    @Override
    public boolean onTouch(View aV, MotionEvent aE) {
        // Returning false leaves the touch unconsumed, so HorizontalScrollView still scrolls.
        return false;
    }
    
    /**
     * Get the layout resource to use to create a banner.
     * This implementation should return your own custom layout resource.
     * This layout must include ImageView with the id "R.id.banner_image" and a TextView with the id "R.id.banner_caption".
     * @return resource id
     */
    public abstract int getBannerLayoutResource();
    
    /**
     * Because the size of banners may vary depending on the configuration of the screen in question,
     * the banner images must be scaled to a size ~50% of the screen size, capped at 900 pixels.
     * @return The width to resize the banners
     */
    public int getBannerDisplayWidth() {
        int displayWidth;
        // In edit mode a fixed 360 px width is used because there is no window to measure.
        if (isInEditMode()) {
            displayWidth = 360;
        } else { 
            // Half the screen width is measured once and then cached. For example, a 1080 px
            // screen gives 540.
            if (mDisplayWidth <= 0) {
                DisplayMetrics dm = new DisplayMetrics();
                mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
                displayWidth = dm.widthPixels;
                mDisplayWidth = displayWidth / 2;
            }
            // Capped at 900. A 2560 px screen gives 1280 before the cap and 900 after it.
            if (mDisplayWidth > 900) {
                Log.w(sTag, "Display calculated was " + mDisplayWidth + " reseting to max (900).");
                mDisplayWidth = 900;
            }
            displayWidth = mDisplayWidth;
        }
        return displayWidth;
    }

    /**
     * Sets the application's content mode according to the banner group this view shows.
     */
    private void updateContentMode() {
        ContentMode contentMode = null;

        // Collections are checked in a fixed order: ringback, ring tone, then full track. The
        // first suffix match wins.
        String modeCollection = Configuration.getHomeBannerCollection(ContentMode.RINGBACK_TONES);

        if (modeCollection != null && getBannerGroup().endsWith(modeCollection)) {
            contentMode = ContentMode.RINGBACK_TONES;
        } else {
            modeCollection = Configuration.getHomeBannerCollection(ContentMode.RING_TONES);

            if (modeCollection != null && getBannerGroup().endsWith(modeCollection)) {
                contentMode = ContentMode.RING_TONES;
            } else {
                modeCollection = Configuration.getHomeBannerCollection(ContentMode.FULL_TRACK_MUSIC);

                if (modeCollection != null && getBannerGroup().endsWith(modeCollection)) {
                    contentMode = ContentMode.FULL_TRACK_MUSIC;
                }
            }
        }

        // With no match the current content mode is left unchanged. This path requires mContext to
        // be an AbstractActivity.
        if (contentMode != null) {
            ((AbstractActivity) mContext).getLwmApplication().getAppMode().setContentMode(contentMode);
        }
    }
   
    
    /*******************************
     * Getter & setters
     *******************************/
    
    /**
     * The banner collection Id to use to retrieve a list of banners from the API.
     * @return The banner collection name (id)
     */
    protected String getBannerGroup() {
        return mBannerGroup;
    }
    
    /**
     * Sets the banner group. 
     * If the provided banner collection name is the same as the currently set banner collection name, then no action is taken
     * as the image need not be reloaded.
     * @param bannerCollectionName - The name of the banner collection to load.
     * @return true if the new collection is set, false otherwise. (e.g was the same as the current collection)
     */
    protected boolean setBannerGroup(String bannerCollectionName) {
        boolean changed;
        if (bannerCollectionName == null || !bannerCollectionName.equals(mBannerGroup)) {
            mBannerGroup = bannerCollectionName;
            // Clearing the DTO forces the next response to rebuild the views, even if its cfg
            // equals the old one.
            mDto = null;
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }
    
}
