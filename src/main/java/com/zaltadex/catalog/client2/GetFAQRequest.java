/*
 * Fetches the FAQ as an FAQDTO from the faq path, passing a link flag as a query parameter. The
 * builder stores the flag, and construct hands the builder to the constructor, which copies it.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.FAQDTO;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetFAQRequest extends CatalogRequest<FAQDTO>{

    private final Boolean asLink;

    public static GetFAQRequestBuilder request() {
        return new GetFAQRequestBuilder();
    }

    protected GetFAQRequest(GetFAQRequestBuilder builder) {
        super(builder);

        this.asLink = builder.asLink;
    }

    @Override
    protected URLBuilder getURL() {
        URLBuilder url = super.getURL().appendPathElement("faq");
        // The builder starts at FALSE and its setter takes a primitive, so the flag is never null
        // here and link=false or link=true is always sent.
        if (asLink != null) {
            url.addParam(new EnhancedNameValuePair("link", asLink));
        }
        return url;
    }

    public static class GetFAQRequestBuilder extends
            AbstractCatalogRequestBuilder<FAQDTO, GetFAQRequest, GetFAQRequestBuilder> {

        private Boolean asLink = Boolean.FALSE ;

        @Override
        protected GetFAQRequestBuilder self() {
            return this;
        }

        public GetFAQRequestBuilder asLink(boolean asLink) {
            this.asLink = asLink;
            return self();
        }

        @Override
        protected GetFAQRequest construct() {
            return new GetFAQRequest(this);
        }
    }
}
