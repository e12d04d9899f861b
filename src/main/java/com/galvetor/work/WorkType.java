/*
 * Maps a goods type id to its display name, using the pictures that HomeImgManager loads in the
 * constructor.
 */
package com.galvetor.work;

import com.galvetor.homeimg.HomeImgManager;
import com.galvetor.json.HomePicJson;

public class WorkType {
	HomeImgManager manager = new HomeImgManager();
	public WorkType() {
		manager.iniPic();
	}


	public static final int REQ_PIC_FRAME =1;
	public static final int REQ_PIC_CALENDAR =13;
	
	public static final int REQ_PIC_ALBUM =20;
	/**
	 * Scans the types in order and returns the name of the first one whose id equals id, or "" if
	 * none matches.
	 */
	public String getWorkType(String id){
		HomePicJson.TypeJson[]types= manager.getGoodsPic();
		for (HomePicJson.TypeJson tp : types) {
			if(tp.id.equals(id)){
				return tp.name;
			}
		}
		return "";
	}
}
