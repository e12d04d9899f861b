package com.galvetor.Image;

/** 图片上传状态*/
public class ImageUploadStatus
{
	/**未上传*/
	public static final byte UN_UPLOAD=2;
	
	/**上传失败*/
	public static final byte UPLOAD_FAILED=1;
	
	/**已完成*/
	public static final byte UPLOAD_SUCESS=0;
	
	/**上传中*/
	public static final byte UPLOAD_ING=3;

}
