/*
 * Turns a catalog HTTP response into a typed result or an exception. handleResponse sorts the
 * response by status code. A 2xx response is stored and passed down the convert chain: entity,
 * then UTF-8 string, then the abstract convert(int, String) that subclasses supply. A 4xx response
 * with a non-empty body is parsed into an ErrorsDTO and thrown as EnhancedHttpResponseException,
 * and every other non-2xx status becomes a plain HttpResponseException. In every case the finally
 * block drains the entity and closes its stream.
 */
package com.zaltadex.catalog.client2.support;

import com.zaltadex.catalog.client2.deserialize.Deserializer;
import com.zaltadex.catalog.client2.deserialize.GsonDeserializer;
import com.zaltadex.catalog.rest.dto.error.ErrorDTO;
import com.zaltadex.catalog.rest.dto.error.ErrorsDTO;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.ParseException;
import com.onmobile.apache.http.StatusLine;
import com.onmobile.apache.http.client.HttpResponseException;
import com.onmobile.apache.http.client.ResponseHandler;
import com.onmobile.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCatalogResponseHandler<T> implements ResponseHandler<T>
{
	private static Logger s_logger = LoggerFactory.getLogger(AbstractCatalogResponseHandler.class);
	
	/**
	 * Set only in the success branch and never cleared. It keeps the last successful response and
	 * stays null until the first one.
	 */
	private HttpResponse response;
	/**
	 * Gson is the default. setDeserializer must be called before handleResponse for a replacement
	 * to be used, both for success bodies and for error bodies.
	 */
	private Deserializer deserializer = new GsonDeserializer();
	
	public AbstractCatalogResponseHandler()
	{}
	
	public void setDeserializer(Deserializer deserializer)
	{
		this.deserializer = deserializer;
	}
	
	protected Deserializer getDeserializer()
	{
		return deserializer;
	}

	public HttpResponse getResponse() {
		return response;
	}
	
	/**
	 * A response with no entity yields null without calling the subclass's convert. The body is
	 * read once as UTF-8 and logged only when debug is enabled.
	 */
	protected T convert(int statusCode, HttpEntity entity) throws ParseException, IOException
	{
	    T o = null;
	    if (entity != null)
	    {
	        String response = EntityUtils.toString(entity, "utf-8");
	        
	        if(s_logger.isDebugEnabled())
	        {
	            s_logger.debug("Response: \n"+response);
	        }
	        
	        o = convert(statusCode, response);
	    }
	    
	    return o;
	}

	protected abstract T convert(int statusCode, String entity);

	protected T convert(HttpResponse httpResponse) throws ParseException, IOException
	{
	     return convert(httpResponse.getStatusLine().getStatusCode(), httpResponse.getEntity());
	}

	/**
	 * Status ranges are checked from the top down: 500 and above, then 400-499, then 300-399, then
	 * below 200. Only 200-299 reaches the success branch.
	 */
	public T handleResponse(HttpResponse httpResponse) throws HttpResponseException, IOException
	{
		HttpEntity entity = httpResponse.getEntity();

		try{
			StatusLine statusLine = httpResponse.getStatusLine();
			
			if (statusLine.getStatusCode() >= 500) 
			{
			    throw new HttpResponseException(statusLine.getStatusCode(),
		            statusLine.getReasonPhrase());
			}
		    else if (statusLine.getStatusCode() >= 400)
		    {
		        
		        if (entity != null)
		        {
		            // Reading the body here consumes the entity. The finally block then only
		            // drains what is left.
		            String response = EntityUtils.toString(entity, "utf-8");
		            
		            // An empty body skips error parsing and falls through to the plain
		            // HttpResponseException below.
		            if (response.length() != 0)
		            {
    		            ErrorsDTO errors = null;
    	                
    	                try
    	                {
    	                    errors = getDeserializer().fromJson(response, ErrorsDTO.class);
    	                } 
    	                catch (Exception e)
    	                {
    	                    errors = new ErrorsDTO();
    	                    ErrorDTO error = new ErrorDTO();
    	                    error.setCode("GLOBAL_0001");
    	                    error.setName("Invalid Response");
    	                    error.setMessage("We were unable to decode the response from the server");
    	                    error.setType("global");
    	                    errors.getErrors().add(error);
    	                }
    	                
    	                throw new EnhancedHttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase(), errors);
		            }
                }
		        throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
		    }
		    else if (statusLine.getStatusCode() >= 300)
		    {
			    throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
		    }
		    else if (statusLine.getStatusCode() < 200) 
		    {
		        throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
		    } 
		    else 
		    {
		    	// The response is stored before conversion, so getResponse returns it even if
		    	// convert throws.
		    	this.response = httpResponse;
		        return convert(httpResponse);
		    }
		}
		finally
		{
            // Runs after success and after every thrown exception. NoSuchMethodError is caught so
            // that an HTTP library without consumeQuietly still reaches close.
            try
            {
				// Consume the rest of the entity without throwing
				EntityUtils.consumeQuietly(entity);
			} 
            catch (NoSuchMethodError e)
			{
				// consumeQuietly may be missing from the HTTP library in use; ignore
			}
            
            close(httpResponse);
		}
	}

	/**
	 * Closes the entity's content stream if there is one. Any exception from getContent or close
	 * is swallowed.
	 */
	protected void close(HttpResponse httpResponse) throws IOException
	{
	    HttpEntity entity = httpResponse.getEntity();
	    
	    if (entity != null)
	    {
	    	InputStream is = null;
	    	try{
	    		is = entity.getContent();
	    		if(is != null)
	    			is.close();
	    	}
	    	catch(Exception e){}
	    }
	}
}
