/*
 * Shows each catalog subscription as a row with its description and a formatted retail price.
 * Recycled rows are reused through a SubscriptionHolder kept in the view tag.
 */
package com.zaltadex.cds.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.content.availability.RetailPriceDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;

import java.util.List;

public class SubscriptionOptionsAdapter extends ArrayAdapter<SubscriptionDTO> {

	private final LayoutInflater mInflater;
	private final int mLayoutResourceId;

	public SubscriptionOptionsAdapter(final Context context, final int layoutResourceId, final List<SubscriptionDTO> objects) {
		super(context, layoutResourceId, objects);
		// getContext() returns the context just given to super.
		mInflater = LayoutInflater.from(this.getContext());
		mLayoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View row;

		final SubscriptionHolder holder;
		if (convertView == null) {
		row = mInflater.inflate(mLayoutResourceId, parent, false);
			holder = new SubscriptionHolder();
			holder.titleText = (TextView) row.findViewById(R.id.title_text);
			holder.priceText = (TextView) row.findViewById(R.id.pricing_text);
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (SubscriptionHolder) row.getTag();
		}

		// getItem reads from the list passed to the constructor.
		final SubscriptionDTO subscription = getItem(position);
		holder.titleText.setText(subscription.getDescription());
		final RetailPriceDTO retailPrice = subscription.getRetailPrice();
		// Configuration formats the amount and currency. Each subscription needs a retail price
		// here, because its fields are read directly.
		holder.priceText.setText(Configuration.formatPriceString(retailPrice.getAmount(), retailPrice.getCurrency()));
		return row;
	}

	static class SubscriptionHolder {
		TextView titleText;
		TextView priceText;
	}
}
