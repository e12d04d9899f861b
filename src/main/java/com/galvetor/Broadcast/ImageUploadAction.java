/*
 * Holds the broadcast action string sent whenever the upload records change.
 */
package com.galvetor.Broadcast;

/** 图片上传状态改变广播*/
public class ImageUploadAction
{
	public static final String ACTION_UPLOAD_STATUS_CHANGE="action_upload_status_change";
	
}
