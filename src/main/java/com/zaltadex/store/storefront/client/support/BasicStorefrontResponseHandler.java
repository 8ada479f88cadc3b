package com.zaltadex.store.storefront.client.support;

import com.zaltadex.store.storefront.client.deserialize.Deserializer;
import com.zaltadex.store.storefront.client.deserialize.GsonDeserializer;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;

public class BasicStorefrontResponseHandler<T> extends AbstractStorefrontResponseHandler<T> {

    private final Class<T> responseClass;
    
    private Deserializer deserializer = new GsonDeserializer();
    
    @SuppressWarnings("unchecked")
    protected BasicStorefrontResponseHandler(){
    	// Reads T from the direct superclass's type argument. This only works for a subclass
    	// declared with a concrete class, such as "extends BasicStorefrontResponseHandler<Foo>". A
    	// raw subclass, or an argument like List<Foo>, fails the cast.
    	responseClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]; 
    }

    protected BasicStorefrontResponseHandler(final Class<T> classOfT){
        responseClass = classOfT;
    }
    
    /**
     * Allows the default GSON deserializer to be replaced if required.
     * 
     * @param deserializer
     */
    public void setDeserializer(Deserializer deserializer){
    	this.deserializer = deserializer;
    }
    
    /**
     * Returns the current deserialiser in use
     * @return
     */
    protected Deserializer getDeserializer(){
    	return deserializer;
    }

    @Override
    protected T convert(int statusCode, String payload) {        
        // 204 No Content on an array type yields an empty array, otherwise the payload is deserialized
        return (statusCode == 204) && responseClass.isArray() ?
        		(T) Array.newInstance(responseClass.getComponentType(), 0) : getDeserializer().fromJson(payload, responseClass);
    }
}
