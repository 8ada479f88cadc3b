/*
 * Lists subscription purchase options supplied by the host activity and reports a tapped option
 * back to it. onAttach requires the activity to implement SubscriptionsProvider and throws
 * IllegalStateException otherwise. getList pulls the whole list from the provider in one step and
 * ignores offset, and the list is never marked pending, so no further loading is triggered.
 */
package com.zaltadex.cds.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.adapters.SubscriptionOptionsAdapter;

import java.util.List;

public class SubscriptionPurchaseOptionsListFragment extends AbstractGenericListFragment<SubscriptionDTO> {

    /**
     * Interface to be implemented by the parent Activity of this ListFragment to provide the data for this Fragment to
     * display.
     */
    public interface SubscriptionsProvider {
        /**
         * Called from the list's item click with the DTO at the tapped position.
         */
        void subscriptionClicked(SubscriptionDTO sub);

        /**
         * Called on every getList; the result must not be null, because its size is read.
         */
        List<SubscriptionDTO> getSubscriptions();
    }

    /**
     * Set only in onAttach; the click handler and getList depend on it.
     */
    private SubscriptionsProvider mSubscriptionsProvider;

    @Override
    protected Integer getLayout() {
        return R.layout.subscription_options_list_fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SubscriptionsProvider) {
            mSubscriptionsProvider = (SubscriptionsProvider) activity;
        } else {
            throw new IllegalStateException(String.format("Parent activity (%s) of %s must implement %s.", activity
                    .getClass().getName(), SubscriptionPurchaseOptionsListFragment.class.getSimpleName(),
                    SubscriptionsProvider.class.getSimpleName()));
        }
    }

    @Override
    protected void setUpViews(View rootView) {
        super.setUpViews(rootView);
        // The row's item is read through the adapter view, so the provider receives the exact DTO
        // the adapter shows.
        mChildListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubscriptionDTO sub = (SubscriptionDTO) parent.getItemAtPosition(position);
                mSubscriptionsProvider.subscriptionClicked(sub);
            }
        });

    }

    @Override
    protected synchronized void getList(final ListUpdateListener listener, final int offset) {
        List<SubscriptionDTO> subs = mSubscriptionsProvider.getSubscriptions();
        // The whole list is delivered at once, with its size as the count, so a list of 3 reports
        // 3 regardless of offset.
        listener.updateList(subs, subs.size(), 0);
    }

    @Override
    public synchronized boolean isListUpdatePending() {
        // Always false, since getList completes synchronously.
        return false;
    }

    @Override
    protected ArrayAdapter<SubscriptionDTO> initAdapter(List<SubscriptionDTO> list) {
        return new SubscriptionOptionsAdapter(getActivity(), R.layout.subscription_options_list_item, list);
    }
}
