/*
 * Turns a Storefront HTTP response into either a value or an exception by status code. The ranges
 * are checked from the top down so that each branch covers one band: 5xx, then 4xx, then 3xx, then
 * below 200, and last 2xx, which alone reaches the subclass's convert. For 4xx it tries to decode
 * a JSON ErrorResponse from the body and wraps it in an EnhancedHttpResponseException. The other
 * error bands discard the body through close before throwing.
 */
package com.zaltadex.store.storefront.client.support;

import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.ErrorResponse;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.StatusLine;
import com.onmobile.apache.http.client.HttpResponseException;
import com.onmobile.apache.http.client.ResponseHandler;
import com.onmobile.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractStorefrontRawResponseHandler<T> implements ResponseHandler<T> {

    @Override
    public T handleResponse(HttpResponse response) throws HttpResponseException, IOException {
        StatusLine statusLine = response.getStatusLine();
        if (statusLine.getStatusCode() >= 500) {
            close(response);
            throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
        } else if (statusLine.getStatusCode() >= 400) {
            // Try to decode the exception we may have received in the body
            ErrorResponse errorResponse;
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Reads the whole entity as UTF-8, which consumes the body, so this band needs no
                // close; a 404 with an empty body or no entity falls through to a plain
                // HttpResponseException.
                String data = EntityUtils.toString(entity, "utf-8");
                if (data.length() != 0) {
                    try {
                        errorResponse = GsonFactory.getGson().fromJson(data, ErrorResponse.class);
                    } catch (Exception e) {
                        // A body that is not valid ErrorResponse JSON still yields an
                        // EnhancedHttpResponseException, carrying this synthetic
                        // UNSUPPORTED_OPERATION error instead.
                        errorResponse = new ErrorResponse();
                        errorResponse.setCode(ErrorCode.UNSUPPORTED_OPERATION);
                        errorResponse.setDescription("We were unable to decode the response from the server");
                        errorResponse.setSummary("We were unable to decode the response from the server");
                    }
                    throw new EnhancedHttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase(), errorResponse);
                }
            }
            throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
        } else if (statusLine.getStatusCode() >= 300) {
            close(response);
            throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
        } else if(statusLine.getStatusCode() < 200){
            close(response);
            throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
        } else {
            return convert(response);
        }
    }

    /**
     * Closes the entity's content stream if there is one, which discards the unread body; a
     * response with no entity is left alone.
     */
    protected void close(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null)
            return;
        InputStream inStream = entity.getContent();
        if (inStream != null) {
            inStream.close();
        }
    }

    protected abstract T convert(HttpResponse response) throws IOException;
}
