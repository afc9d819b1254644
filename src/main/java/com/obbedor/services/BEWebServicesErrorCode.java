package com.obbedor.services;

/**
 * None means a body was read, not that the HTTP status was a success.
 */
public enum BEWebServicesErrorCode {
	
	eBEWebServicesErrorCode_None,					// No Error
	eBEWebServicesErrorCode_NoConnection,			// No Internet Connection avaialble
	eBEWebServicesErrorCode_ConnectionTimedOut,		// Connection to server timed out
	eBEWebServicesErrorCode_Unknown					// Unknown error
}
