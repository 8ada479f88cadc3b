/*
 * Shows help text in a WebView. When the network is available, FAQ HTML is requested from the
 * catalog for the configured storefront and the device language, and FAQResponseListener loads the
 * result into the view. Otherwise the bundled help_text string is wrapped in a minimal UTF-8 HTML
 * page and loaded directly.
 */
package com.zaltadex.cds.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.WebView;

import com.zaltadex.catalog.client2.GetFAQRequest;
import com.zaltadex.catalog.client2.dto.FAQDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;

import java.util.Locale;

public class HelpActivity extends AbstractActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
    { 	
		super.onCreate(savedInstanceState);       
		
		// Get the web view
		WebView webViewText = (WebView) findViewById(R.id.help_text);
		
		// Default encoding utf-8
		webViewText.getSettings().setDefaultTextEncodingName("utf-8");
		
		// Check to see if the network is available
		if (mApplication.isNetworkAvailable())
		{
			
			CatalogResponseListener<FAQDTO> catListener = getFAQResponseListener(webViewText);
			
			// Create and initialise my query object
			GetFAQRequest request = GetFAQRequest.request()
				.config(Configuration.getCatalogConfig())
				.storeID(Configuration.getStorefrontID())
				.language(Locale.getDefault().getLanguage())
				.build();
			
			
			// Create the catalogue request
			CatalogRequestTask<FAQDTO> faqTask = new CatalogRequestTask<FAQDTO>(request, catListener);
			
			// Load the FAQ
			faqTask.execute();
		}
		else
		{
			// The meta tag declares UTF-8 so non-ASCII characters in the bundled text render
			// correctly.
			String htmlHead = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><body>";
			String htmlFoot = "</body></html>";
			
			String inHtml = htmlHead + getString(R.string.help_text) + htmlFoot;
			
			// Load data off the string above
			webViewText.loadDataWithBaseURL(null, inHtml, "text/html", "utf-8", null);
		}
    }

	@Override
    public void setUpViews()
	{
		super.setUpViews();
		
		// Save this as a reference to this application
		mApplication = (LwmMusicStoreApp)getApplication();
				
		// Get the action bar
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_settings)));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.help_menu);
		
	}
    
	@Override
	protected Integer getLayout() {
		return R.layout.help_page;
	}

	/**
	 * Being a protected factory, it lets a subclass supply its own listener for the FAQ result.
	 */
	protected FAQResponseListener getFAQResponseListener(WebView view)
	{
		return new FAQResponseListener(view);
	}

	protected class FAQResponseListener extends SimpleCatalogResponseListener<FAQDTO>
	{
		/**
		 * The view that receives the FAQ HTML; it is fixed when the listener is created.
		 */
		private final WebView mView;

		protected FAQResponseListener(WebView view)
		{
			super();

			mView = view;
		}

		@Override
		public void onSuccess(FAQDTO result)
		{
			// Load the FAQ into the help pane
			mView.loadDataWithBaseURL(null, result.getFaq(), "text/html", "utf-8", null);
		}
		
		@Override
		public void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		public void onException(Class<?> caller, Exception exception)
		{
			super.onException(caller, exception);
		}
	}
}
