/*
 * Keeps a cache of page bitmaps with one slot per path, filled on demand through
 * BitmapCreateFactory. Call setFiles before ini, which sizes the cache and the factory only on its
 * first call, and call ini before getBitmap.
 */
package com.galvetor.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class BitmapSelecter
{
    private static String[]paths;
    private static Context mContext;
    private static Bitmap[]bitmaps;
    public static void setFiles(Context context,String[]path)
    {
        mContext=context;
        paths=path;
    }
    
    public static void ini(int w,int h)
    {
    	if(bitmaps==null)
    	{
    		BitmapCreateFactory.ini(w, h);
    		bitmaps=new Bitmap[paths.length];
    	}
    }
    
    public static Bitmap getBitmap(int item)
    {
        if(bitmaps[item]==null)
        {
        	bitmaps[item]=BitmapCreateFactory.getBitmap(mContext, paths[item], item);
        }
        return bitmaps[item];
    }
    
    /**
     * Recycles and clears each cached page more than three slots away from exp. For exp 10, slots
     * 7 to 13 survive.
     */
    public static void releaseMemory(int exp)
    {
        for(int i=0;i<bitmaps.length;i++)
        {
            if(i<exp-3||i>exp+3)
            {
                if(bitmaps[i]!=null)
                {
                    Log.d("RECYCLE", ""+i);
                    bitmaps[i].recycle();
                    bitmaps[i]=null;
                }
            }
        }
    }
    
    public static int getBitMapSize()
    {
        return bitmaps==null?0:bitmaps.length;
    }
}
