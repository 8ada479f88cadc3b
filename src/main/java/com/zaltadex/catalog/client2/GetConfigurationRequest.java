/*
 * Fetches the catalog configuration as a ConfigurationDTO from the configuration path, with no
 * parameters. The builder holds no fields and only supplies self() and construct(), so a request
 * carries nothing beyond what CatalogRequest and its builder provide.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.configuration.ConfigurationDTO;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.URLBuilder;

public class GetConfigurationRequest extends CatalogRequest<ConfigurationDTO> {

    protected GetConfigurationRequest(GetConfigurationRequestBuilder builder) {
        super(builder);
    }

    public static GetConfigurationRequestBuilder request() {
        return new GetConfigurationRequestBuilder();
    }

    @Override
    protected URLBuilder getURL() {
        // Appends a single segment to the base URL that CatalogRequest builds.
        return super.getURL().appendPathElement("configuration");
    }

    public static class GetConfigurationRequestBuilder
            extends
            AbstractCatalogRequestBuilder<ConfigurationDTO, GetConfigurationRequest, GetConfigurationRequestBuilder> {

        @Override
        protected GetConfigurationRequestBuilder self() {
            return this;
        }

        @Override
        protected GetConfigurationRequest construct() {
            return new GetConfigurationRequest(this);
        }
    }
}
