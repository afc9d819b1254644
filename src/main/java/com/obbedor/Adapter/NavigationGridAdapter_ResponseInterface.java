/*
 * Callback receiving the zero-based index of the tapped navigation grid button.
 */
package com.obbedor.Adapter;

public interface NavigationGridAdapter_ResponseInterface {
	
	public void processOnNavigationButtonClick(int inIndex);

}
