/*
 * Supplies the rows of a sliding menu list from SlidingMenuItem objects and draws each one as a
 * category header, a navigation entry or a player entry. getItemViewType picks the row kind from
 * the item's class, and getView dispatches on that kind. Each getXView method inflates its own
 * layout once and caches the child views in a holder stored as the view's tag. Only rows whose
 * item is a NavigationItem report as enabled, so category headers cannot be clicked.
 */
package com.zaltadex.cds.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zaltadex.cds.R;
import com.zaltadex.player.BasePlayerServiceMediator;

import java.util.List;

public class SlidingMenuItemAdapter extends ArrayAdapter<SlidingMenuItem>
{
	/**
	 * Built from the adapter's context in every constructor and shared by all three view methods.
	 */
	private final LayoutInflater mInflater;
	
	private final SlidingMenu mSlidingMenu;
	
	/**
	 * Each constructor forwards to the matching ArrayAdapter constructor before setting the
	 * fields, because getContext() only returns the context once super has stored it.
	 */
	public SlidingMenuItemAdapter(Context context, SlidingMenu slidingMenu, int textViewResourceId)
	{
		super(context, textViewResourceId);
		mInflater = LayoutInflater.from(getContext());
		mSlidingMenu = slidingMenu;
	}
	
	public SlidingMenuItemAdapter(Context context, SlidingMenu slidingMenu, int resource, int textViewResourceId)
	{
		super(context, resource, textViewResourceId);
		mInflater = LayoutInflater.from(getContext());
		mSlidingMenu = slidingMenu;
	}
	
	public SlidingMenuItemAdapter(Context context, SlidingMenu slidingMenu, int resource, int textViewResourceId, List<SlidingMenuItem> objects)
	{
		super(context, resource, textViewResourceId, objects);
		mInflater = LayoutInflater.from(getContext());
		mSlidingMenu = slidingMenu;
	}
	
	public SlidingMenuItemAdapter(Context context, SlidingMenu slidingMenu, int resource, int textViewResourceId, SlidingMenuItem[] objects)
	{
		super(context, resource, textViewResourceId, objects);
		mInflater = LayoutInflater.from(getContext());
		mSlidingMenu = slidingMenu;
	}
	
	public SlidingMenuItemAdapter(Context context, SlidingMenu slidingMenu, int textViewResourceId, List<SlidingMenuItem> objects)
	{
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(getContext());
		mSlidingMenu = slidingMenu;
	}
	
