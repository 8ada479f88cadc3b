/*
 * Adds drag-and-drop reordering to a ListView whose rows are tagged with an AbstractDragHolder
 * that has a drag handle image. decorateListView installs a touch listener that runs a drag
 * through startDrag, drag and scrollList, and ends it with stopDrag and mDropListener.
 * mDropListener moves the item inside the shared list and then notifies the responder. While a row
 * is dragged, it is hidden and a bitmap copy of it floats in its own WindowManager window.
 */
package com.zaltadex.android.player.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltadex.android.player.adapters.AbstractDragHolder;
import com.zaltadex.android.player.dnd.listeners.DragListener;
import com.zaltadex.android.player.dnd.listeners.DropListener;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;

import java.util.List;

public class ListViewDragDropDecorator<T>
{
	private final Activity mContext;
	
	private final ListView mListView;
	/**
	 * Backing list that drop reorders in place; the constructor keeps the caller's reference, so
	 * whatever shows this list sees the new order once the rows are redrawn.
	 */
	private final List<T> mItems;
	
	private final int mTouchSlop;
	private final WindowManager mWindowManager;
	
	/**
	 * Floating overlay of the dragged row; it is non-null only between startDrag adding it to the
	 * window manager and stopDrag removing it.
	 */
	private ImageView mDragView;
	private View mDraggedView;
	/**
	 * Set by a down touch inside the handle column and cleared when the gesture ends; while it is
	 * false, touches go to the activity.
	 */
	private boolean mDragMode;
	private int mStartPosition;
	private int mEndPosition;
	private int mDragPointOffset;     //Used to adjust drag view location
	/**
	 * While dragging, a finger below mLowerBound scrolls toward later rows and a finger above
	 * mUpperBound scrolls toward earlier rows.
	 */
	private int mLowerBound;
	private int mUpperBound;
	
	private final IDragDropResponder mDragDropResponder;
    private final LwmMusicStoreApp mApplication;

	
	public ListViewDragDropDecorator(LwmMusicStoreApp application, Activity context, ListView listView, List<T> items, IDragDropResponder responder) 
	{
		mApplication = application;
		mContext = context;
		mListView = listView;
		mItems = items;
		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
		mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mDragDropResponder = responder;
	}
	
	private final DropListener mDropListener = new DropListener()
	{
		@Override
        public void onDrop(int from, int to)
        {
			ListViewDragDropDecorator.this.drop(from, to);
            
            // Redraws every visible row so the reordered data shows, after clearing the cached
            // background hint.
            mListView.setCacheColorHint(0);
            mListView.invalidateViews();
        }
    };
    
    private final DragListener mDragListener = new DragListener() {
        
    	int backgroundColor = 0xFFE1E1E1;
        int defaultBackgroundColor;
        
        public void onDrag(int x, int y, ListView listView) {
        }
        
        public void onStartDrag(View itemView) {
        	itemView.setVisibility(View.INVISIBLE);
            defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
            itemView.setBackgroundColor(backgroundColor);
            ImageView iv = (ImageView)itemView.findViewById(R.id.list_item_img_drag);
            if (iv != null) iv.setVisibility(View.INVISIBLE);
        }
        
        public void onStopDrag(View itemView) {
            itemView.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(defaultBackgroundColor);
            ImageView iv = (ImageView)itemView.findViewById(R.id.list_item_img_drag);
            if (iv != null) iv.setVisibility(View.VISIBLE);
        }

    };
	
