/*
 * Lists the user's purchased ringback tones in a tab. On each resume it fetches the purchased list
 * from the storefront. It then walks the assets one at a time, asking the catalog for each tone's
 * image, retail price and content type. At the end it shows the list through an adapter with a
 * per-row edit button. The edit button opens a context menu whose items depend on whether the tone
 * has expired. Renew and auto-renew changes refetch the whole list, while delete only drops the
 * row. mAssetList and assetListOffsetForImageUrl are shared by all these callbacks.
 */
package com.zaltadex.cds.activities.ringback;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaltadex.android.contextmenu.ContextMenu;
import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.rbt.PurchasedRBTListAction;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.catalog.client2.GetRingbackRequest;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.catalog.client2.dto.content.availability.RetailPriceDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ContactsActivity;
import com.zaltadex.cds.adapters.ListAdapterWithEditButton;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.commands.IntentCommand;
import com.zaltadex.cds.commands.ringback.AddToShuffleListCommand;
import com.zaltadex.cds.commands.ringback.AutoRenewToggleRingbackCommand;
import com.zaltadex.cds.commands.ringback.DeleteRingbackCommand;
import com.zaltadex.cds.commands.ringback.RenewRingbackCommand;
import com.zaltadex.cds.commands.ringback.SetPlayRuleCommand;
import com.zaltadex.cds.commands.support.BaseCancellableCommandCompletionListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.fragments.AbstractFragment;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.AssetList;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.onmobile.apache.http.client.HttpResponseException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class RBTSongsTabFragment extends AbstractFragment {

    private static final String sTag = LogHelper.getLogTag(RBTSongsTabFragment.class);
    private View mRootView;
    /**
     * Holds only the latest per-asset catalog request. It is replaced at each step of the walk and
     * cancelled in onPause.
     */
    private CatalogRequestTask<ArtistCreatedContentDTO> mCatalogRequestTask;
    private ListView m_Lview;

    /**
     * Index in mAssetList of the asset whose catalog details are being fetched. The walk counts it
     * up from 0, and it is reset to 0 before every new storefront fetch so the walk restarts at
     * the first asset.
     */
    protected int assetListOffsetForImageUrl = 0;

    /**
     * List container
     */
    protected AssetList mAssetList = null;
    private ProgressBar mListProgress;
    /**
     * Created lazily by populateList. While it is non-null, later lists are swapped into it
     * instead of building a new adapter.
     */
    private ListAdapterWithEditButton mListAdapterWithEditButton;

    @Override
    public Integer getLayout() {
        return R.layout.childlist;
    }

    @Override
    public void setUpViews(View rootView) {
        super.setUpViews(rootView);
        mRootView = rootView;
        mListProgress = (ProgressBar) rootView.findViewById(R.id.list_progress);
        // Clearing the adapter makes the next populateList build a new one and attach it to this
        // view's ListView.
        mListAdapterWithEditButton = null;
    }

    public void hideProgress() {
        if (mListProgress != null) {
            mListProgress.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (mListProgress != null) {
            mListProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending per-asset catalog request, if one is still running.
        if (mCatalogRequestTask != null && !mCatalogRequestTask.isCancelled()) {
            mCatalogRequestTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset before refetching so the walk over the new list begins at index 0.
        assetListOffsetForImageUrl = 0;
        getListOfPurchasedRBT(mRootView);
    }

    /**
     * The storefront request carries the credentials from the authentication strategy. Its result
     * arrives in the responder rather than being returned.
     */
    private void getListOfPurchasedRBT(final View rootView) {
        try {
            PurchasedRBTListAction action = new PurchasedRBTListAction(Configuration.getStorefrontConfig(), Configuration.getHttpClient());

            Map<String, String> params = mApplication.getAuthenticationStrategy().getUserCredentials(getActivity());

            action.getListOfPurchasedRBTNonBlocking(params, new ResultsResponder<AssetList>() {
                @Override
                public void onSuccess(AssetList result) {
                    Log.d(sTag, "Success : " + result.getCount());
                    mAssetList = result;

                    // A non-empty list starts the catalog walk at the current offset, and the walk
                    // shows the list when it ends. An empty list is shown at once.
                    if (result.getAssets().size() > 0)
                        processListForImages(mAssetList.getAssets().get(assetListOffsetForImageUrl), rootView);
                    else {
                        populateList(mAssetList, rootView);
                        hideProgress();
                    }
                }

                @Override
                public void onFailure(EnhancedHttpResponseException e) {
                    Log.d(sTag, "Failure : " + e.getMessage());
                    // A storefront failure hides the progress bar and shows a fatal error, and no
                    // list is populated. onException below does the same.
                    hideProgress();
                    StorefrontErrorHelper.showFatal(getActivity(), e);
                }

                @Override
                public void onException(Exception e) {
                    Log.d(sTag, "Failure : " + e.getMessage());
                    hideProgress();
                    StorefrontErrorHelper.showFatal(getActivity(), e);
                }
            });
        } catch (Exception e) {
            // Exceptions raised while building or starting the request are only logged, and the
            // progress bar and list stay as they were.
            Log.d(sTag, "Exception while trying to retrieve the purchased RBT songs...");
        }
    }

    /**
     * Fetches catalog details for one asset. On success it stores them on that asset and calls
     * itself for the next index, so the requests run strictly one after another. With three
     * assets, the requests go to indexes 0, 1 and 2. The offset then becomes 3, which equals the
     * count, and populateList runs.
     */
    protected void processListForImages(final Asset assetObj, final View rootView) {

        GetRingbackRequest request = GetRingbackRequest.request()
                .config(Configuration.getCatalogConfig())
                .language(getLanguage())
                .itemID(String.valueOf(assetObj.getId()))
                .build();

        mCatalogRequestTask = new CatalogRequestTask<ArtistCreatedContentDTO>(request,
                new SimpleCatalogResponseListener<ArtistCreatedContentDTO>() {

                    @Override
                    public void onSuccess(ArtistCreatedContentDTO result) {
                        try {
                            // The response is applied only if its ID matches, ignoring case, the
                            // asset at the current offset. On a mismatch the walk stops and the
                            // list shows whatever has been filled so far.
                            if ((String.valueOf(mAssetList.getAssets().get(assetListOffsetForImageUrl).getId())).equalsIgnoreCase(result.getID())) {
                                ((Song) mAssetList.getAssets().get(assetListOffsetForImageUrl)).setImageUrl(result.getImageURL());
                                // A tone with no retail price is stored with a price of zero.
                                RetailPriceDTO rtobj = CatalogUtils.getRetailPriceDTO(result);
                                ((Song) mAssetList.getAssets().get(assetListOffsetForImageUrl)).setRetailPrice(rtobj==null?new BigDecimal(0):rtobj.getAmount());
                                ((Song) mAssetList.getAssets().get(assetListOffsetForImageUrl)).setCatalogContentType(result.getType().getTypeString());
                                // Advances the shared offset. The walk continues while the offset
                                // is below mAssetList.getCount().
                                assetListOffsetForImageUrl++;
                                if (assetListOffsetForImageUrl < mAssetList.getCount())
                                    processListForImages(mAssetList.getAssets().get(assetListOffsetForImageUrl), rootView);
                                else
                                    populateList(mAssetList, rootView);
                            } else
                                populateList(mAssetList, rootView);
                        } catch (Exception ex) {
                            // Any error while applying the data, such as an asset that is not a
                            // Song, ends the walk and shows the list as it stands.
                            populateList(mAssetList, rootView);
                        }
                    }

                    @Override
                    public void onException(Class<?> caller, Exception ex) {
                        // A failed catalog step also ends the walk. The list is shown with the
                        // details gathered so far, and the error is logged, with its status code
                        // when it is an HTTP error.
                        hideProgress();
                        populateList(mAssetList, rootView);
                        if (ex instanceof HttpResponseException) {
                            HttpResponseException e = (HttpResponseException) ex;
                            Log.w(sTag, String.format("Error in %s: %d %s", caller.getSimpleName(), e.getStatusCode(), e.getMessage()));
                        } else {
                            Log.w(sTag, "Error in catalog request: " + caller.getSimpleName(), ex);
                        }
                    }

                });
        mCatalogRequestTask.execute();
    }

    /**
     * T is cast to AssetList, so callers pass an AssetList or null. If it is null, or the
     * child_list view is missing, the only effect is hiding the progress bar.
     */
    protected <T> void populateList(T assetList, final View rootView) {
        hideProgress();
        m_Lview = (ListView) rootView.findViewById(R.id.child_list);
        if (assetList != null && m_Lview != null) {
            List<Asset> mAssetListItems = ((AssetList) assetList).getAssets();
            // Only the first call creates the adapter and installs the edit listener. Later calls
            // take the else branch.
            if (mListAdapterWithEditButton == null) {

                mListAdapterWithEditButton = new ListAdapterWithEditButton(
                        mApplication,
                        getAbstractActivity(),
                        R.layout.listitem_with_editbutton,
                        R.id.list_item_text1,
                        R.id.list_item_text2,
                        R.id.list_item_text3,
                        mAssetListItems,
                        R.id.list_item_image,
                        R.id.list_item_editbtn,
                        R.id.play_button
                );

                m_Lview.setAdapter(mListAdapterWithEditButton);

                // A new menu is built on every edit click, so the menu reflects the tone's status
                // at the moment of the click.
                mListAdapterWithEditButton.setOnEditClickListenter(new ListAdapterWithEditButton.OnEditClickListenter() {
                    @Override
                    public void onEditClick(final Song ringback) {
                        final ContextMenu menu = ContextMenu.newInstanceContextMenu(ringback.getTitle());
                        Resources r = getResources();

                        // Play-rule, shuffle and per-caller entries are offered only for tones
                        // that have not expired.
                        if (ringback.getStatus() != Song.Status.EXPIRED) {
                            menu.addItem(new ContextMenuItem(r, R.string.rbt_popup_set_default, new SetPlayRuleCommand(getAbstractActivity(), Configuration.getRingBackDefaultRuleSchedule(), ringback)));
                            menu.addItem(new ContextMenuItem(r, R.string.rbt_popup_set_after_hours, new SetPlayRuleCommand(getAbstractActivity(), Configuration.getRingBackAfterHoursSchedule(), ringback)));
                            menu.addItem(new ContextMenuItem(r, R.string.rbt_popup_add_to_shuffle, new AddToShuffleListCommand(getAbstractActivity(), ringback)));
                            menu.addItem(new ContextMenuItem(r, R.string.rbt_popup_add_to_caller, new IntentCommand(getAbstractActivity(), ContactsActivity.newIntent(getActivity(), ringback))));
                        }

                        if (ringback.getStatus() == Song.Status.EXPIRED) {
                            // An expired tone gets a renew entry only when it is renewable. The
                            // asserts require a non-null, non-empty renew price, which is
                            // formatted into the item label.
                            if (ringback.isRenewable()) {
                                Assert.assertNotNull(ringback.getRenewPrice());
                                Assert.assertTrue(!ringback.getRenewPrice().equals(""));

                                menu.addItem(new ContextMenuItem(r, getString(R.string.rbt_popup_renew_tone, Configuration.formatPriceString(ringback.getRenewPrice())), new RenewRingbackCommand(getAbstractActivity(), ringback).setCompletionListener(new BaseCancellableCommandCompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        // After renewal, the offset goes back to 0 and the list is
                                        // fetched again, so the tone's new state shows.
                                        assetListOffsetForImageUrl=0;
                                        getListOfPurchasedRBT(mRootView);
                                    }
                                })));
                            }
                        } else {
                            // An active tone gets exactly one auto-renew entry, which flips the
                            // current setting. Either choice refetches the list from index 0 when
                            // it completes.
                            if (ringback.isAutoRenew()) {
                                menu.addItem(new ContextMenuItem(r, R.string.rbt_popup_turn_autorenew_off, new AutoRenewToggleRingbackCommand(getAbstractActivity(), ringback, false).setCompletionListener(new BaseCancellableCommandCompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        assetListOffsetForImageUrl=0;
                                        getListOfPurchasedRBT(mRootView);
                                    }
                                })));
                            } else {
                                menu.addItem(new ContextMenuItem(r, R.string.rbt_popup_turn_autorenew_on, new AutoRenewToggleRingbackCommand(getAbstractActivity(), ringback, true).setCompletionListener(new BaseCancellableCommandCompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        assetListOffsetForImageUrl=0;
                                        getListOfPurchasedRBT(mRootView);
                                    }
                                })));
                            }
                        }

                        // Delete is offered in every state. On completion the tone is removed from
                        // the list the adapter shows (the last one fetched), without refetching.
                        menu.addItem(new ContextMenuItem(r, R.string.rbt_popup_delete_tone, new DeleteRingbackCommand(getAbstractActivity(), ringback).setCompletionListener(new BaseCancellableCommandCompletionListener() {
                            @Override
                            public void onComplete() {
                                super.onComplete();
                                mAssetList.getAssets().remove(ringback);
                                mListAdapterWithEditButton.notifyDataSetChanged();
                            }
                        })));
                        // The menu is shown through the host activity's support fragment manager
                        // under the tag "menu".
                        menu.show(getActivity().getSupportFragmentManager(), "menu");
                    }
                });
            } else {
                // Later calls reuse the adapter and only swap in the new asset list.
                mListAdapterWithEditButton.setListItems(mAssetListItems);
                mListAdapterWithEditButton.notifyDataSetChanged();
            }
            // A transparent cache color hint stops the ListView from painting a solid color behind
            // rows while it scrolls.
            m_Lview.setCacheColorHint(Color.TRANSPARENT);
            m_Lview.invalidate();
        }
    }

}