	public SlidingMenuItemAdapter(Context context, SlidingMenu slidingMenu, int textViewResourceId, SlidingMenuItem[] objects)
	{
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(getContext());
		mSlidingMenu = slidingMenu;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		SlidingMenuItem item = getItem(position);
		// ListView uses this to skip selection and clicks, so category items and items of any
		// other class stay inert and only NavigationItem rows respond.
		return item instanceof CategoryItem ? false	: item instanceof NavigationItem ? true : false;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	// ViewType implementations
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	@Override
	public int getItemViewType(int position)
	{
		SlidingMenuItem item = getItem(position);
		// PlayerItem is tested before NavigationItem, so an item that passes both tests gets type
		// 2. Any unlisted class falls to 0 and reaches the CategoryItem cast in getCategoryView,
		// so the list must hold only these three item kinds.
		return item instanceof CategoryItem ? 0 : item instanceof PlayerItem ? 2 : item instanceof NavigationItem ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Must equal the number of distinct values getItemViewType returns (0, 1, 2). ListView
		// keeps a separate recycle pool for each type, which is why each getXView only ever
		// receives views it inflated itself.
		return 3;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	// Adapter implementation
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// determine the view type and dispatch to viewtype specific method
		switch (getItemViewType(position))
		{
			case 0:
				return getCategoryView(position, convertView, parent);
				
			case 1:
				return getNavigationView(position, convertView, parent);
				
			case 2:
				return getPlayerView(position, convertView, parent);
			
			default:
				// Not reached while getItemViewType returns only 0 to 2.
				return convertView;
		}
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	// ViewHolder class
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private static class CategoryViewHolder
	{
		TextView mTextView;
		ImageView mImageView;
	}
	
	/**
	 * The empty subclasses give each row kind its own tag type, so a view from the wrong recycle
	 * pool fails the cast instead of being silently reused.
	 */
	private static class NavigationViewHolder extends CategoryViewHolder
	{
		
	}
	
	private static class PlayerViewHolder extends NavigationViewHolder
	{
		
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	// View composition methods
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private View getCategoryView(int position, View convertView, ViewGroup parent)
	{
		// shared view
		if (convertView == null)
		{
			// attachToRoot is false so the ListView adds the row itself, while the parent still
			// supplies the layout params.
			convertView = mInflater.inflate(R.layout.sliding_menu__catageory_item, parent, false);
			CategoryViewHolder viewHolder = new CategoryViewHolder();
			viewHolder.mTextView = (TextView) convertView.findViewById(R.id.text_view);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.icon_view);
			convertView.setTag(viewHolder);
		}
		
		// view is composed here.
		
		// cast is safe because usage is coupled
		CategoryViewHolder viewHolder = (CategoryViewHolder) convertView.getTag();
		// This cast relies on getItemViewType having sent only CategoryItem positions to this
		// method.
		CategoryItem item = (CategoryItem) getItem(position);
		
		// text is resolved with the resources of the view it is bound to
		viewHolder.mTextView.setText(item.getText(convertView.getResources()));
		
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's icon state. GONE lets the text take the space of a missing icon.
		Integer imageResource = item.getImageResource();
		if (imageResource != null)
		{
			viewHolder.mImageView.setImageResource(imageResource);
			viewHolder.mImageView.setVisibility(View.VISIBLE);
		}
		else
			viewHolder.mImageView.setVisibility(View.GONE);
		
		return convertView;
	}
	
	private View getNavigationView(int position, View convertView, ViewGroup parent)
	{
		// shared view
		if (convertView == null)
		{
			// Same steps as getCategoryView but with the navigation layout and holder type.
			convertView = mInflater.inflate(R.layout.sliding_menu__navigation_item, parent, false);
			NavigationViewHolder viewHolder = new NavigationViewHolder();
			viewHolder.mTextView = (TextView) convertView.findViewById(R.id.text_view);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.icon_view);
			convertView.setTag(viewHolder);
		}
		
		// view is composed here.
		
		// cast is safe because usage is coupled
		NavigationViewHolder viewHolder = (NavigationViewHolder) convertView.getTag();
		NavigationItem item = (NavigationItem) getItem(position);
		
		// text is resolved with the resources of the view it is bound to
		viewHolder.mTextView.setText(item.getText(convertView.getResources()));
		
		Integer imageResource = item.getImageResource();
		if (imageResource != null)
		{
			viewHolder.mImageView.setImageResource(imageResource);
			viewHolder.mImageView.setVisibility(View.VISIBLE);
		}
		else
			viewHolder.mImageView.setVisibility(View.GONE);
		
		return convertView;
	}
	
	private View getPlayerView(int position, View convertView, ViewGroup parent)
	{
		// shared view
		if (convertView == null)
		{
			// Only text_view is looked up in the player layout, so this holder's mImageView stays
			// null and no icon is bound.
			convertView = mInflater.inflate(R.layout.sliding_menu__player_item, parent, false);
			PlayerViewHolder viewHolder = new PlayerViewHolder();
			viewHolder.mTextView = (TextView) convertView.findViewById(R.id.text_view);
			convertView.setTag(viewHolder);
		}
		
		// view is composed here.
		
		// cast is safe because usage is coupled
		PlayerViewHolder viewHolder = (PlayerViewHolder) convertView.getTag();
		// The item is rebound on every call, including for recycled rows, so it always points at
		// the text view currently showing it.
		PlayerItem item = (PlayerItem) getItem(position);
		
		// the item is given the player service mediator and binds itself to the text view
		item.setMediator(BasePlayerServiceMediator.getInstance(getContext()));
		item.setView(viewHolder.mTextView);
		
		return convertView;
	}
}
