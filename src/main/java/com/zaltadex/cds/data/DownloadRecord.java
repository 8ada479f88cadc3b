/*
 * Holds one download that comes from a purchase or rental transaction, along with its progress
 * fields and persistence ID. The DTO-based constructors convert a catalog DTO into a content item.
 * An album, playlist or bundle becomes a ContentItemGroup of GroupedContentItems, a track becomes
 * a GroupedContentItem, and a ringtone becomes an IndividualContentItem. init then marks group
 * items EXPAND_FIRST and every other item DIRECT. For an EXPAND_FIRST record, getComponents builds
 * the child records once and caches them, reusing finished or pending records from the
 * application's downloads manager. Equality and hashing depend only on the record ID.
 */
package com.zaltadex.cds.data;

import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.bundle.BundleDTO;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.catalog.client2.dto.content.RingToneDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.catalog.client2.dto.content.availability.AvailabilityDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.content.ContentItem;
import com.zaltadex.cds.data.content.ContentItemGroup;
import com.zaltadex.cds.data.content.GroupedContentItem;
import com.zaltadex.cds.data.content.IndividualContentItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final String sTag = LogHelper.getLogTag (DownloadRecord.class);

    /**
     * Each status carries the numeric ID used when it is stored in the database; the IDs run 201
     * to 205, then 207 and 208, with no constant for 206.
     */
    public enum DownloadStatus
    {
        DOWNLOAD_STARTED (201),
        DOWNLOAD_IN_PROGRESS (202),
        DOWNLOAD_FINISHED (203),
        DOWNLOAD_CANCELED (204),
        DOWNLOAD_FAILED (205),
        DOWNLOAD_QUEUED (207),
        DOWNLOAD_AWAITING_QUEUING (208);

        private int m_databaseID;

        private static Map<Integer, DownloadStatus> s_IDmap;

        /**
         * Builds the reverse lookup from database ID to constant once, after all constants exist;
         * if two constants shared an ID, the later one in declaration order would replace the
         * earlier one in the map.
         */
        static 
        {
            s_IDmap = new HashMap <Integer, DownloadRecord.DownloadStatus> ();
            for (DownloadStatus downloadStatus : DownloadStatus.values ())
            {
                s_IDmap.put (downloadStatus.getDatabaseID (), downloadStatus);
            }
        }

        private DownloadStatus (int databaseID)
        {
            m_databaseID = databaseID;
        }

        public int getDatabaseID ()
        {
            return m_databaseID;
        }

        /**
         * Returns null for an ID that no constant uses, so getEnumForID(206) yields null rather
         * than throwing.
         */
        public static DownloadStatus getEnumForID (int id)
        {
            return s_IDmap.get (id);
        }
    }

    /**
     * EXPAND_FIRST marks records whose content is a group; only these can be expanded through
     * getComponents, which throws for DIRECT.
     */
    public enum DownloadType
    {
        DIRECT, EXPAND_FIRST;
    }

    public static enum ActionType
    {
        PURCHASE,
        RENTAL
    }

    /**
     * Set only by the DTO-based constructor or by setContentDTO; records built directly from a
     * ContentItem leave it null.
     */
    private ContentDTO mContentDTO;
    private ContentItem mContentItem;
    /**
     * Both parent links stay null unless getComponents of a group record sets them on this record.
     */
    private ContentItem mParentContentItem;
    private ActionType mActionType;

    private String mTransactionID;
    private DownloadType mDownloadType;
    private FeeState mFeeState;
    private DownloadRecord mParentDownloadRecord;

    /**
     * Lazily filled cache of child records; null until the first getComponents call.
     */
    private ArrayList<DownloadRecord> mComponents;

    public String mMediaExt;
    public String mMediaAndPathUri;

    /**
     * Progress and result fields are public and written directly by callers; a new record starts
     * as awaiting queuing.
     */
    public DownloadStatus mStatus = DownloadStatus.DOWNLOAD_AWAITING_QUEUING;
    public long mStartTime;
    public long mEndTime;
    public long mCurrentSize;
    public long mTotalSize;
    /**
     * Null for records built by the non-database constructors; equals and hashCode rely on this
     * value alone.
     */
    public Integer mRecordId;
    private boolean mRedownload = false;

    private String mDRMKey;

    /**
     * Constructor for static content DTOs which need to be converted to content items
     */
    private DownloadRecord (long startTime, String transactionID, ContentDTO contentDTO, String encodingID, FeeState feeState, ActionType actionType)
    {
        mContentDTO = contentDTO;
        // The action type must be assigned before createContentItem, because the album and
        // playlist branches switch on it, and switching on a null enum throws
        // NullPointerException; init later assigns the same value again.
        mActionType = actionType;
        ContentItem contentItem = createContentItem (contentDTO, encodingID);
        init (null, startTime, transactionID, contentItem, feeState, actionType);
    }

    /**
     * Protected constructor for explicitly creating download records 
     * Used by sub classes and internal component class
     */
    protected DownloadRecord (long startTime, String transactionID, ContentItem contentItem, FeeState feeState, ActionType actionType)
    {
        init (null, startTime, transactionID, contentItem, feeState, actionType);
    }

    /**
     * Constructor for applying database rows
     */
    public DownloadRecord (Integer recordId, long startTime, String transactionID, ContentItem contentItem, FeeState feeState, ActionType actionType)
    {
        init (recordId, startTime, transactionID, contentItem, feeState, actionType);
    }

    /**
     * Constructor for items due to be downloaded from a purchase record
     */
    public DownloadRecord (long startTime, PurchaseRecord purchaseRecord, String encodingID)
    {
        // The purchased item is cast to ContentDTO, so a purchase record holding any other type
        // fails with ClassCastException here.
        this (
                startTime, 
                purchaseRecord.getTransactionID (), 
               (ContentDTO) purchaseRecord.getPurchasedItem (), 
                encodingID, 
                purchaseRecord.getFeeState (),
                DownloadRecord.ActionType.PURCHASE
        );
    }

    /**
     * Constructor for items due to be downloaded from a rental record
     */
    public DownloadRecord (long startTime, RentalRecord purchaseRecord)
    {
        // Every rental record shares the literal transaction ID "rental" instead of a
        // per-transaction ID.
        this (
                startTime, 
                "rental",
                (ContentDTO) purchaseRecord.getRentedItem (), 
                "1", // encoding id used for rental items
                purchaseRecord.getFeeState (),
                DownloadRecord.ActionType.RENTAL
        );
    }

    /**
     * Converts a content DTO into a content item
     */
    protected ContentItem createContentItem (ContentDTO contentDTO, String encodingID)
    {
        // Dispatches on the DTO's runtime class; any DTO that is not a track, ringtone, album,
        // playlist or bundle ends in IllegalArgumentException.
        ContentItem contentItem;
        if (contentDTO instanceof TrackDTO)
        {
            contentItem = createTrackItem ((TrackDTO) contentDTO, encodingID);
        }
        else if (contentDTO instanceof RingToneDTO)
        {
            RingToneDTO ringToneDTO = (RingToneDTO) contentDTO;
            contentItem = new IndividualContentItem (
                    ringToneDTO.getID (),
                    ringToneDTO.getPrimaryArtistName (),
                    ringToneDTO.getItemName (),
                    ringToneDTO.getImageURL (),
                    ringToneDTO.getType (),
                    encodingID
                    );
        }
        else if (contentDTO instanceof AlbumDTO)
        {
            AlbumDTO albumDTO = (AlbumDTO) contentDTO;
            List<TrackDTO> tracks = albumDTO.getTracks ();
            Collection<GroupedContentItem> items =
                    new ArrayList<GroupedContentItem> (tracks.size ());

            // Rentals keep only tracks that have a retail price, while purchases keep every track;
            // for example, an album of three tracks where one has no price yields two items when
            // rented and three when bought.
            switch (mActionType)
            {
                case RENTAL:
                    for (int i = 0; i < tracks.size (); i ++)
                    {
                        // Reads the track through albumDTO.getTracks() on each pass instead of the
                        // local list, so the album's track list is fetched again every iteration.
                        TrackDTO track = albumDTO.getTracks ().get (i);
                        if (CatalogUtils.getRetailPrice (track) != null)
                        {
                            items.add (createTrackItem (track, encodingID));
                        }
                    }

                    break;

                case PURCHASE:
                    for (int i = 0; i < tracks.size (); i ++)
                    {
                        TrackDTO track = albumDTO.getTracks ().get (i);
                        items.add (createTrackItem (track, encodingID));
                    }

                    break;
    
                default:
                    // Only reachable if ActionType gains a constant without a matching case here.
                    throw new UnsupportedOperationException ("Handling of tracks within albums not specified for: " + mActionType.name ());
            }

            contentItem = new ContentItemGroup (
                    albumDTO.getID (),
                    albumDTO.getPrimaryArtistName (),
                    albumDTO.getAlbumName (),
                    albumDTO.getImageURL (),
                    albumDTO.getType (),
                    items
                    );
        }
        else if (contentDTO instanceof PlaylistDTO)
        {
            PlaylistDTO playlistDTO = (PlaylistDTO) contentDTO;
            List<ContentDTO> tracks = playlistDTO.getItems ();
            Collection<GroupedContentItem> items =
                    new ArrayList<GroupedContentItem> (tracks.size ());

            switch (mActionType)
            {
                case RENTAL:
                    for (int i = 0; i < tracks.size (); i ++)
                    {
                        // Playlist entries are cast to TrackDTO, so a playlist containing any
                        // other content type throws ClassCastException during conversion.
                        TrackDTO track = (TrackDTO) playlistDTO.getItems ().get (i);
                        if (CatalogUtils.getRetailPrice (track) != null)
                        {
                            items.add (createTrackItem (track, encodingID));
                        }
                    }

                    break;

                case PURCHASE:
                    for (int i = 0; i < tracks.size (); i ++)
                    {
                        TrackDTO track = (TrackDTO) playlistDTO.getItems ().get (i);
                        items.add (createTrackItem (track, encodingID));
                    }

                    break;
    
                default:
                    throw new UnsupportedOperationException ("Handling of tracks within playlists not specified for: " + mActionType.name ());
            }

            // Playlists have no single artist, so the group is given an empty artist name.
            String primaryArtistName = "";

            contentItem = new ContentItemGroup (
                    playlistDTO.getID (),
                   primaryArtistName,

                    playlistDTO.getPlaylistName (),
                    playlistDTO.getImageURL (),
                    playlistDTO.getType (),
                    items
                    );
        }
        else if (contentDTO instanceof BundleDTO)
        {
            BundleDTO bundleDTO = (BundleDTO) contentDTO;
            List<ContentDTO> content = bundleDTO.getItems ();
            Collection<GroupedContentItem> items =
                    new ArrayList<GroupedContentItem> (content.size ());

            for (int i = 0; i < content.size (); i ++)
            {                
                ContentDTO bundlecontentDTO = content.get (i);
                // Bundle entries whose type Configuration does not class as downloadable are
                // silently left out, so the group can contain fewer items than the bundle, or none
                // at all.
                if (Configuration.isDowloadableType (bundlecontentDTO.getType ()))
                {
                    if (bundlecontentDTO instanceof TrackDTO)
                    {
                        TrackDTO track = (TrackDTO) bundlecontentDTO;
                        // Bundle tracks take their encoding ID from the codec of their first
                        // availability entry rather than from the encodingID argument; an empty
                        // availability list would throw IndexOutOfBoundsException.
                        items.add (createTrackItem (track, ((AvailabilityDTO) track.getAvailability ().get (0)).getCodec ().getID ()));
                    }
                    else if (bundlecontentDTO instanceof RingToneDTO)
                    {
                        RingToneDTO ringTone = (RingToneDTO) bundlecontentDTO;
                        // A ringtone inside a bundle is given the bundle's ID as its album ID, an
                        // empty album name and track number 1, so it groups under the bundle.
                        items.add (new GroupedContentItem (
                                bundlecontentDTO.getID (),
                                ringTone.getPrimaryArtistName (),
                                ringTone.getTrackName (),
                                bundlecontentDTO.getImageURL (),
                                bundlecontentDTO.getType (),
                                ((AvailabilityDTO) ringTone.getAvailability ().get (0)).getCodec ().getID (),
                                bundleDTO.getID (),
                                "",
                                Integer.valueOf (1)
                                ));
                    }
                    else
                    {
                        throw new IllegalArgumentException ("Unsupported content DTO class within bundle: " + 
                                bundlecontentDTO.getClass ().getName ());
                    }
                }
            }

            // The bundle's caption fills the artist-name slot of the group.
            contentItem = new ContentItemGroup (
                    bundleDTO.getID (),
                    bundleDTO.getCaption (),
                    bundleDTO.getItemName  (),
                    bundleDTO.getImageURL (),
                    bundleDTO.getType (),
                    items
                    );
        }
        else
        {
            throw new IllegalArgumentException ("Unsupported content DTO class: " + contentDTO.getClass ().getName ());
        }
        return contentItem;
    }

    private GroupedContentItem createTrackItem (TrackDTO track, String encodingID)
    {
        // Logs the track number at debug level for each track converted.
        Log.d (sTag, "trackNumber : " + track.getTrackNumber ());
        // Carries the track's album ID, album name and track number into the item, so a component
        // stays linked to its album.
        return new GroupedContentItem (
                track.getID (),
                track.getPrimaryArtistName (),
                track.getTrackName (),
                track.getImageURL (),
                track.getType (),
                encodingID,
                track.getAlbumID (),
                track.getAlbumName (),
                track.getTrackNumber ()
                );
    }

    private void init (Integer recordId, long startTime, String transactionID, ContentItem contentItem, FeeState feeState, ActionType actionType)
    {
        // Shared by every constructor; only the database constructor passes a non-null record ID.
        mRecordId = recordId;
        mStartTime = startTime;
        mTransactionID = transactionID;
        // The media path starts empty, not null, until a caller sets it.
        mMediaAndPathUri = "";
        mFeeState = feeState;


        mContentItem = contentItem;

        // The download type is derived once from the content item here; for example, an album's
        // ContentItemGroup becomes EXPAND_FIRST, and any item that is not a ContentItemGroup
        // becomes DIRECT.
        if (contentItem instanceof ContentItemGroup)
        {
            mDownloadType = DownloadType.EXPAND_FIRST;
        }
        else
        {
            mDownloadType = DownloadType.DIRECT;
        }
        mActionType = actionType;
    }

    /**
     * @return the actionType
     */
    public ActionType getActionType ()
    {
        return mActionType;
    }

    /**
     * @return the feeState
     */
    public FeeState getFeeState ()
    {
        return mFeeState;
    }

    /**
     * @param feeState the feeState to set
     */
    public void setFeeState (FeeState feeState)
    {
        mFeeState = feeState;
    }

    /**
     * @return the redownload
     */
    public boolean isRedownload ()
    {
        return mRedownload;
    }

    /**
     * @param redownload the redownload to set
     */
    public void setRedownload (boolean redownload)
    {
        mRedownload = redownload;
    }

    /**
     * @return the mDRMKey
     */
    public String getDRMKey ()
    {
        return mDRMKey;
    }

    /**
     * @param droMKey the mDRMKey to set
     */
    public void setDRMKey (String droMKey)
    {
        mDRMKey = droMKey;
    }

    public ContentItem getContentItem ()
    {
        return mContentItem;
    }

    public ContentItem getParentContentItem ()
    {
        return mParentContentItem;
    }

    public Integer getRecordId ()
    {
        return mRecordId;
    }

    public String getTransactionID ()
    {
        return mTransactionID;
    }

    public DownloadStatus getStatus ()
    {
        return mStatus;
    }

    public long getStartTime ()
    {
        return mStartTime;
    }

    public long getEndTime ()
    {
        return mEndTime;
    }

    public long getCurrentSize ()
    {
        return mCurrentSize;
    }

    public long getTotalSize ()
    {
        return mTotalSize;
    }

    public String getMediaAndPathUri ()
    {
        return mMediaAndPathUri;
    }

    public String getMediaExt ()
    {
        return mMediaExt;
    }

    public DownloadType getDownloadType ()
    {
        return mDownloadType;
    }

    public List<DownloadRecord> getComponents (LwmMusicStoreApp application)
    {
        // Precondition: only EXPAND_FIRST records have components; asking a DIRECT record throws
        // IllegalStateException.
        if (mDownloadType == DownloadType.DIRECT)
        {
            throw new IllegalStateException (
                    "This dowload record has no components and should be dowloaded directly.");
        }

        // Also guards the cast below in case the type and the content item ever disagree.
        if (!(mContentItem instanceof ContentItemGroup))
        {
            throw new IllegalStateException (
                    "Getting components not supported for: " + mContentItem.getClass ().getName ());
        }

        ContentItemGroup groupedItem = (ContentItemGroup) mContentItem;
        Set<GroupedContentItem> itemList = groupedItem.getItems ();

        // Components are built only on the first call; later calls return the same list even if
        // the downloads manager's state has changed since.
        if (mComponents == null)
        {
            mComponents = new ArrayList<DownloadRecord> (itemList.size ());

            for (GroupedContentItem componentItem : itemList)
            {
                // Prefers a finished record for the same item ID, then a pending one, so
                // components already downloaded or queued are not duplicated.
                DownloadRecord rec = application.getDownloadsManager (). 
                        findFinishedDownloadRecordByItemId (componentItem.getItemID ());

                if (rec == null)
                {
                    rec = application.getDownloadsManager ().findPendingDownloadRecordByItemId (componentItem.getItemID ());

                    if (rec == null)
                    {
                        // Otherwise creates a new child that copies this record's start time,
                        // transaction ID, fee state and action type and has no record ID yet.
                        rec = new DownloadRecord (
                                mStartTime,                                 
                                mTransactionID,                                 
                                componentItem,
                                mFeeState,
                                mActionType);
                    }
                }

                // The parent links are overwritten even on records obtained from the downloads
                // manager, so an existing record is repointed at this group.
                rec.mParentContentItem = mContentItem;
                rec.mParentDownloadRecord = this;

                mComponents.add (rec);
            }
        }

        // Returns the cached list itself, so callers that modify it change what later calls
        // return.
        return mComponents;
    }

    /**
     * @return the contentDTO
     */
    public ContentDTO getContentDTO ()
    {
        return mContentDTO;
    }

    /**
     * @param contentDTO the contentDTO to set
     */
    public void setContentDTO (ContentDTO contentDTO)
    {
        mContentDTO = contentDTO;
    }

    /**
     * @return the parentDownloadRecord
     */
    public DownloadRecord getParentDownloadRecord ()
    {
        return mParentDownloadRecord;
    }

    /**
     * Hashes only the record ID; a null ID gives 31 * 1 + 0 = 31, and an ID of 5 gives 31 + 5 =
     * 36.
     */
    @Override
    public int hashCode ()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mRecordId == null) ? 0 : mRecordId.hashCode ());
        return result;
    }

    /**
     * Two records are equal when they have exactly the same class and equal record IDs; two
     * records with null IDs are therefore equal regardless of their content.
     */
    @Override
    public boolean equals (Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact runtime classes, so a subclass instance never equals a plain
        // DownloadRecord with the same ID.
        if (getClass () != obj.getClass ())
            return false;
        DownloadRecord other = (DownloadRecord) obj;
        if (mRecordId == null)
        {
            if (other.mRecordId != null)
                return false;
        } else if (!mRecordId.equals (other.mRecordId))
            return false;
        return true;
    }
}
