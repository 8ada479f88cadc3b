/*
 * Sets, updates, deletes and lists the user's default play rules through one PlayRuleClient built
 * in the constructor. Most operations come in pairs: a blocking method that calls the client
 * directly, and a NonBlocking one that wraps the same client call in a new inner task, starts it
 * and gives the responder to the base task. Unlike the other NonBlocking methods,
 * getListOfPlayRulesNonBlocking also returns the task it started. The inner tasks are non-static
 * and all use the enclosing action's client.
 */
package com.zaltadex.android.storefront.client.rbt;

import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.android.storefront.client.support.StorefrontResponseAsyncTask;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.authentication.AuthenticationException;
import com.zaltadex.store.storefront.client.rbt.PlayRuleClient;
import com.zaltadex.store.storefront.dto.rbt.DeleteMessage;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.zaltadex.store.storefront.dto.rbt.PlayRuleList;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.Map;

public class PlayRuleAction {
	
	private final PlayRuleClient m_playRuleClient;
		
	/**
	 * Unlike the constructors of the purchase-history and individual-caller actions, declares no
	 * checked exceptions.
	 */
	public PlayRuleAction(Config config, HttpClient httpClient) {
		this.m_playRuleClient = new PlayRuleClient(config, httpClient);
    }
	 
	/**
	 * Blocking form; any protocol, I/O or authentication exception from the client reaches the
	 * caller directly.
	 */
	public PlayRule setDefaultPlayRule(Map<String, String> userCredentials, PlayRule playrule) throws ClientProtocolException, IOException, AuthenticationException {
		return m_playRuleClient.setDefaultPlayRule(userCredentials,playrule);
	}
	
	/**
	 * Backed by PlayRuleAssignmentTask, which passes the given rule to setDefaultPlayRule; the
	 * rule is held by reference until that step runs.
	 */
	public void setDefaultPlayRuleNonBlocking(final Map<String, String> userCredentials,final ResultsResponder<PlayRule> responder,PlayRule playrule) throws ClientProtocolException, IOException {
		PlayRuleAction.PlayRuleAssignmentTask playruleTask = new PlayRuleAction.PlayRuleAssignmentTask(userCredentials, responder,playrule);
	    playruleTask.execute();
	}
	
	public PlayRule updateDefaultPlayRule(Map<String, String> userCredentials, PlayRule playrule) throws ClientProtocolException, IOException, AuthenticationException {
		return m_playRuleClient.updateDefaultPlayRule(userCredentials,playrule);
	}
	
	/**
	 * Backed by UpdatePlayRuleTask, which calls updateDefaultPlayRule with the stored rule.
	 */
	public void updateDefaultPlayRuleNonBlocking(final Map<String, String> userCredentials,final ResultsResponder<PlayRule> responder,PlayRule playrule) throws ClientProtocolException, IOException {
		PlayRuleAction.UpdatePlayRuleTask updatePlayruleTask = new PlayRuleAction.UpdatePlayRuleTask(userCredentials, responder,playrule);
	    updatePlayruleTask.execute();
	}
	
	public void deleteDefaultPlayRule(Map<String, String> userCredentials, PlayRule playrule) throws ClientProtocolException, IOException, AuthenticationException {
		m_playRuleClient.deleteDefaultPlayRule(userCredentials,playrule);
	}
	
	/**
	 * The DeleteMessage from the client is delivered through the responder given here.
	 */
	public void deleteDefaultPlayRuleNonBlocking(final Map<String, String> userCredentials,final ResultsResponder<DeleteMessage> responder,PlayRule playrule) throws ClientProtocolException, IOException {
		PlayRuleAction.DeletePlayRuleTask deletePlayruleTask = new PlayRuleAction.DeletePlayRuleTask(userCredentials, responder,playrule);
	    deletePlayruleTask.execute();
	}
	
	public void getPlayRuleList(Map<String, String> userCredentials) throws ClientProtocolException, IOException {
		m_playRuleClient.getListOfDefaultPlayRules(userCredentials);
	}
	
