/*
 * Draws a filled disk sector every frame in a chosen colour. setCircleDraw sets centre, radius,
 * start offset, sweep and segment total, setDegree changes only the sweep, and circleDraw hands
 * them to drawFilledCircle.
 */
package jp.ok.pdc.sense;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.types.CGPoint;

public class SenseFillCircleDrawLayer extends CCLayer
{
	CGPoint centerP;
	float radius;
	int totalSeg;
	float offset;
	float degree;
	float red;
	float green;
	float blue;
	float alpha;

	public SenseFillCircleDrawLayer()
	{
		//サイズ設定
		CGPoint size  = SenseUtil.convertCGPoint(SenseUtil.IPHONE_WIDTH, SenseUtil.IPHONE_HEIGHT);
		setContentSize(size.x,size.y);
		setAnchorPoint(0.5f, 0.5f);
		
		centerP = SenseUtil.convertCGPoint(160, 240);
		radius = 0.0f;
		totalSeg = 360;
		offset = 0.0f;
		degree = 0.0f;
		red = 0.0f;
		green = 0.0f;
		blue = 0.0f;
		alpha = 0.0f;
	}
	
    public void visit(GL10 gl)
    {
        super.visit(gl);
        circleDraw(gl);	
    }
    
    private void circleDraw(GL10 gl){

		// The sweep is the negated degree clamped to 0..360: -90 with the default 360 segments
		// draws a quarter disk, and any positive degree draws nothing.
		float div = -1.f * degree;
		if(div < 0.0f){
			div = 0.f;
		}else if(div > 360.f){
			div = 360.f;
		}
		gl.glColor4f(red, green, blue, alpha);
		SenseDrawPrimitives.drawFilledCircle(gl, centerP, radius, offset, div, totalSeg);
    }
        
    public void setDrawColor(float r,float g,float b,float a){
    	red = r;
    	green = g;
    	blue = b;
    	alpha = a;
    }
    
    public void setCircleDraw(CGPoint centerP,float radius,float offset,float divides,int totalSegs){
    	this.centerP = centerP;
    	this.radius = radius;
    	this.offset = offset;
    	this.degree = divides;
    	this.totalSeg = totalSegs;
    }
    
    public void setDegree(float degree){
    	this.degree = degree;
    }
}
