/*
 * Fills each contact row with the contact's name, its photo or a default picture, and, when the
 * matching content modes are enabled, its current ringback and ringtone labels. getView inflates a
 * row once, caches its child views in a ChildHolder stored as the view tag, and reuses that holder
 * when the list recycles the row. When a ringback song with an ID of zero or more was supplied,
 * every row also gets a click listener that assigns that song to the row's contact.
 */
package com.zaltadex.cds.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.chart.ContactListItem;
import com.zaltadex.cds.model.ringback.RingbackSong;
import com.zaltadex.cds.utils.ImageDownloader;

import java.util.List;

public class ContactsListViewAdapter extends ArrayAdapter<ContactListItem> {
	private final int mLayoutResourceId;
	private final int mImageViewResourceId;
	private final int mTextViewResourceId;
	private final LayoutInflater mInflater;
	private final Context mContext;
	/**
	 * getCount and getView read this list directly, not through the base adapter's accessors.
	 */
	private final List<ContactListItem>mListItems;
	/**
	 * Song to assign when a row is clicked; if it is null or its ID is below zero, rows get no
	 * click listener.
	 */
	private final RingbackSong mRingBack;

	private ImageDownloader imageDownloader;
	private final String tag = "HomeChartListViewAdapter";
	private LwmMusicStoreApp mApplication =null;

	public ContactsListViewAdapter(Context context,LwmMusicStoreApp app,int listItemLayoutId,int listItemTitleId, List<ContactListItem> listItems,int listItemImageId,RingbackSong ringbackSong) {
		super(context, listItemLayoutId, listItemTitleId, listItems);
		mContext = context;
		mApplication = app;
		mListItems = listItems;
		mLayoutResourceId = listItemLayoutId;
		mTextViewResourceId = listItemTitleId;
		mImageViewResourceId = listItemImageId;
		mInflater = LayoutInflater.from(mContext);
		mRingBack = ringbackSong;
	}

	public int getCount(){
		return mListItems.size();
	}

	public class ChildHolder {

		public ImageView mImageView;
		public TextView mTextViewContactName;
		public TextView mTextViewRingback;
		public TextView mTextViewRingtone;
		public ProgressBar mProgressBar;
		public View mRingbackContainer;
		public View mRingtoneContainer;
		public TextView mMore;
		public String mImgUrl = null;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildHolder tagHolder;
		// A recycled view without a tag was not built here, so a new row is inflated instead of
		// casting the tag; the findViewById lookups run only once per inflated row.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(mLayoutResourceId, parent,false);
			tagHolder = new ChildHolder();
			tagHolder.mImageView = (ImageView) convertView.findViewById(mImageViewResourceId);
			tagHolder.mTextViewContactName = (TextView) convertView.findViewById(mTextViewResourceId);
			tagHolder.mRingbackContainer = convertView.findViewById(R.id.ringback_container);
			tagHolder.mTextViewRingback = (TextView) convertView.findViewById(R.id.ringback);
			tagHolder.mRingtoneContainer = convertView.findViewById(R.id.ringtone_container);
			tagHolder.mTextViewRingtone = (TextView) convertView.findViewById(R.id.ringtone);

			convertView.setTag(tagHolder);
		} else {
			tagHolder = (ChildHolder) convertView.getTag();
		}

		ContactListItem lItem= (ContactListItem)mListItems.get(position);

		tagHolder.mTextViewContactName.setText(lItem.getContactName());

		// Rows fall back to the bundled contact picture when the item has no bitmap, so a recycled
		// row does not keep the previous contact's photo.
		if (lItem.mPhoto!=null) {
			tagHolder.mImageView.setImageBitmap(lItem.mPhoto);
		} else {
			tagHolder.mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_contact_picture));
		}

		// With ringback tones enabled, the label shows the item's play-rule artist and title text,
		// or the "no ringback" string when that text is null; otherwise the whole ringback
		// container is hidden.
		if(Configuration.isEnabledMode(LwmMusicStoreApp.AppMode.ContentMode.RINGBACK_TONES)) {
			if (lItem.getPlayRuleArtistTitleText()!=null) {
				tagHolder.mTextViewRingback.setText(lItem.getPlayRuleArtistTitleText());
			} else {
				tagHolder.mTextViewRingback.setText(parent.getContext().getResources().getString(R.string.no_ringback));
			}
		} else {
			tagHolder.mRingbackContainer.setVisibility(View.GONE);
		}

		// Same pattern for ringtones: the ringtone name, the "no ringtone" string when the name is
		// null, or a hidden container when the mode is off.
		if(Configuration.isEnabledMode(LwmMusicStoreApp.AppMode.ContentMode.RING_TONES)) {
			if (lItem.getRingtoneName() != null) {
				tagHolder.mTextViewRingtone.setText(lItem.getRingtoneName());
			} else {
				tagHolder.mTextViewRingtone.setText(parent.getContext().getResources().getString(R.string.no_ringtone));
			}
		} else {
			tagHolder.mRingtoneContainer.setVisibility(View.GONE);
		}

		// The two -1L arguments and the default rule schedule are the same for every row; only the
		// contact item differs between listeners.
		if(mRingBack!=null && mRingBack.getID()>=0) {
			convertView.setOnClickListener(new RbtForContactsItemClickListener(
					lItem,
					mContext,
					mApplication,
					-1L,
					-1L,
					Configuration.getRingBackDefaultRuleSchedule(),
					mRingBack));
		}

		return convertView;

	}
}