	/**
	 * Blocking counterpart of getListOfPlayRulesNonBlocking; both call getListOfDefaultPlayRules
	 * with the same credentials.
	 */
	public PlayRuleList getListOfPlayRules(Map<String, String> userCredentials) throws ClientProtocolException, IOException, AuthenticationException {
		return m_playRuleClient.getListOfDefaultPlayRules(userCredentials);
	}
	
	/**
	 * Returns the task after execute has already been called, so the caller gets a handle to a
	 * request in progress rather than one it still has to start.
	 */
	public StorefrontResponseAsyncTask<PlayRuleList> getListOfPlayRulesNonBlocking(final Map<String, String> userCredentials,final ResultsResponder<PlayRuleList> responder) {
		PlayRuleAction.PlayRuleListTask playRuleListTask = new PlayRuleAction.PlayRuleListTask(userCredentials, responder);
	    playRuleListTask.execute();
	    return playRuleListTask;
	}
	
	/**
	 * Carries only the credentials; its result is the client's PlayRuleList.
	 */
	private class PlayRuleListTask extends StorefrontResponseAsyncTask<PlayRuleList> {

		private final Map<String, String> mUserCredentials;

		private PlayRuleListTask(Map<String, String> userCredentials,
				ResultsResponder<PlayRuleList> responder) {
			super(responder);
			mUserCredentials = userCredentials;
		}

		@Override
		protected PlayRuleList doBackgroundRequest(Void... params)
				throws Exception {

			return m_playRuleClient.getListOfDefaultPlayRules(mUserCredentials);

		}
	}
	
	 /**
	  * Handles the set case; the update and delete tasks below have the same shape and differ only
	  * in the client method they call.
	  */
	 private class PlayRuleAssignmentTask extends StorefrontResponseAsyncTask<PlayRule> {

		    private final Map<String, String> mUserCredentials;
		    private PlayRule m_PlayRule=null;

		    private PlayRuleAssignmentTask(Map<String, String> userCredentials, ResultsResponder<PlayRule> responder, PlayRule playrule) {
			    super(responder);
		    	mUserCredentials = userCredentials;
		    	m_PlayRule=playrule;
		    }

		    @Override
		    protected PlayRule doBackgroundRequest(Void... params) throws Exception {
		    	
		      return m_playRuleClient.setDefaultPlayRule(mUserCredentials,m_PlayRule);
		    }
	 }
	 private class UpdatePlayRuleTask extends StorefrontResponseAsyncTask<PlayRule> {

		    private final Map<String, String> mUserCredentials;
		    private PlayRule m_PlayRule=null;

		    private UpdatePlayRuleTask(Map<String, String> userCredentials, ResultsResponder<PlayRule> responder, PlayRule playrule) {
			    super(responder);
		    	mUserCredentials = userCredentials;
		    	m_PlayRule=playrule;
		    }

		    @Override
		    protected PlayRule doBackgroundRequest(Void... params) throws Exception {
		    	
		      return m_playRuleClient.updateDefaultPlayRule(mUserCredentials,m_PlayRule);
		    }
	 }
	 
	 private class DeletePlayRuleTask extends StorefrontResponseAsyncTask<DeleteMessage> {

		    private final Map<String, String> mUserCredentials;
		    private PlayRule m_PlayRule=null;

		    private DeletePlayRuleTask(Map<String, String> userCredentials, ResultsResponder<DeleteMessage> responder, PlayRule playrule) {
			    super(responder);
		    	mUserCredentials = userCredentials;
		    	m_PlayRule=playrule;
		    }

		    @Override
		    protected DeleteMessage doBackgroundRequest(Void... params) throws Exception {
		    	
		      // Yields a DeleteMessage, unlike the set and update tasks, which yield the PlayRule
		      // the client returns.
		      return m_playRuleClient.deleteDefaultPlayRule(mUserCredentials,m_PlayRule);
		    }
	 }
	 
	 

}
