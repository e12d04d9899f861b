// Stand-in for the page of the OpenGL page-curl view: a texture or colour for each side
package fi.norvotra.curl;

import android.graphics.Bitmap;

public class CurlPage {

	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;
	public static final int SIDE_BOTH = 3;

	/** indexed by side - 1 */
	final Bitmap[] mTextures = new Bitmap[2];
	final int[] mColors = new int[2];

	public void setTexture(Bitmap texture, int side) {
		for (int i = 0; i < 2; i++)
			if ((side & (1 << i)) != 0)
				mTextures[i] = texture;
	}

	/** Drawn under the texture of the side, or alone when it has none. */
	public void setColor(int color, int side) {
		for (int i = 0; i < 2; i++)
			if ((side & (1 << i)) != 0)
				mColors[i] = color;
	}
}
