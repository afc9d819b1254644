/*
 * Callback that receives the ID of the topic row the user tapped.
 */
package com.obbedor.Adapter;

public interface TopicAdapter_ResponseInterface {

	public void processOnTopicClicked(int inTopicID);
}
