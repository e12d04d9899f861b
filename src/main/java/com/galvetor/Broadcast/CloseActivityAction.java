/*
 * Holds the broadcast action string used to ask every open Activity to close.
 */
package com.galvetor.Broadcast;

public class CloseActivityAction
{
	/** 关闭全部Activity*/
	public static final String ACTION_FINISH_ACTIVITY="action_finish_activity";

}
