/*
 * Handles taps on a list of per-contact options. The constructor turns string resource ids into
 * labels once, and each tap matches the tapped row's label, ignoring case, against known option
 * strings. The ringback option opens SelectRingBackActivity with the contact's caller details as
 * extras. The remove-ringback option sends a non-blocking storefront request to delete the caller,
 * and its responder only logs the outcome. The ringtone options only log.
 */
package com.zaltadex.cds.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.rbt.IndividualCallerAction;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ringback.SelectRingBackActivity;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.chart.ContactListItem;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.rbt.DeleteMessage;
import com.onmobile.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class EditContactsItemClickListener implements AdapterView.OnItemClickListener{

	private final static String sTag=LogHelper.getLogTag(EditContactsItemClickListener.class);

	/**
	 * Labels are kept in the adapter's row order, so onItemClick uses the click position directly
	 * as an index; a position past the array's end throws.
	 */
	private String[] mListItems=null;
	private ContactListItem mItem=null;
	private final Context mContext;
	private final LwmMusicStoreApp mApplication;

	public EditContactsItemClickListener(Context context,LwmMusicStoreApp app,int[] listItems,ContactListItem item){
		mContext=context;
		mItem=item;
		mApplication=app;
		// Each resource id is resolved once here instead of on every tap; listItems must not be
		// null.
		this.mListItems = new String[listItems.length];
		for(int i=0;i<listItems.length;i++){
			mListItems[i]=context.getResources().getString(listItems[i]);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		// Matching is done on label text, not ids, so if two options have the same text ignoring
		// case, the earlier branch wins.
		if(mListItems[position].equalsIgnoreCase(mContext.getResources().getString(R.string.select_ringback))){
			Log.d(sTag, "select Ringback");
			Intent selectRingbackActivity=new Intent(mContext,SelectRingBackActivity.class);
			long defAssetId=mItem.getDefaultAssetId();
			long defRuleId=mItem.getDefaultPlayRuleId();
			long callerId=mItem.getCallerId();
			String callerName=mItem.getContactName();
			String callerPhone=mItem.getRbtFormattedPhoneNumber();

			selectRingbackActivity.putExtra("caller_phone_number",callerPhone);
			selectRingbackActivity.putExtra("caller_name",callerName);
			selectRingbackActivity.putExtra("defaultplayruleassetid",defAssetId);
			selectRingbackActivity.putExtra("currentplayruleid", defRuleId);
			// caller_id is added only for positive ids, so the started screen finds the extra
			// missing when the id is 0 or negative.
			if(callerId>0){
				selectRingbackActivity.putExtra("caller_id", callerId);
			}
			mContext.startActivity(selectRingbackActivity);

		}else if(mListItems[position].equalsIgnoreCase(mContext.getResources().getString(R.string.select_ringtone))){
			Log.d(sTag, "select Ringtone");

		}else if(mListItems[position].equalsIgnoreCase(mContext.getResources().getString(R.string.remove_ringback))){
			Log.d(sTag, "attempt to remove ringback");
			// Any checked exception from the request setup is printed and swallowed, so the tap
			// returns normally and the list stays as it was.
			try {
				removeRingback();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}else if(mListItems[position].equalsIgnoreCase(mContext.getResources().getString(R.string.remove_ringtone))){
			Log.d(sTag, "remove ringtone");
		}
	}

	private void removeRingback() throws NoSuchAlgorithmException, NoSuchPaddingException, ClientProtocolException, IOException{
		// A contact with no caller object sends no request and gives no feedback.
		if(mItem.getCaller()!=null){
			IndividualCallerAction indvCallerAction=new IndividualCallerAction(Configuration.getStorefrontConfig(), Configuration.getHttpClient());
			// Each callback only logs, so a success or a failure does not change the list shown.
			ResultsResponder<DeleteMessage> mDeleteCallerResponder=new ResultsResponder<DeleteMessage>(){

				@Override
				public void onSuccess(DeleteMessage results) {
					Log.d(sTag,results.getMessage());
				}
				@Override
				public void onFailure(EnhancedHttpResponseException ex) {
					Log.d(sTag,ex.getMessage());
				}

				@Override
				public void onException(Exception ex) {
					Log.d(sTag,ex.getMessage());

				}

			}; 

			try {

				// mContext must be an Activity for this cast; if credentials can't be obtained,
				// the message is logged and no delete is sent.
				indvCallerAction.deleteCallerNonBlocking(mApplication.getUserCredentialStrategy().getUserCredentials((Activity)mContext), mDeleteCallerResponder, mItem.getCaller());
				
			} catch (UserCredentialException e) {
				Log.d(sTag,e.getMessage());
			}
		}
	}

}
