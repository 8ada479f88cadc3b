/*
 * Manages the user's individual callers through an IndividualCallerClient: listing callers, adding
 * and deleting a caller, and setting or updating a play rule for one caller. addNewCaller is the
 * only blocking method and returns the client's result directly. Each NonBlocking method builds a
 * fresh inner task carrying its arguments, starts it and returns nothing, leaving the outcome to
 * the responder handed to the base task through super. The task classes are non-static, so all of
 * them read the single client held by the enclosing action.
 */
package com.zaltadex.android.storefront.client.rbt;

import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.android.storefront.client.support.StorefrontResponseAsyncTask;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.authentication.AuthenticationException;
import com.zaltadex.store.storefront.client.rbt.IndividualCallerClient;
import com.zaltadex.store.storefront.dto.rbt.Caller;
import com.zaltadex.store.storefront.dto.rbt.CallerList;
import com.zaltadex.store.storefront.dto.rbt.DeleteMessage;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

public class IndividualCallerAction {
	
	/**
	 * Set once by whichever constructor runs and shared by every task this action starts.
	 */
	private final IndividualCallerClient m_IndividualCallerClient;
	
	/**
	 * Deprecated, but builds the same client type as the StorefrontConfig overload; the two differ
	 * only in what the client is constructed from.
	 */
	@Deprecated
	public IndividualCallerAction(Config config, HttpClient httpClient)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
			this.m_IndividualCallerClient = new IndividualCallerClient(config, httpClient);
    }

	public IndividualCallerAction(StorefrontConfig config)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
			this.m_IndividualCallerClient = new IndividualCallerClient(config);
	}
	
	/**
	 * Blocks the caller until the client returns, and passes through any protocol, I/O or
	 * authentication exception the client throws.
	 */
	public Caller addNewCaller(Map<String, String> userCredentials, Caller caller) throws ClientProtocolException, IOException, AuthenticationException {
		return m_IndividualCallerClient.addNewCaller(userCredentials, caller);
	}
	
	public void listCallersNonBlocking(final Map<String, String> userCredentials,final ResultsResponder<CallerList> responder) throws ClientProtocolException, IOException {
		IndividualCallerAction.ListCallersTask listCallersTask = new IndividualCallerAction.ListCallersTask(userCredentials, responder);
	    listCallersTask.execute();
	}
	
	/**
	 * The Caller is held by reference until the task's request step runs, so edits made to it
	 * after this call returns are what addNewCaller receives.
	 */
	public void addNewCallerNonBlocking(final Map<String, String> userCredentials,final ResultsResponder<Caller> responder, Caller caller) throws ClientProtocolException, IOException {
		IndividualCallerAction.AddNewCallerTask playruleTask = new IndividualCallerAction.AddNewCallerTask(userCredentials, responder,caller);
	    playruleTask.execute();
	}
	
	public void deleteCallerNonBlocking(final Map<String, String> userCredentials,final ResultsResponder<DeleteMessage> responder, Caller caller) throws ClientProtocolException, IOException {
		IndividualCallerAction.DeleteCallerTask playruleTask = new IndividualCallerAction.DeleteCallerTask(userCredentials, responder,caller);
	    playruleTask.execute();
	}
	
	/**
	 * scheduleId and assetId are forwarded unchanged to setPlayRule together with the caller; no
	 * check is made on their values here.
	 */
	public void setPlayRuleForCallerNonBlocking(final Map<String, String> userCredentials,final ResultsResponder<PlayRule> responder, Caller caller, long scheduleId, long assetId) throws ClientProtocolException, IOException {
		IndividualCallerAction.SetPlayRuleForCallerTask callerTask = new IndividualCallerAction.SetPlayRuleForCallerTask(userCredentials, responder,caller,scheduleId,assetId);
	    callerTask.execute();
	}
	
	/**
	 * Takes playruleId on top of the set variant's arguments and forwards all three ids, in this
	 * order, to updatePlayRule.
	 */
	public void updatePlayRuleForCallerNonBlocking(final Map<String, String> userCredentials,final ResultsResponder<PlayRule> responder, Caller caller, long scheduleId, long assetId, long playruleId) throws ClientProtocolException, IOException {
		IndividualCallerAction.UpdatePlayRuleForCallerTask callerTask = new IndividualCallerAction.UpdatePlayRuleForCallerTask(userCredentials, responder,caller,scheduleId,assetId,playruleId);
	    callerTask.execute();
	}

	  /**
	   * Only the credentials take part in this request; the result is the client's CallerList.
	   */
	  private class ListCallersTask extends StorefrontResponseAsyncTask<CallerList> {

		    private final Map<String, String> mUserCredentials;
		    private final Caller m_Caller=null;

		    private ListCallersTask(Map<String, String> userCredentials, ResultsResponder<CallerList> responder) {
			    super(responder);
		    	mUserCredentials = userCredentials;
		    }

		    @Override
		    protected CallerList doBackgroundRequest(Void... params) throws Exception {
		    	
		      return m_IndividualCallerClient.listCallers(mUserCredentials);
		    }
	 }
	  
	  /**
	   * Carries one Caller to the same client call that the blocking addNewCaller uses.
	   */
	  private class AddNewCallerTask extends StorefrontResponseAsyncTask<Caller> {

		    private final Map<String, String> mUserCredentials;
		    private Caller m_Caller=null;

		    private AddNewCallerTask(Map<String, String> userCredentials, ResultsResponder<Caller> responder, Caller caller) {
			    super(responder);
		    	mUserCredentials = userCredentials;
		    	m_Caller=caller;
		    }

		    @Override
		    protected Caller doBackgroundRequest(Void... params) throws Exception {
		    	
		      return m_IndividualCallerClient.addNewCaller(mUserCredentials,m_Caller);
		    }
	  }
	  /**
	   * Its result is the DeleteMessage the client's deleteCaller returns for the stored caller.
	   */
	  private class DeleteCallerTask extends StorefrontResponseAsyncTask<DeleteMessage> {

		    private final Map<String, String> mUserCredentials;
		    private Caller m_Caller=null;

		    private DeleteCallerTask(Map<String, String> userCredentials, ResultsResponder<DeleteMessage> responder, Caller caller) {
			    super(responder);
		    	mUserCredentials = userCredentials;
		    	m_Caller=caller;
		    }

		    @Override
		    protected DeleteMessage doBackgroundRequest(Void... params) throws Exception {
		    	
		      return m_IndividualCallerClient.deleteCaller(mUserCredentials,m_Caller);
		    }
	  }
	  /**
	   * Yields the PlayRule returned by setPlayRule; the update task below differs only by the
	   * extra rule id.
	   */
	  private class SetPlayRuleForCallerTask extends StorefrontResponseAsyncTask<PlayRule> {

		    private final Map<String, String> mUserCredentials;
		    private Caller m_Caller=null;
		    private final long m_scheduleId;
		    private final long m_assetId;

		    private SetPlayRuleForCallerTask(Map<String, String> userCredentials, ResultsResponder<PlayRule> responder, Caller caller, long scheduleId, long assetId) {
			    super(responder);
		    	mUserCredentials = userCredentials;
		    	m_Caller=caller;
		    	m_scheduleId =scheduleId;
		    	m_assetId=assetId;
		    }

		    @Override
		    protected PlayRule doBackgroundRequest(Void... params) throws Exception {
		    	
		      // scheduleId and assetId are both long, so swapping them here would still compile;
		      // keep the order the client method expects.
		      return m_IndividualCallerClient.setPlayRule(mUserCredentials,m_Caller,m_scheduleId,m_assetId);
		    }
	  }
	  /**
	   * Same shape as the set task, but calls updatePlayRule and carries one more id.
	   */
	  private class UpdatePlayRuleForCallerTask extends StorefrontResponseAsyncTask<PlayRule> {

		    private final Map<String, String> mUserCredentials;
		    private Caller m_Caller=null;
		    private final long m_scheduleId;
		    private final long m_assetId;
		    private final long m_playruleId;

		    private UpdatePlayRuleForCallerTask(Map<String, String> userCredentials, ResultsResponder<PlayRule> responder, Caller caller, long scheduleId, long assetId, long playruleId) {
			    super(responder);
		    	mUserCredentials = userCredentials;
		    	m_Caller=caller;
		    	m_scheduleId =scheduleId;
		    	m_assetId=assetId;
		    	m_playruleId=playruleId;
		    }

		    @Override
		    protected PlayRule doBackgroundRequest(Void... params) throws Exception {
		    	
		      // All three ids are long and positional, so the order scheduleId, assetId,
		      // playruleId must match updatePlayRule exactly or the wrong values are sent
		      // silently.
		      return m_IndividualCallerClient.updatePlayRule(mUserCredentials,m_Caller,m_scheduleId,m_assetId,m_playruleId);
		    }
	  }
}
