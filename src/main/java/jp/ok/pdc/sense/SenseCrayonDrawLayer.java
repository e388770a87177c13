/*
 * Draws freehand crayon strokes as clouds of randomly jittered GL points, with an optional red
 * circle outline on top. setDrawPointCreate turns each segment into points and sizes kept in two
 * parallel lists, and visit redraws them every frame in the single colour from setDrawColor.
 * clearPoints empties the lists; after onExit nothing more is stored or drawn.
 */
package jp.ok.pdc.sense;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.opengl.CCDrawingPrimitives;
import org.cocos2d.types.CGPoint;

public class SenseCrayonDrawLayer extends CCLayer
{
	private final float DRAWPOINT_DISTANCE = 2.0f;
	private final float LINE_WIDTH = 7.f;
	private final float LINE_GRAIN = 4.0f;
	private final int LINE_DENS = 2;
	Bitmap bmp;
	private ArrayList<CGPoint>points;
	/**
	 * Holds the size for the point at the same index in points; both lists are appended together,
	 * so drawCrayon can index them in step.
	 */
	private ArrayList<Float> pointSize;
	private float red;
	private float green;
	private float blue;
	private float alpha;
	
	private CGPoint circleCenter ;
	private float circleRadius;

	public SenseCrayonDrawLayer()
	{
		CGPoint size  = SenseUtil.convertCGPoint(SenseUtil.IPHONE_WIDTH, SenseUtil.IPHONE_HEIGHT);
		setContentSize(size.x,size.y);
		setAnchorPoint(0.5f, 0.5f);
		
		points = new ArrayList<CGPoint>();
		pointSize = new ArrayList<Float>();
		red = 0.f;
		green = 0.0f;
		blue = 0.0f;
		alpha = 0.0f;
		
		circleCenter = SenseUtil.convertCGPoint(0, 0);
		circleRadius = 0.f;

	}
	
	/**
	 * Returns 0 to range/100 in steps of 0.01, inclusive at both ends; range 700 yields
	 * 0.00..7.00.
	 */
	private static float getRandom(float range){
		Random random = new Random();
		int num = random.nextInt((int)range+1);
		float val = (float)num;
		return	val / 100.f;
	}

    public void visit(GL10 gl)
    {
        super.visit(gl);
        if(points != null && pointSize != null){
			drawCrayon(gl);
		}
        // A zero radius, the initial value, hides the outline.
        if(circleRadius != 0.0f){
        	gl.glLineWidth(10.f);
			gl.glColor4f(1.0f, 0, 0, 1.0f);
			CCDrawingPrimitives.ccDrawCircle(gl, circleCenter, circleRadius, 10.0f, 100, false);
        }
    }
    
    private void drawCrayon(GL10 gl){
		gl.glColor4f(red, green, blue, alpha);
    	for(int j=0;j<points.size() ;j++){
			gl.glPointSize(pointSize.get(j));
			CCDrawingPrimitives.ccDrawPoint(gl,points.get(j));
		}
    }

    public void setDrawColor(float r,float g,float b,float a){
    	red = r;
    	green = g;
    	blue = b;
    	alpha = a;
    }
    public void clearPoints(){
    	if(points != null){
    		points.clear();
    	}
    	if(pointSize != null){
    		pointSize.clear();
    	}
    }
    
    /**
     * Samples every DRAWPOINT_DISTANCE units: a 10-unit horizontal segment gives round(10/2)=5
     * steps, 6 samples (i runs 0..5) and 12 points. At least one step is taken, even for a
     * zero-length segment.
     */
    public void setDrawPointCreate(CGPoint startPoint,CGPoint endPoint){
    	float dist_squ_x = (startPoint.x - endPoint.x)*(startPoint.x - endPoint.x);
    	float dist_squ_y = (startPoint.y - endPoint.y)*(startPoint.y - endPoint.y);
    	float distance = (float)Math.round((float)Math.sqrt(dist_squ_x+dist_squ_y)/DRAWPOINT_DISTANCE);
    	
    	if(distance <=1){
    		distance = 1.f;
    	}
    	int i = 0;
    	CGPoint m_point = CGPoint.zero();
    	float correct_x = (endPoint.x - startPoint.x)/distance;
    	float correct_y = (endPoint.y - startPoint.y)/distance;
		for(i = 0;i <= distance; i++){
			
			// Steps along y when the vertical extent is larger, so steep lines still get evenly
			// spaced samples; x comes from the line equation.
			if(dist_squ_y - dist_squ_x > 0.0f && endPoint.y - startPoint.y!=0){
    			m_point.y = startPoint.y + i * correct_y;
    			m_point.x = startPoint.x + (((m_point.y - startPoint.y)*(endPoint.x - startPoint.x))/(endPoint.y - startPoint.y));
			}else{
				if(endPoint.x - startPoint.x!=0){
	    			m_point.x = startPoint.x + i * correct_x;
	    			m_point.y = startPoint.y + (((m_point.x - startPoint.x)*(endPoint.y - startPoint.y))/(endPoint.x - startPoint.x));
				}else{
	    			m_point.x = startPoint.x + i * correct_x;
	    			m_point.y = startPoint.y;
				}

			}
    		
    		for(int k=0;k<LINE_DENS;k++){
    			// Offsets fall in -3.5..3.5 on each axis; sizes below range 2.00..4.00.
    			float x = getRandom(LINE_WIDTH * 100.f)-LINE_WIDTH/2.f;
    			float y = getRandom(LINE_WIDTH * 100.f)-LINE_WIDTH/2.f;
    			CGPoint pnt = CGPoint.make(m_point.x + x, m_point.y + y);
    			if(points != null){
    				points.add(pnt);
    			}
    			if(pointSize != null){
    				pointSize.add(2.0f + getRandom(200.0f));
    			}
    		}
		}
    }
    
    public void showTureCircle(CGPoint center , float radius){
    	circleCenter = center;
    	circleRadius = radius;
    }
    
	@Override
	public void onExit() {
		super.onExit();
		Log.d("SenseCrayonDrawLayer", "### onExit()  hash="+hashCode());
		clearPoints();
		// With the lists null, visit skips drawCrayon and setDrawPointCreate discards new points.
		points = null;
		pointSize = null;
	}

}
