/*
 * Callback contract through which a task hands its finished string output back to the caller.
 */
package com.obbedor.services;

public interface BEAsyncTask_ResponseInterface {

	public void processFinish(String output);
}
