/*
 * Draws a page-turn effect on a SurfaceView, where a finger drag folds a corner of a red page back
 * to show a blue page beneath and paints the lifted flap gray. onTouch records on ACTION_DOWN
 * whether the drag started near the left edge, the right edge or the center. Each ACTION_MOVE then
 * stores the finger in mPointA and calls calcPoint. calcPoint sizes the page and bitmaps on first
 * use, runs clacLeftBottom or clacRightBottom to place the fold points, clamps them to the page's
 * bottom edge and has calcBezier round the fold's two ends; it then locks the holder's canvas,
 * clips and draws both bitmaps and the flap, labels the points and posts the frame. All geometry
 * lives in shared Point fields that each step reads and overwrites, so these steps must run in
 * this order.
 */
package com.galvetor.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * The SurfaceHolder.Callback methods at the end have empty bodies, so every frame is drawn from
 * calcPoint during a drag.
 */
public class CalendarView extends SurfaceView implements View.OnTouchListener ,SurfaceHolder.Callback{

	public CalendarView(Context context) {
		super(context);
		// The view is not laid out yet while it is being constructed, so getWidth() and
		// getHeight() return 0 here and all four bounds start at 0; calcPoint treats left==0 as
		// unmeasured and recomputes them.
		left=(int) (getWidth()*0.1);
		right=(int) (getWidth()*0.9);
		top=(int) (getHeight()*0.5);
		bottom=(int) (getHeight()*0.9);
		ini();
		
	}
	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same setup as the one-argument constructor; this form is the one used when the view is
		// inflated from layout XML.
		left=(int) (getWidth()*0.1);
		right=(int) (getWidth()*0.9);
		top=(int) (getHeight()*0.5);
		bottom=(int) (getHeight()*0.9);
		ini();
	}
	
	private void ini()
	{
		// Touch events arrive at onTouch below; the holder is kept for lockCanvas in calcPoint.
		setOnTouchListener(this);
		mHolder=this.getHolder();
		
		// Every Point is allocated once here and then mutated in place on each frame; no later
		// code assigns these fields, which changePoint relies on when it swaps coordinates.
		mPointA=new Point();
		mPointB=new Point();
		mPointC=new Point();
		mPointD=new Point();
		mPointE=new Point();
		mPointF=new Point();
		mPointI=new Point();
		mPointH=new Point();
		mPointJ=new Point();

		mBeszLeftStart=new Point();
		mBeszLeftControl=new Point();
		mBeszLeftEnd=new Point();
		
		mBeszRightStart=new Point();
		mBeszRightControl=new Point();
		mBeszRightEnd=new Point();
	}
	
	private Point mPointA;
	private Point mPointB;
	private Point mPointC;
	private Point mPointD;
	private Point mPointE;
	private Point mPointF;
	
	private Point mPointH;
	private Point mPointI;
	private Point mPointJ;

	//贝赛尔曲线left
	private Point mBeszLeftStart,mBeszLeftControl,mBeszLeftEnd;
	//贝赛尔曲线right
	private Point mBeszRightStart,mBeszRightControl,mBeszRightEnd;
	
	/**
	 * Which corner a drag folds, chosen on ACTION_DOWN from the touch's x position.
	 */
	private final int LEFT_BOTTOM=1;
	private final int RIGHT_BOTTOM=2;
	private final int CENTER_BOTTOM=3;
	private int touchPos;
	/**
	 * Only its x is used: the starting finger x of a center drag, which calcPoint turns into the
	 * fold angle.
	 */
	private Point mFirstTouchPoint=new Point();
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isNeedMove=true;
		// A down event picks the mode: x below 30% of the width folds the left corner, x above 70%
		// folds the right, and anything between is a center drag. With width 1000, x=250 gives
		// LEFT_BOTTOM and x=500 gives CENTER_BOTTOM.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			if (event.getX()<(this.getWidth()*0.3)) {
				touchPos=LEFT_BOTTOM;
			} else if(event.getX()>(this.getWidth()*0.7)) {
				touchPos=RIGHT_BOTTOM;
			} else {
				touchPos=CENTER_BOTTOM;
				mFirstTouchPoint.x=(int) event.getX();
			}
		}else {
			if(event.getAction()==MotionEvent.ACTION_MOVE){
				// Each move makes the finger point A and redraws; the geometry may then rewrite or
				// swap A, so after calcPoint it need not hold the raw finger position.
				int currentX = (int) event.getX();
				int currentY = (int) event.getY();
				mPointA.x=(int)event.getX();
				mPointA.y=(int) (event.getY());
				
				calcPoint();
			}
			// Returns true only for ACTION_DOWN; every other action, including moves that redraw,
			// returns false.
			isNeedMove=false;
		}
		
		
		return isNeedMove;
	}
	/**
	 * Page rectangle in view pixels, spanning 10%–90% of the width and 50%–90% of the height. A
	 * 1000×1000 view gives left 100, right 900, top 500 and bottom 900.
	 */
	int left,right,top,bottom;
	private SurfaceHolder mHolder;
	private void calcPoint() {
		// left is still 0 until the first move after layout, so the bounds are filled in lazily
		// here.
		if(left==0){
			left=(int) (getWidth()*0.1);
			right=(int) (getWidth()*0.9);
			top=(int) (getHeight()*0.5);
			bottom=(int) (getHeight()*0.9);
		}
		// Both pages are created once at 80% of the view's width to match the drawn area, the
		// first filled red and the one revealed under the fold filled blue; ARGB_4444 uses two
		// bytes per pixel.
		if (bitmap_first==null) {
			bitmap_first = Bitmap.createBitmap((int)(this.getWidth()*0.8), this.getHeight(),Bitmap.Config.ARGB_4444);
			Canvas canvas=new Canvas(bitmap_first);
			canvas.drawColor(Color.RED);
			
		}
		if (bitmap_next==null) {
			bitmap_next = Bitmap.createBitmap((int)(this.getWidth()*0.8), this.getHeight(),Bitmap.Config.ARGB_4444);
			Canvas canvas=new Canvas(bitmap_next);

			canvas.drawColor(Color.BLUE);
			
		}
		if (mPointE.y==0) {//没有取到控件高宽
			// E and D start on the view's bottom edge.
			mPointE.y=this.getHeight();
			mPointD.y=this.getHeight();
		}
		if (touchPos==LEFT_BOTTOM) {
			clacLeftBottom();
		}else if(touchPos==RIGHT_BOTTOM){
			clacRightBottom();
		}else {
			mPointI.x=right;
			mPointI.y=bottom;
			mPointC.x=right;
			mPointE.x=left;
			mPointE.y=bottom;
			mPointF.x=left;
			
			// The center drag becomes a right-corner fold. Twice the angle of the finger's offset
			// from its start x, over its height above E, sets where a virtual corner lands at
			// distance C.x−startX from A. For example, bounds 100..900, bottom 900, start x 500
			// and finger (400,800) give atan(100/100)=45°, doubled to 90°, with distance 400, so B
			// and then A become (400,400).
			double alpha=Math.atan((mFirstTouchPoint.x-mPointA.x)/(double)(mPointE.y-mPointA.y));
			alpha=Math.toDegrees(alpha);
			alpha=alpha*2;
			alpha=Math.toRadians(alpha);
			int CG_million=mPointC.x-mFirstTouchPoint.x;
			int BG_million=(int) (CG_million*Math.sin(alpha));
			mPointB.y=mPointA.y-BG_million;
			mPointB.x=(int)(mPointA.x+CG_million*Math.cos(alpha));//横坐标=dx*cosθ
			
			//因为是实时运算，所以A B点都要变成新的AB点。把B只当作A的辅助点。
			mPointA.x=mPointB.x;
			mPointA.y=mPointB.y;
			
			// The virtual corner is then folded exactly like a right-corner drag.
			clacRightBottom();
		}
		// If E or B rises above the page top, the method returns before locking the canvas, so the
		// previous frame stays on screen.
		if(mPointE.y<top||mPointB.y<top){
			//到达顶端
			return;
		}
		// When F is on or below the bottom edge, it slides back along line AF to where that line
		// crosses y=bottom, and D and E collapse onto it; otherwise the same happens to A, with B
		// and C collapsing onto it. For example, A=(400,600) and F=(200,1000) give slope −2 and
		// intercept 1400, so F becomes (250,900).
		if (mPointF.y>=bottom) {
			double ka=(mPointA.y-mPointF.y)/(double)(mPointA.x-mPointF.x);
			double ba=mPointA.y-mPointA.x*ka;
			//确定f点
			mPointF.y=bottom;
			mPointF.x=(int)((mPointF.y-ba)/ka);
			//确定e点
			mPointE.x=mPointF.x;
			mPointE.y=bottom;
			//确定d点
			mPointD.x=mPointF.x;
			mPointD.y=bottom;
		}else if (mPointA.y>=bottom) {
			double ka=(mPointA.y-mPointF.y)/(double)(mPointA.x-mPointF.x);
			double ba=mPointA.y-mPointA.x*ka;
			//确定a点
			mPointA.y=bottom;
			mPointA.x=(int)((mPointA.y-ba)/ka);
			//确定b点
			mPointB.x=mPointA.x;
			mPointB.y=bottom;
			//确定c点
			mPointC.x=mPointA.x;
			mPointC.y=bottom;
		}
		Log.d("", "ax"+mPointA.x+" bx"+mPointB.x+" ay:"+mPointA.y+" fy:"+mPointF.y);
		// Equal x for A and B, or for F and E, makes that edge vertical, which getLine's slope
		// division cannot express. These cases, and a level BE, skip calcBezier and collapse each
		// curve's three points onto B or E, so the paths below draw sharp corners.
		if(mPointA.x==mPointB.x||mPointE.y==mPointB.y||mPointF.x==mPointE.x){
			mBeszLeftControl.x=mPointB.x;
			mBeszLeftControl.y=mPointB.y;
			mBeszLeftStart.x = mPointB.x;
			mBeszLeftStart.y = mPointB.y;
			mBeszLeftEnd.x = mPointB.x;
			mBeszLeftEnd.y = mPointB.y;
			mBeszRightControl.x=mPointE.x;
			mBeszRightControl.y=mPointE.y;
			mBeszRightStart.x = mPointE.x;
			mBeszRightStart.y = mPointE.y;
			mBeszRightEnd.x = mPointE.x;
			mBeszRightEnd.y = mPointE.y;
		}else {
		
			calcBezier();
		}
		// The pages go into the middle 80% of the width over the full height, the bitmaps' own
		// size up to rounding, so they are not stretched.
		Rect areaRect=new Rect((int) (this.getWidth()*0.1),0,(int) (this.getWidth()*0.9),this.getHeight());
		Rect sRect=new Rect(0,0,bitmap_first.getWidth(),bitmap_first.getHeight());
		Canvas canvas=mHolder.lockCanvas();
		canvas.drawColor(Color.BLACK);		
		canvas.drawBitmap(bitmap_first, sRect, areaRect, null);
		// Each branch below undoes this save with restore, which drops the clip before the gray
		// flap is drawn.
		canvas.save();
		
		Paint p=new Paint();
		// There are three shapes: neither A nor F clamped, A clamped to the bottom edge, or F
		// clamped. Each branch outlines the uncovered region, draws bitmap_next clipped to it,
		// then reuses mPath for the flap polygon filled gray.
		if(mPointF.y<bottom && mPointA.y<bottom){
			mPath.reset();
			mPath.moveTo(mPointD.x, mPointD.y);
			mPath.lineTo(mPointC.x, mPointC.y);
			mPath.lineTo(mBeszLeftStart.x, mBeszLeftStart.y);
			Point cc=new Point();
			cc.x = (mBeszLeftControl.x + mBeszLeftStart.x) / 2;
			cc.y = (mBeszLeftControl.y + mBeszLeftStart.y) / 2;
			// quadTo bends through the midpoint of the start and control points and ends on the
			// control point, rounding the fold's edge into the corner.
			mPath.quadTo(cc.x, cc.y, mBeszLeftControl.x,mBeszLeftControl.y);
			mPath.lineTo(mBeszRightControl.x, mBeszRightControl.y);
			
			cc.x = (mBeszRightControl.x + mBeszRightStart.x) / 2;
			cc.y = (mBeszRightControl.y + mBeszRightStart.y) / 2;
			mPath.quadTo(cc.x, cc.y, mBeszRightStart.x,mBeszRightStart.y);

			mPath.close();
			canvas.clipPath(mPath, Region.Op.INTERSECT);
			canvas.drawBitmap(bitmap_next, sRect,areaRect, null);//绘制翻开去的效果
			canvas.restore();
			mPath.reset();
			mPath.moveTo(mPointF.x, mPointF.y);
			mPath.lineTo(mPointA.x, mPointA.y);
			mPath.lineTo(mBeszLeftEnd.x, mBeszLeftEnd.y);
			Point c=new Point();
			c.x = (mBeszLeftControl.x + mBeszLeftEnd.x) / 2;
			c.y = (mBeszLeftControl.y + mBeszLeftEnd.y) / 2;
			mPath.quadTo(c.x, c.y, mBeszLeftControl.x,mBeszLeftControl.y);
			mPath.lineTo(mBeszRightControl.x, mBeszRightControl.y);
			
			c.x = (mBeszRightControl.x + mBeszRightEnd.x) / 2;
			c.y = (mBeszRightControl.y + mBeszRightEnd.y) / 2;
			mPath.quadTo(c.x, c.y, mBeszRightEnd.x,mBeszRightEnd.y);
			
			mPath.close();//自动完成封闭区域
			p.setColor(Color.GRAY);
			canvas.drawPath(mPath, p);

		}else if(mPointA.y>=bottom){
			// Here A, B and C share one bottom point, so the outline runs from D along the right
			// curve and then the left, with the left curve using the raw Bezier control point.
			mPath.reset();
			mPath.moveTo(mPointD.x, mPointD.y);
			mPath.lineTo(mBeszRightStart.x, mBeszRightStart.y);
			Point cc=new Point();
			cc.x = (mBeszRightControl.x + mBeszRightStart.x) / 2;
			cc.y = (mBeszRightControl.y + mBeszRightStart.y) / 2;
			mPath.quadTo(cc.x, cc.y, mBeszRightControl.x,mBeszRightControl.y);
			
			mPath.lineTo(mBeszLeftStart.x, mBeszLeftStart.y);
			mPath.quadTo(mBeszLeftControl.x, mBeszLeftControl.y, mBeszLeftEnd.x, mBeszLeftEnd.y);
			
			mPath.close();
			canvas.clipPath(mPath, Region.Op.INTERSECT);
			canvas.drawBitmap(bitmap_next, sRect,areaRect, null);//绘制翻开去的效果
			canvas.restore();
			mPath.reset();
			mPath.moveTo(mPointF.x, mPointF.y);
			mPath.lineTo(mBeszRightEnd.x, mBeszRightEnd.y);
			
			Point c=new Point();
			c.x = (mBeszRightControl.x + mBeszRightEnd.x) / 2;
			c.y = (mBeszRightControl.y + mBeszRightEnd.y) / 2;
			mPath.quadTo(c.x, c.y, mBeszRightControl.x,mBeszRightControl.y);
			mPath.lineTo(mBeszLeftControl.x, mBeszLeftControl.y);
			
			mPath.quadTo(mBeszLeftControl.x, mBeszLeftControl.y, mBeszLeftEnd.x, mBeszLeftEnd.y);
			
			mPath.close();
			p.setColor(Color.GRAY);
			canvas.drawPath(mPath, p);
			
		}
		else{
			// F was clamped, so D, E and F coincide; the outline starts at C and takes the left
			// and right curves in turn.
			mPath.reset();
			mPath.moveTo(mPointC.x, mPointC.y);
			mPath.lineTo(mBeszLeftStart.x, mBeszLeftStart.y);
			
			Point cc=new Point();
			cc.x = (mBeszLeftControl.x + mBeszLeftStart.x) / 2;
			cc.y = (mBeszLeftControl.y + mBeszLeftStart.y) / 2;
			mPath.quadTo(cc.x, cc.y, mBeszLeftControl.x,mBeszLeftControl.y);

			mPath.lineTo(mBeszRightStart.x, mBeszRightStart.y);
			
			mPath.quadTo(mBeszRightControl.x, mBeszRightControl.y, mBeszRightEnd.x, mBeszRightEnd.y);
			
			mPath.close();
			canvas.clipPath(mPath, Region.Op.INTERSECT);
			canvas.drawBitmap(bitmap_next, sRect,areaRect, null);//绘制翻开去的效果
			canvas.restore();
			mPath.reset();
			mPath.moveTo(mPointA.x, mPointA.y);
			mPath.lineTo(mBeszLeftEnd.x, mBeszLeftEnd.y);
			Point c=new Point();
			c.x = (mBeszLeftControl.x + mBeszLeftEnd.x) / 2;
			c.y = (mBeszLeftControl.y + mBeszLeftEnd.y) / 2;
			mPath.quadTo(c.x, c.y, mBeszLeftControl.x,mBeszLeftControl.y);
			mPath.lineTo(mBeszRightControl.x, mBeszRightControl.y);
			
			mPath.quadTo(mBeszRightControl.x, mBeszRightControl.y, mBeszRightEnd.x, mBeszRightEnd.y);
			
			mPath.close();
			p.setColor(Color.GRAY);
			canvas.drawPath(mPath, p);

		}
		// White letters mark each computed point over the frame, which only appears once
		// unlockCanvasAndPost runs.
		p.setColor(Color.WHITE);
		canvas.drawText("A", mPointA.x, mPointA.y, p);
		canvas.drawText("B", mPointB.x, mPointB.y, p);
		canvas.drawText("C", mPointC.x, mPointC.y, p);
		canvas.drawText("D", mPointD.x, mPointD.y, p);
		canvas.drawText("E", mPointE.x, mPointE.y, p);
		canvas.drawText("F", mPointF.x, mPointF.y, p);
		canvas.drawText("BLS", mBeszLeftStart.x, mBeszLeftStart.y, p);
		canvas.drawText("BLC", mBeszLeftControl.x, mBeszLeftControl.y, p);
		canvas.drawText("BLE", mBeszLeftEnd.x, mBeszLeftEnd.y, p);
		canvas.drawText("BRS", mBeszRightStart.x, mBeszRightStart.y, p);
		canvas.drawText("BRC", mBeszRightControl.x, mBeszRightControl.y, p);
		canvas.drawText("BRE", mBeszRightEnd.x, mBeszRightEnd.y, p);
		mHolder.unlockCanvasAndPost(canvas);
	}
	/**
	 * Places the fold's two curved ends. Each start and end point lies on a copy of line BE moved
	 * up by 5% of the view height, and each control point sits midway between them on BE moved
	 * back down by half that amount.
	 */
	private void calcBezier() {
		double[] BELine = getLine(mPointB,mPointE);
		// A height of 1000 gives 50, so the intercept drops by 50 and the line rises 50 pixels on
		// screen.
		int lineDistance=(int) (this.getHeight()*0.05);
		//把BE线平移这一个值
		BELine[1]=BELine[1]-lineDistance;
		double[] ABLine = getLine(mPointA,mPointB);
		double[] EFLine = getLine(mPointE,mPointF);
		// The case depends on where B and E sit relative to C's height: both above it, E at or
		// below it, or only B at or below it. Each end is either the crossing of the moved BE with
		// the named edge line, x = (b1−b2)/(k2−k1), or the page side x = left or x = right.
		if(mPointB.y<mPointC.y&&mPointE.y<mPointC.y){
			mBeszRightStart.x=right;
			mBeszRightStart.y=(int) (BELine[0]*mBeszRightStart.x +BELine[1]);
			
			mBeszRightEnd.x=(int) ((BELine[1]-EFLine[1])/(EFLine[0]-BELine[0]));
			mBeszRightEnd.y=(int) (mBeszRightEnd.x*BELine[0]+BELine[1]);
			
			mBeszLeftEnd.x=(int) ((BELine[1]-ABLine[1])/(ABLine[0]-BELine[0]));
			mBeszLeftEnd.y=(int) (mBeszLeftEnd.x*BELine[0]+BELine[1]);
			
			mBeszLeftStart.x=left;
			mBeszLeftStart.y=(int) (BELine[0]*mBeszLeftStart.x +BELine[1]);
		}else if (mPointE.y>=mPointC.y) {
			double[] ADLine=getLine(mPointA,mPointD);
			double[] DCLine=getLine(mPointC,mPointD);
			//获取Start
			mBeszRightStart.x=(int) ((BELine[1]-ADLine[1])/(ADLine[0]-BELine[0]));
			mBeszRightStart.y=(int) (BELine[0]*mBeszRightStart.x +BELine[1]);
			//获取End
			mBeszRightEnd.x=(int) ((BELine[1]-DCLine[1])/(DCLine[0]-BELine[0]));
			mBeszRightEnd.y=(int) (mBeszRightEnd.x*DCLine[0]+DCLine[1]);
			//左end
			mBeszLeftEnd.x=(int) ((BELine[1]-ABLine[1])/(ABLine[0]-BELine[0]));
			mBeszLeftEnd.y=(int) (mBeszLeftEnd.x*BELine[0]+BELine[1]);
			//左start
			mBeszLeftStart.x=left;
			mBeszLeftStart.y=(int) (BELine[0]*mBeszLeftStart.x +BELine[1]);
			if(mBeszRightEnd.x>right){
				mBeszRightEnd.x=right;
			}
		}else {
			double[] AFLine=getLine(mPointA,mPointF);
			double[] DCLine=getLine(mPointC,mPointD);
			//右起点
			mBeszRightStart.x=right;
			mBeszRightStart.y=(int) (BELine[0]*mBeszRightStart.x +BELine[1]);
			//右终点
			mBeszRightEnd.x=(int) ((BELine[1]-EFLine[1])/(EFLine[0]-BELine[0]));
			mBeszRightEnd.y=(int) (mBeszRightEnd.x*BELine[0]+BELine[1]);
			//左终点
			mBeszLeftEnd.x=(int) ((BELine[1]-DCLine[1])/(DCLine[0]-BELine[0]));
			mBeszLeftEnd.y=(int) (mBeszLeftEnd.x*BELine[0]+BELine[1]);
			//左起点	
			mBeszLeftStart.x=(int) ((BELine[1]-AFLine[1])/(AFLine[0]-BELine[0]));
			mBeszLeftStart.y=(int) (BELine[0]*mBeszLeftStart.x +BELine[1]);
			if (mBeszLeftEnd.x<left) {
				mBeszLeftEnd.x=left;
			}
		}
		//计算控制点
		mBeszRightControl.x =(mBeszRightStart.x + mBeszRightEnd.x) / 2;
		mBeszRightControl.y=(int)(mBeszRightControl.x*BELine[0]+BELine[1]+lineDistance/2);
		
		mBeszLeftControl.x =(mBeszLeftStart.x + mBeszLeftEnd.x) / 2;
		mBeszLeftControl.y=(int)(mBeszLeftControl.x*BELine[0]+BELine[1]+lineDistance/2);
	}
	
	//返回过两点的直线 y=kx+b 的 {k, b}
	public double[] getLine(Point start,Point end){
		double[] ak=new double[2];
		ak[0]=(start.y - end.y)/(double)(start.x - end.x);
		ak[1]=(end.y - end.x * ak[0]);
		return ak;
	}
	//绘制左下
	private void clacLeftBottom() {
		// C is the bottom-left corner being folded and D the bottom-right; B stays on the left
		// side and E on the right.
		mPointC.x=left;
		mPointC.y=bottom;
		mPointD.x=right;
		mPointD.y=bottom;
		mPointB.x=left;
		mPointE.x=right;
		// When A is level with C, this block is skipped and B.y, E.y and F keep their earlier
		// values; the formula below divides by 2·(A.y−C.y).
		if (mPointA.y!=mPointC.y) {
			int dx=mPointA.x-mPointC.x;
			//B点在C所在竖线上，且BA=BC
			mPointB.y=(dx*dx+(mPointA.y*mPointA.y-mPointC.y*mPointC.y))/((mPointA.y-mPointC.y)*2);
			mPointB.x=left;
			// asin spans only 0–90°; when dx exceeds C.y−A.y, A lies below B, so 180−degree gives
			// the angle between BA and the upward vertical. In the example, asin(0.8)≈53.13°
			// becomes ≈126.87°.
			double arc=	Math.asin((mPointA.x-mPointC.x)/(double)(mPointC.y-mPointB.y));

			double degree = Math.toDegrees(arc); //arc值到角度值的转换,e.g. 2*Math.Pi --> 360
			
			if((mPointA.x-mPointC.x)>(mPointC.y-mPointA.y)){
				degree=180-degree;
			}
			arc = Math.toRadians(degree);  
			
			Log.d("left"," arc"+Math.toDegrees(arc)+" degree:"+degree);
			// At 90°, BA is horizontal, so B takes A's height and D, E and F collapse onto one
			// corner. At 0°, A is straight above C, so B and E sit midway and F is level with A;
			// A=(100,700) with C.y=900 gives B.y=E.y=800.
			if(degree==90){
				mPointB.y=mPointA.y;
				mPointD.y=mPointC.y;
				mPointE.x=mPointD.x;
				mPointE.y=mPointD.y;
				mPointF.x=mPointD.x;
				mPointF.y=mPointD.y;
				return;
			} else if (degree==0) {
				mPointB.y=(mPointC.y+mPointA.y)/2;
				mPointE.y=mPointB.y;
				mPointF.x=right;
				mPointF.y=mPointA.y;
				return;
			}else{
				// Otherwise the fold's side lengths come from the angle, raising E by FE above D
				// and offsetting F from E along that angle.
				int BC_million=mPointC.y-mPointB.y;
				
				int BAStart_million=(int) (right-left-BC_million*Math.sin(arc));//可见的直接边。
				int AZ_million=(int) (BAStart_million/Math.cos(arc));
				int EZ_million=(right-left)-AZ_million;
				int FE_million=(int) (EZ_million/Math.tan(arc));
				mPointF.x=(int) (mPointE.x+FE_million*Math.sin(arc));
				mPointE.y=mPointD.y-FE_million;
				mPointF.y=(int) (mPointE.y-FE_million*Math.cos(arc));
			}
		}
	}
	

	/**
	 * Mirror of clacLeftBottom for the bottom-right corner, with F.x measured leftward from E.
	 */
	private void clacRightBottom() {
		//这里是右下翻
		mPointC.x=right;
		mPointC.y=bottom;
		mPointD.x=left;
		mPointD.y=bottom;
		mPointB.x=right;
		mPointE.x=left;
		if (mPointA.y!=mPointC.y) {
			int dx=mPointA.x-mPointC.x;
			//B点在C所在竖线上，且BA=BC
			mPointB.y=(dx*dx+(mPointA.y*mPointA.y-mPointC.y*mPointC.y))/((mPointA.y-mPointC.y)*2);
			double arc=	Math.asin((mPointC.x-mPointA.x)/(double)(mPointC.y-mPointB.y));

			double degree = Math.toDegrees(arc); //arc值到角度值的转换,e.g. 2*Math.Pi --> 360
			
			if((mPointC.x-mPointA.x)>(mPointC.y-mPointA.y)){
				degree=180-degree;
			}
			arc = Math.toRadians(degree);  
			
			Log.d("right", "arc"+arc+" "+Math.toDegrees(arc));

			if(degree==90){
				mPointB.y=mPointA.y;
				mPointD.y=mPointC.y;
				mPointE.x=mPointD.x;
				mPointE.y=mPointD.y;
				mPointF.x=mPointD.x;
				mPointF.y=mPointD.y;
			} else if (degree==0) {
				mPointB.y=(mPointC.y+mPointA.y)/2;
				mPointE.y=mPointB.y;
				mPointF.x=left;
				mPointF.y=mPointA.y;
			}else{
				int BC_million=mPointC.y-mPointB.y;
				
				int BAStart_million=(int) (right-left-BC_million*Math.sin(arc));//可见的直接边。
				int AZ_million=(int) (BAStart_million/Math.cos(arc));
				int EZ_million=(right-left)-AZ_million;
				int FE_million=(int) (EZ_million/Math.tan(arc));
				mPointF.x=(int) (mPointE.x-FE_million*Math.sin(arc));
				mPointE.y=mPointD.y-FE_million;
				mPointF.y=(int) (mPointE.y-FE_million*Math.cos(arc));
			}
			// The swaps put C and B on the left and D and E on the right, as in the left case, and
			// move the folded corner into F; no swap happens when A is level with C.
			changePoint(mPointA,mPointF);
			changePoint(mPointB,mPointE);
			changePoint(mPointC,mPointD);

		}
	}

	/**
	 * Exchanges the coordinates of two Points in place; the Point objects stay in their fields.
	 */
	private void changePoint(Point pa, Point pb) {
		int x=pb.x;
		int y=pb.y;
		pb.x=pa.x;
		pb.y=pa.y;
		pa.x=x;
		pa.y=y;
		
	}

	
	/**
	 * calcPoint creates the bitmaps once and keeps them; mPath is reset before each shape it
	 * outlines.
	 */
	private Bitmap bitmap_first,bitmap_next;
	private Path mPath=new Path();

	/**
	 * Left empty; all drawing comes from touch moves through calcPoint.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
}
