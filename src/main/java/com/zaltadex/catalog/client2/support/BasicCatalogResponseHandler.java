/*
 * Turns a success body into a fixed response class using the handler's deserializer, with the
 * class either passed in or read from the subclass's generic type argument.
 */
package com.zaltadex.catalog.client2.support;

import java.lang.reflect.ParameterizedType;

public class BasicCatalogResponseHandler <T> extends AbstractCatalogResponseHandler<T>
{
    private final Class<T> responseClass;

    @SuppressWarnings("unchecked")
    protected BasicCatalogResponseHandler()
    {
       // This only works when a subclass names a concrete type directly, as in new
       // BasicCatalogResponseHandler<Foo>() {} resolving to Foo. Otherwise the casts throw
       // ClassCastException.
       responseClass =  (Class<T>) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
    
    protected BasicCatalogResponseHandler(Class<T> classOfT)
    {
        this.responseClass = classOfT;
    }
    
    @Override
    protected T convert(int statusCode, String entity) 
    {
        return getDeserializer().fromJson(entity, responseClass);
    }
}
