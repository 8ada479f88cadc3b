/*
 * Hands back the response body text unchanged, whatever the status code.
 */
package com.zaltadex.store.storefront.client.support;

public class StringStorefrontResponseHandler extends AbstractStorefrontResponseHandler<String> {

	@Override
	protected String convert(int statusCode, String entity) {
        return entity;
	}

}
