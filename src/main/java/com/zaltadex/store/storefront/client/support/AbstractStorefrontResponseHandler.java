package com.zaltadex.store.storefront.client.support;

import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.ParseException;
import com.onmobile.apache.http.StatusLine;
import com.onmobile.apache.http.util.EntityUtils;

import java.io.IOException;

/**
* <pre>
*  Base implementation of a ResponseHandler that reads the entity of a successful (2xx)
* response from the Storefront as a UTF-8 string and passes it, together with the status
* code, to the convert(int, String) method that can be implemented by sub-classes to
* handle the payload.
* </pre>
*/
public abstract class AbstractStorefrontResponseHandler<T> extends AbstractStorefrontRawResponseHandler<T> {
	
    /**
     * A null entity still reaches the payload converter, with a null payload. Subclasses must
     * therefore accept null.
     */
    protected T convert(int statusCode, HttpEntity httpEntity) throws ParseException, IOException {
    	if(httpEntity != null){
        String data = EntityUtils.toString(httpEntity,"utf-8");
        return convert(statusCode,data);
    	}
    	// The cast selects the String overload. Without it, a null argument would match both
    	// convert(int, HttpEntity) and convert(int, String).
    	return convert(statusCode, (String)null);
    }

	@Override
	protected T convert(HttpResponse response) throws ParseException, IOException {
	    StatusLine statusLine = response.getStatusLine();
		// The status code is passed along so subclasses can treat 204 differently from 200.
		return convert(statusLine.getStatusCode(), response.getEntity());
	}
	
	protected abstract T convert(int statusCode, String payload);
}
