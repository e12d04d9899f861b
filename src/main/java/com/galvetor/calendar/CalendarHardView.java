/*
 * Draws a page flip. The lower half shows page index+1, and page index is drawn over it as a
 * trapezoid hinged at the middle line, with its free edge at touchY. A press in the lower half
 * advances index and folds the page upward, while a press in the upper half brings the previous
 * page back down. Moves set touchY, and release starts a Handler loop that steps touchY to 0 or to
 * the height. animalFinish then settles index and rebuilds both page bitmaps from BitmapSelecter.
 */
package com.galvetor.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CalendarHardView extends ImageView
{
    private Context context;
    private Matrix matrix;
    private String[]paths;
    private Bitmap mNextBmp,mTopBmp;
    private Rect drawRect=new Rect();
    private float yscale=1.0f;
    private float xscale=0.0f;
    /**
     * Page drawn on top, with -1 meaning none; the page underneath is index+1.
     */
    private int index=-1;
    /**
     * Pixels per animation step. The first draw sets it to a tenth of the height, so a flip takes
     * at most about ten steps.
     */
    private int speed=0;
    public CalendarHardView(Context context, AttributeSet attr) 
    {
        super(context, attr);
        this.context=context;
        initData();
    }
    
    public void setPaths(String[]paths)
    {
        this.paths=paths;
        BitmapSelecter.setFiles(getContext(), paths);
    }
    
    private void initData()
    {
        matrix=new Matrix();
    }
    

    private boolean animiFinish=true;
    private int touchY=0;
    /**
     * The half of the view this press landed in sets the direction of the animation.
     */
    private int firstTouchY;
    
    Handler mHandler=new Handler()
    {

        @Override
        public void dispatchMessage(Message msg)
        {
            // After a lower-half press the edge runs up to 0. Each step posts another message and
            // redraws until the end is reached.
            if(firstTouchY>getHeight()/2)//往上翻
            {
                 if(touchY>0)
                 {
                     touchY-=speed;
                     if(touchY<0)
                         touchY=0;
                     mHandler.sendEmptyMessage(0);
                     invalidate();
                 }else
                 {
                     animalFinish();
                 }
            }else if (firstTouchY<=getHeight()/2)//往下翻
            {
                // After an upper-half press the edge runs down to the height, laying the page flat
                // over the lower half.
                if(touchY<getHeight())
                {
                    touchY+=speed;
                    if(touchY>getHeight())
                        touchY=getHeight();
                    mHandler.sendEmptyMessage(0);
                    invalidate();
                }else
                {
                    animalFinish();
                }
            }
            
            
        }
        
    };
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        int x=(int) event.getX();
        int y=(int) event.getY();
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        {
            if(animiFinish)
            {
                firstTouchY=(int) event.getY();
                if(firstTouchY>getHeight()/2)//往上翻,后一张
                {
                    // index may grow only while index+1, the page underneath, is still a valid
                    // path.
                    if(index==paths.length-2)//已经是最后一张了
                        return false; 
                    index++;
                }else   //往下翻，回到前一张
                {
                    if(index<=-1)//已到第一张了
                        return false;
                }
                
                if(mNextBmp==null)
                {
                	// The cache is sized from half the view height, because each page fills the
                	// lower half.
                	BitmapSelecter.ini(getWidth(),getHeight()/2);
                    mNextBmp=Bitmap.createBitmap(drawRect.width(), drawRect.height(), Config.ARGB_4444);
                }
                // Both paper bitmaps are rebuilt before the flip. At index -1 the top page isn't
                // drawn.
                createPaperBitmap(BitmapSelecter.getBitmap(index+1),mNextBmp);
                
                if(mTopBmp==null)
                    mTopBmp=Bitmap.createBitmap(drawRect.width(), drawRect.height(), Config.ARGB_4444); 
                if(index>=0)
                    createPaperBitmap(BitmapSelecter.getBitmap(index), mTopBmp);
            }else
            {
                return false;
            }
        }
        
        break;
        case MotionEvent.ACTION_MOVE:
        {
            if(animiFinish)
            {
                touchY=(int) event.getY();
            }
            else 
                return false;
        }
        break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        {
            // Releasing, or a cancel, starts the animation from the last touchY.
            animiFinish=false;
            mHandler.sendEmptyMessage(0);
        }
        break;
        }
        invalidate();
        return true;
    }
    
    /**
     * yscale is the edge's position as a fraction of the height, and xscale is 1 at the middle and
     * 0 at either end. With height 1000, touchY 500 gives 0.5 and 1, and touchY 1000 gives 1 and
     * 0.
     */
    private void calc()
    {
        yscale=(float)touchY/(float)getHeight();
        xscale=1-Math.abs((float)(touchY-getHeight()/2)/(float)(getHeight()/2));
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        calc();
        Log.d("View", "onDraw:"+index);
        
        if(speed==0)
            speed=getHeight()/10;
        
        canvas.drawColor(Color.WHITE);
        if(drawRect.width()==0)
        {
            drawRect.left=0;
            drawRect.right=getWidth();
            drawRect.top=getHeight()/2;
            drawRect.bottom=getHeight();
        }
        
        if(mNextBmp==null)
        {
        	BitmapSelecter.ini(getWidth(),getHeight()/2);
            mNextBmp=Bitmap.createBitmap(drawRect.width(), drawRect.height(), Config.ARGB_4444);
            createPaperBitmap(BitmapSelecter.getBitmap(index+1),mNextBmp);
        } 
        if(mTopBmp==null)
        {
            mTopBmp=Bitmap.createBitmap(drawRect.width(), drawRect.height(), Config.ARGB_4444);
            if(index>=0)
                createPaperBitmap(BitmapSelecter.getBitmap(index), mTopBmp);
        }
            canvas.save();
            canvas.translate(0, drawRect.top);
            canvas.drawBitmap(mNextBmp, getMatrix(), null);
            canvas.restore();
            
        if(index>=0)
        {
            // Widens the free edge on both sides by up to 30% of the width, most at the hinge
            // line. With width 1000 and xscale 1 that is 300 pixels each way.
            int xscal=(int) (0.3*getWidth()*xscale);
            float[] src =
            { 
                    0, 0, 
                    mTopBmp.getWidth(), 0, 
                    mTopBmp.getWidth(), mTopBmp.getHeight(), 
                    0, mTopBmp.getHeight() 
            };
            
            float[] dst =
            { 
                    0, drawRect.top, 
                    getWidth(), drawRect.top, 
                    getWidth()+xscal, getHeight()*yscale,
                    0-xscal, getHeight()*yscale
                    
            };
            
            // Maps the page's corners onto the trapezoid, with the top edge on the hinge and the
            // bottom edge at touchY. When touchY is above the hinge, the page shows flipped into
            // the upper half.
            matrix.setPolyToPoly(src, 0, dst, 0, src.length >> 1);
            
            canvas.drawBitmap(mTopBmp, matrix, null);
            
        }
    }
    
    private void createPaperBitmap(Bitmap srcBitmap,Bitmap paperBitmap)
    {
        Canvas tc=new Canvas(paperBitmap);
        tc.drawColor(Color.WHITE);
        //保持宽高比缩放src，取较小的缩放比，居中绘制
        int xpadding=(int) (tc.getWidth()*0.2);
        int ypadding=(int) (tc.getHeight()*0.2);
        
        // The fit box is 80% of the paper. Example: paper 1080x960 and source 540x960 give sx 1.6
        // and sy 0.8. sy wins, so the source is drawn at 432x768, offset 324 and 96.
        float sx=(float)(tc.getWidth()-xpadding)/(float)srcBitmap.getWidth();
        float sy=(float)(tc.getHeight()-ypadding)/(float)srcBitmap.getHeight();
        
        Matrix matrix=new Matrix();
        
        if(sx>sy)
        {
            matrix.postScale(sy, sy);
            matrix.postTranslate((paperBitmap.getWidth()-srcBitmap.getWidth()*sy)/2f, (paperBitmap.getHeight()-srcBitmap.getHeight()*sy)/2f);
        }else
        {
            matrix.postScale(sx, sx);
            matrix.postTranslate((paperBitmap.getWidth()-srcBitmap.getWidth()*sx)/2f, (paperBitmap.getHeight()-srcBitmap.getHeight()*sx)/2f);
        }
        tc.drawBitmap(srcBitmap, matrix, null);
    }
    
    private void animalFinish()
    {
        Log.d("View", ""+index);
        // touchY ends non-zero only after a downward flip, so index steps back and both pages are
        // rebuilt. An upward flip already advanced index on the press.
        if(touchY!=0)
        {
            if(index>=0)
            index--;
            createPaperBitmap(BitmapSelecter.getBitmap(index+1), mNextBmp);
            if(index>=0)
            {
                createPaperBitmap(BitmapSelecter.getBitmap(index), mTopBmp);
            }
        }
        animiFinish=true;
        touchY=0;
        yscale=-1;
        invalidate();
    }
}
