/*
 * Checks the query strings URLBuilder renders. Path elements are percent-encoded one segment each,
 * and null or empty ones are skipped. Query parameters keep the order they were added in, may
 * repeat, and are form-encoded.
 */
package com.zaltadex.common.http.client;

import static org.junit.Assert.assertEquals;

import com.onmobile.apache.http.message.BasicNameValuePair;

import org.junit.Test;

public class URLBuilderTest {

	@Test
	public void pathElementsAreEncodedOneSegmentEachAndNullOrEmptyOnesSkipped() {
		// "/cms/v2".split("/") gives "", "cms" and "v2". The leading empty string and the null
		// element leave no "//" in the result. The slash inside "Top 10/Rock" becomes %2F, so it
		// stays one segment. The "?" is rendered even when there are no parameters.
		final URLBuilder url = new URLBuilder(HTTPScheme.HTTPS, "catalog.example", 8443)
				.appendPathElements("/cms/v2".split("/"))
				.appendPathElement(null)
				.appendPathElement("Top 10/Rock")
				.appendPathElement("7:42");

		assertEquals("https://catalog.example:8443/cms/v2/Top%2010%2FRock/7%3A42?", url.toString());
	}

	@Test
	public void parametersKeepTheirOrderRepeatAndAreFormEncoded() {
		// A space in a parameter becomes "+" and "&" becomes %26, unlike the %20 used in path
		// segments. Both name-value pair types can be mixed, and the integer 20 is written as
		// "20".
		final URLBuilder url = new URLBuilder(HTTPScheme.HTTP, "catalog.example").appendPathElement("search")
				.addParam(new BasicNameValuePair("query", "rock & roll"))
				.addParam(new EnhancedNameValuePair("mode", "track"))
				.addParam(new EnhancedNameValuePair("mode", "ringback"))
				.addParam(new EnhancedNameValuePair("max", 20));

		assertEquals("http://catalog.example/search?query=rock+%26+roll&mode=track&mode=ringback&max=20",
				url.toString());
	}
}
