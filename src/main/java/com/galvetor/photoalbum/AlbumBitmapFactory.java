/*
 * Holds cutBitmap, whose body is empty, so calls have no effect.
 */
package com.galvetor.photoalbum;

public class AlbumBitmapFactory {

	public void cutBitmap(String filepath, String workid, int picitem) {
	}
}
