package com.obbedor.services;

/**
 * Kind of login for the session: admin or regular user.
 */
public enum BELoginType {

	eBELoginType_Admin,		// Admin login
	eBELoginType_User		// User login
}
