package com.zaltadex.splashscreen.client.dto;

/**
 * Error codes of the splash-screen service, in the "code" field of an {@link ErrorResponse}.
 */
public enum ErrorCode {
	UNSUPPORTED_OPERATION
}
