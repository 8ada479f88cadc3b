/*
 * Shows the customer care page. A string resource is wrapped in a minimal UTF-8 HTML page and
 * shown in a WebView. Below it, an underlined reject label closes the screen when tapped.
 */
package com.zaltadex.cds.activities;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltadex.cds.R;

public class CustomerCareActivity extends AbstractActivity {

	@Override
	protected Integer getLayout() {
		return R.layout.customer_care_page;
	}
	
	@Override
    protected void setUpViews() {
        super.setUpViews();
        WebView webViewText = (WebView)findViewById(R.id.webViewText);
        // The meta tag and the default encoding on the next line both declare UTF-8, so non-ASCII
        // characters in the resource text render correctly.
        String html = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><body>" + getString(R.string.customer_care_text) + "</body></html>";
        webViewText.getSettings().setDefaultTextEncodingName("utf-8");
        webViewText.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        
        TextView textViewReject = (TextView)findViewById(R.id.textViewReject);
        SpannableString content = new SpannableString(getText(R.string.customer_care_reject));
        // The span covers the whole label, from 0 to its length, so the label reads as a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textViewReject.setText(content);
        final Activity activity = this;
        textViewReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the label only finishes this activity and returns to the previous
				// screen.
				activity.finish();
			}
		});
       
    }

}
