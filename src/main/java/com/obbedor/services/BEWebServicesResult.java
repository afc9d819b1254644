package com.obbedor.services;

// Wrapper class used to return the result of a web services request
public class BEWebServicesResult {
	
	/**
	 * Holds the body when the code is None; otherwise it is null.
	 */
	public BEWebServicesErrorCode mBEWebServicesErrorCode;
	public String mResponseString;	
}