	public void decorateListView()
	{		
		mListView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent ev) 
			{
				final int action = ev.getAction();
				final int x = (int)ev.getX();
				final int y = (int)ev.getY();
				
				if(mListView.getChildCount() > 0)
				{									
					// The handle column is measured on the first visible row only and then applied
					// to every row, so all rows must place the handle at the same horizontal
					// position.
					ImageView imgDrag = ((AbstractDragHolder)mListView.getChildAt(0).getTag()).mImageDrag;
					int playButtonX = imgDrag.getLeft() + imgDrag.getWidth();
					
					if (action == MotionEvent.ACTION_DOWN && x > imgDrag.getLeft() && x < playButtonX) {
			            mDragMode = true;
			        }
			
			        if (!mDragMode) 
			        {			        			        	
			            // Outside drag mode the event goes to the activity, and its result decides
			            // whether the list still handles the event itself.
			            return mContext.onTouchEvent(ev);
			        }
			        
			        switch (action) 
			        {
			            case MotionEvent.ACTION_DOWN:
			            	// The bounds start at the thirds of the list height but are pushed
			            	// past the touch point by the slop. Example: height 900, slop 16 and y
			            	// 100 give mUpperBound min(84, 300) = 84 and mLowerBound max(116, 600)
			            	// = 600.
			            	mUpperBound = Math.min(y - mTouchSlop, mListView.getHeight() / 3);
			                mLowerBound = Math.max(y + mTouchSlop, mListView.getHeight() * 2 / 3);
			
			                mStartPosition = mListView.pointToPosition(x, y);
			                
			                if (mStartPosition != AdapterView.INVALID_POSITION)
			                {
			                    int mItemPosition = mStartPosition - mListView.getFirstVisiblePosition();
			                    // The offset ends as y minus the row top minus the list's screen
			                    // offset (rawY - y), so y - mDragPointOffset is the row top in
			                    // screen coordinates. Example: y 150, top 120 and rawY 400 give
			                    // -220, so the overlay sits at 370.
			                    mDragPointOffset = y - mListView.getChildAt(mItemPosition).getTop();
			                    mDragPointOffset -= ((int)ev.getRawY()) - y;
			                    
			                    startDrag(mItemPosition, y);
			                }
			                break;
			                
			            case MotionEvent.ACTION_MOVE:
			                drag(0, y);
			                scrollList(y);
			                mApplication.getLwmPlayer().storeValue("playlist_drag", true);
			                
			                break;
			                
			            default:
			                mDragMode = false;

					        mEndPosition = mListView.pointToPosition(x, y);
					        // Removes the overlay and shows the hidden row again before any
					        // reorder happens.
					        stopDrag(mStartPosition - mListView.getFirstVisiblePosition());

					        // There is no reorder when either end is outside every row, for
					        // example when the finger is released over empty space below the last
					        // item.
					        if (mDropListener != null && mStartPosition != AdapterView.INVALID_POSITION && mEndPosition != AdapterView.INVALID_POSITION) {
					        	mDropListener.onDrop(mStartPosition, mEndPosition);
					        }
					        
					        mApplication.getLwmPlayer().storeValue("playlist_drag", false);
					        
					        break;
					    }
			        
			        return true;
				}
				else
				{
					return true;
				}
			}
        });
	}
	
	public void unDecorateListView()
	{
		mListView.setOnTouchListener(null);
	}
	
	private void drag(int x, int y)
    {
        if (mDragView != null)
        {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)mDragView.getLayoutParams();
            layoutParams.x = x;
            layoutParams.y = y - mDragPointOffset;
            mWindowManager.updateViewLayout(mDragView, layoutParams);
            
            if (mDragListener != null) {
                mDragListener.onDrag(x, y, null);
            }
        }
    }

    private void startDrag(int itemIndex, int y)
    {
        stopDrag(itemIndex);

        View item = mListView.getChildAt(itemIndex);
        mDraggedView = item;
        if (item == null) return;
        item.setDrawingCacheEnabled(true);
        
        if (item.getDrawingCache() == null) return;

        if (mDragListener != null) {
            mDragListener.onStartDrag(item); 
        }
        
        // Create a copy of the drawing cache so that it does not get recycled by the framework when the list tries to clean up memory
        Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());        

        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP;
        mWindowParams.x = 0;
        mWindowParams.y = y - mDragPointOffset;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay takes neither focus nor touches, so the finger's events keep reaching the
        // list, and it may extend past the screen edges.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                          | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                          | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                          | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                          | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.windowAnimations = 0;

        Context context = mContext;
        ImageView v = new ImageView(context);
        v.setImageBitmap(bitmap);        
        
        mWindowManager.addView(v, mWindowParams);
        mDragView = v;
    }

    private void stopDrag(int itemIndex)
    {
        if (mDragView != null)
        {
            if (mDragListener != null) {
                mDragListener.onStopDrag(mDraggedView);
            }
            mDragView.setVisibility(View.GONE);
            mWindowManager.removeView(mDragView);
            mDragView.setImageDrawable(null);
            mDragView = null;
        }
    }
    
    /**
     * Once the finger crosses back into the middle third, each bound is reset to its third of the
     * list. The slop-widened bounds from the down touch therefore apply only until that happens.
     */
    private void resetScrollBounds(int y)
    {
        int height = mListView.getHeight();

        if (y >= height / 3)
        {
            mUpperBound = height / 3;
        }

        if (y <= height * 2 / 3)
        {
            mLowerBound = height * 2 / 3;
        }
    }
    
    private void scrollList(int y)
    {
        resetScrollBounds(y);

        int scrollSpeed = 0;
        int listHeight = mListView.getHeight();

        // Speed is 20 pixels in the outer half of the zone and 4 nearer the bound. Example: with
        // mLowerBound 600 and height 900, y 800 is past 750 and gives 20, while y 700 gives 4.
        if (y > mLowerBound)
        {
            // scroll the list up a bit
            scrollSpeed = y > (mLowerBound + listHeight) / 2? 20 : 4;
        }
        else if (y < mUpperBound)
        {
            // scroll the list down a bit
            scrollSpeed = y < mUpperBound / 2? -20 : -4;
        }
        if (scrollSpeed != 0)
        {
            // The row at the list's vertical middle is the one moved. If that point falls in a gap
            // such as a divider, a point 64 pixels plus the divider height lower is tried.
            int position = mListView.pointToPosition(0, listHeight / 2);
            if (position == AdapterView.INVALID_POSITION)
            {
                position = mListView.pointToPosition(0, listHeight / 2 + mListView.getDividerHeight() + 64);
            }
            
            View child = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
            if (child != null)
            {
                int itemPosition = child.getTop();
                int newPosition = itemPosition - scrollSpeed;
                mListView.setSelectionFromTop(position, newPosition);
            }
        }
    }
    
    private void drop(int from, int to)
	{
	    // The item is removed first and then inserted at index to in the shortened list. Example:
	    // [A, B, C, D] with from 1 and to 3 becomes [A, C, D, B].
	    T temp = mItems.get(from);
	    mItems.remove(from);

	    mItems.add(to, temp);
	    
		mDragDropResponder.onSuccess();
	}
	
	@SuppressWarnings("unused")
	private void remove(int which)
	{
	    if (which >= 0 && which < mItems.size())
	    {
	        mItems.remove(which);
	    }
	}
	
	/**
	 * Called after each completed reorder, once the backing list has changed.
	 */
	public interface IDragDropResponder
	{
		public void onSuccess(); 
	}
}
