package com.zaltadex.store.storefront.client.user;

import com.google.gson.Gson;
import com.zaltadex.common.http.client.HTTPMethod;
import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.user.User;
import com.zaltadex.store.storefront.dto.user.UserUpdate;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.entity.ContentType;
import com.onmobile.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * Represents a request to update the details of a specific user.
 * </p>
 */
public class UpdateUserRequest extends AbstractCredentialedRequest<User, UpdateUserRequest> {

    
    /**
     * Sent as the whole PUT body. The builder's validate() rejects a null value.
     */
    private UserUpdate mUserUpdate;
    
    /**
     * Creates a new instance of a user update request.
     * @param parametersBuilder The builder used to construct this request.
     */
    protected UpdateUserRequest(UpdateUserRequestBuilder parametersBuilder) {
        super(parametersBuilder);
        mUserUpdate = parametersBuilder.mUserUpdate; 
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected URLBuilder getURL() {
        URLBuilder url = super.getURL();
        // Adds the user segment after whatever path the superclass builds.
        url.appendPathElements("user");
        return url;
    }
    
    /**
     * @return Returns a builder used to construct new instances of this type.
     */
    public static UpdateUserRequestBuilder newRequest() {
        return new UpdateUserRequestBuilder();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected HTTPScheme getHTTPScheme() {
        // Uses the general scheme, the same one UserClient uses to read user data.
        return getConfig().getGeneralHTTPScheme();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HTTPMethod getHTTPMethod() {
        return HTTPMethod.PUT;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected HttpEntity getEntity() {
        StringEntity entity = null;
        
        // Uses the shared configuration, so fields go out in lower_case_with_underscores, matching
        // how responses are parsed.
        Gson gson = GsonFactory.getGson();
        try {
            // Some copies of the HTTP library lack this constructor. That only shows at run time
            // as a NoSuchMethodError, so it is caught rather than checked for in advance.
            entity = new StringEntity(gson.toJson(mUserUpdate), ContentType.APPLICATION_JSON);
        }
        catch(NoSuchMethodError ex) {
            // Fall back to the charset-based constructor when the ContentType one is unavailable
            try {
                // Same JSON body, with the charset given by name instead of a ContentType.
                entity = new StringEntity(gson.toJson(mUserUpdate),"utf-8");
            } catch (UnsupportedEncodingException e) {
                // Realistically we should never see this
                throw new IllegalStateException("UTF-8 is not a valid encoding.");
            }
        }
        
        return entity;
    }
    
    /**
     * <p>
     * A builder used to construct instances of {@link UpdateUserRequest}.
     * </p>
     *
     */
    public static class UpdateUserRequestBuilder extends AbstractCredentialedRequestBuilder<User, UpdateUserRequest, UpdateUserRequestBuilder> {

        private UserUpdate mUserUpdate; 
        /**
         * Sets the updated user information associated with the request.
         * @param userUpdate The updated information to send with the request.
         * @return A reference to this instance.
         */
        public UpdateUserRequestBuilder updatedInfo(UserUpdate userUpdate) {
            mUserUpdate = userUpdate;
            return this;
        }

        @Override
        public void validate() {
            // Credential checks run first, so a missing credential is reported before a missing
            // update.
            super.validate();
            
            if (mUserUpdate == null) {
                throw new IllegalStateException("A UserUpdate object must be provided.");
            }
        }
    }
}
