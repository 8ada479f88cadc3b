/*
 * Fills list rows from an array of purchases and reuses row views when it can. A new row's three
 * text views are looked up once and stored in the row's tag. Later calls for a recycled row take
 * them from the tag. Each row shows the track name (or else the item's caption), the primary
 * artist and a formatted count of downloads left.
 */
package com.zaltadex.cds.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltadex.cds.R;
import com.zaltadex.store.storefront.dto.purchase.DownloadDetails;
import com.zaltadex.store.storefront.dto.purchase.Item;
import com.zaltadex.store.storefront.dto.purchase.Purchase;

/**
 * Rows of past purchases that can be downloaded again: the track name, the artist and the number
 * of downloads left.
 */
public class RedownloadAdapter extends ArrayAdapter<Purchase> {

	private final LayoutInflater mInflater;
	private final int mResourceId;

	public RedownloadAdapter(Context context, int resource, Purchase[] purchases) {
		super(context, resource, purchases);
		mInflater = LayoutInflater.from(context);
		mResourceId = resource;
	}

	private static class ViewHolder {
		TextView mTrackName;
		TextView mArtistName;
		TextView mRemaining;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries a ViewHolder in its tag, so the findViewById lookups run
		// only for a newly inflated row. Inflating with attachToRoot false leaves adding the row
		// to the list.
		if (convertView == null) {
			convertView = mInflater.inflate(mResourceId, parent, false);
			holder = new ViewHolder();
			holder.mTrackName = (TextView) convertView.findViewById(R.id.redownload_track_name);
			holder.mArtistName = (TextView) convertView.findViewById(R.id.redownload_artist_name);
			holder.mRemaining = (TextView) convertView.findViewById(R.id.redownload_remaining);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Purchase purchase = getItem(position);
		Item item = purchase.getItem();
		// A purchase whose item has no track name shows the item's caption instead.
		holder.mTrackName.setText(item.getTrackName() != null ? item.getTrackName() : item.getCaption());
		holder.mArtistName.setText(item.getPrimaryArtistName());
		DownloadDetails details = purchase.getDownloadDetails();
		// A purchase without download details counts as 0 downloads left rather than failing. A
		// count of 3 is passed as the format argument of redownloads_remaining.
		int remaining = (details != null) ? details.getRemaining() : 0;
		holder.mRemaining.setText(getContext().getResources().getString(R.string.redownloads_remaining, remaining));
		return convertView;
	}
}
