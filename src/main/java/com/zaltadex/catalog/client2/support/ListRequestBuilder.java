/*
 * Paging setters for list-request builders; T is the builder type returned, so calls can be
 * chained.
 */
package com.zaltadex.catalog.client2.support;

public interface ListRequestBuilder<T> {

	T offset(int offset);

	T max(int max);

}
