package com.chat.chattools.fragment.slide;

import android.view.View;
import android.view.ViewGroup;

/**
 * The interface that wraps the SlidingActivity methods that are called within
 * the framework
 */
public interface SlidingActivityBase {
	/**
	 * Sets the slide menu's behind content view in the form of a view.
	 * 
	 * @param v
	 *            The behind content view to set to
	 */
	public void setBehindContentView(View v);

	/**
	 * Sets the slide menu's behind content view in the form of a view.
	 * 
	 * @param v
	 *            The behind content view to set to
	 * @param layoutParams
	 *            The layout parameters of the behind content view
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams layoutParams);

	/**
	 * Sets the slide menu's behind content view in the form of a layout xml.
	 * 
	 * @param id
	 *            The resource id of the view to use
	 */
	public void setBehindContentView(int id);

	/**
	 * Gets the slide menu for this Activity.
	 * 
	 * @return SlideMenu The slide menu
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * Toggle the slide menu. If it is open, it will be closed, and if it is
	 * closed, it will be open.
	 */
	public void toggle();

	/**
	 * @param enableSA
	 *            true if you want to enable the sliding action bar,
	 *            false otherwise
	 */
	public void setSlidingActionBarEnabled(boolean enableSA);

	/**
	 * Close the slide menu,only open mainView
	 */
	public void showContent();

	/**
	 * Open the left slide menu
	 */
	public void showMenu();

	/**
	 * Open the right slide menu
	 */
	public void showSecondaryMenu();
}
