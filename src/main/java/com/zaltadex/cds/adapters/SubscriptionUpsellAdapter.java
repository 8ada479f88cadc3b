/*
 * Lists the subscriptions offered for one content item. Each row shows the subscription's
 * description and a purchase button. The button's click listener receives the subscription, its
 * retail price, the content item, the application and the activity. The context is cast to
 * Activity to get an inflater and to AbstractActivity for the purchase listener, so it must be
 * both.
 */
package com.zaltadex.cds.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.listeners.SubscriptionPurchaseOnClickListener;

import java.util.List;

public class SubscriptionUpsellAdapter extends ArrayAdapter<SubscriptionDTO> {

	/**
	 * This is the same context given to super. getView casts it to Activity and to
	 * AbstractActivity.
	 */
	Context context; 
	int layoutResourceId;    
	/**
	 * This is the same list given to super, and getView reads rows from it directly.
	 */
	List<SubscriptionDTO> data = null;
	ContentDTO mItem;
	LwmMusicStoreApp mApplication;

	public SubscriptionUpsellAdapter(Context context, int layoutResourceId, List<SubscriptionDTO> data,
			ContentDTO item, LwmMusicStoreApp application ) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		mItem = item;
		mApplication = application;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SubscriptionHolder holder = null;

		// Reads from the stored list, which is the one passed to the superclass.
		final SubscriptionDTO subscriptionDTO = this.data.get( position );

		if(row == null)
		{
			// Uses the activity's inflater, so a non-Activity context fails at this cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new SubscriptionHolder();
			holder.txtTitle = (TextView)row.findViewById(R.id.description);
			holder.imageButton = (ImageButton) row.findViewById(R.id.purchase_subscription_button);

			row.setTag(holder);
		}
		else
		{
			holder = (SubscriptionHolder)row.getTag();
		}

		// bound on every call so that recycled rows purchase their current subscription
		holder.imageButton.setOnClickListener( new SubscriptionPurchaseOnClickListener( subscriptionDTO, subscriptionDTO.getRetailPrice(),  mItem,  mApplication, (AbstractActivity) context));			

		final SubscriptionDTO item = subscriptionDTO;      
		// Only the description is shown; the price reaches the purchase listener but is not
		// displayed.
		holder.txtTitle.setText(item.getDescription());
		return row;
	}

	static class SubscriptionHolder
	{
		TextView txtTitle;
		ImageButton imageButton;
	}
}
