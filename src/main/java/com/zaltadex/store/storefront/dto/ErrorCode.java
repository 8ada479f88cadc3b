package com.zaltadex.store.storefront.dto;

/**
 * Error codes the Storefront returns in the "code" field of an {@link ErrorResponse}.
 */
public enum ErrorCode {
	AUTHENTICATION_ERROR,
	AUTHENTICATION_TOKEN_EXPIRED,
	BILLING_ERROR,
	INSUFFICIENT_CREDITS_ERROR,
	INVALID_PIN,
	PAYMENT_SERVICE_UNAVAILABLE,
	UNSUPPORTED_OPERATION
}
