/*
 * HTTP verbs a request can name; BetterRequest builds only GET, POST and PUT.
 */
package com.zaltadex.common.http.client;

public enum HTTPMethod {
	
	GET,
	
	PUT,
	
	POST,
	
	DELETE,
	
	HEAD,
	
	OPTIONS,
	
	TRACE,
	
	CONNECT,

}
