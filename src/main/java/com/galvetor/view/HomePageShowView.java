/*
 * String keys that name the home page views: home, order and work.
 */
package com.galvetor.view;

public class HomePageShowView {
	/**首页各界面的标识*/
	public static final String VIEW_HOME = "home";
	public static final String VIEW_ORDER = "order";
	public static final String VIEW_WORK ="work";
}
