/*
 * Adds two drawing helpers to the cocos2d primitives: an immediate crayon-style stroke and a
 * partial filled disk. drawCrayonPoint samples a segment the same way as the crayon layer but
 * draws jittered points straight to GL instead of storing them. drawFilledCircle builds a triangle
 * fan from the centre and a run of rim points and passes it to GL through getFloatBuffer. Nothing
 * is kept between calls.
 */
package jp.ok.pdc.sense;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCDrawingPrimitives;
import org.cocos2d.types.CGPoint;

public class SenseDrawPrimitives extends CCDrawingPrimitives{
	
	private static float DRAWPOINT_DISTANCE = 2.0f;
	
	
	/**
	 * GL reads vertex arrays from direct buffers in native byte order (4 bytes per float);
	 * rewinding to position 0 makes it read from the first vertex.
	 */
	private static FloatBuffer getFloatBuffer(float[] array) {
		ByteBuffer bb;
		bb = ByteBuffer.allocateDirect(array.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = bb.asFloatBuffer();
		floatBuffer.put(array);
		((Buffer) floatBuffer).position(0);
		return floatBuffer;
	}

	private static float getRandom(float range){
		Random random = new Random();
		int num = random.nextInt((int)range+1);
		float val = (float)num;
		return	val / 100.f;
	}
	
	/**
	 * A 10-unit segment gives round(10/2)=5 steps and 6 sample positions (i runs 0..5); steps
	 * follow the axis with the larger extent, and at least one step is taken.
	 */
	public static void drawCrayonPoint(GL10 gl,CGPoint startPoint,CGPoint endPoint){
		
    	float dist_squ_x = (startPoint.x - endPoint.x)*(startPoint.x - endPoint.x);
    	float dist_squ_y = (startPoint.y - endPoint.y)*(startPoint.y - endPoint.y);
    	float distance = (float) Math.sqrt(dist_squ_x+dist_squ_y);
		distance = (float)Math.round(distance/DRAWPOINT_DISTANCE);
    	
    	if(distance <=1){
    		distance = 1.f;
    	}
    	
    	int i = 0;
    	CGPoint m_point = CGPoint.make(0, 0);
    	float correct_x = (endPoint.x - startPoint.x)/distance;
    	float correct_y = (endPoint.y - startPoint.y)/distance;
		for(i = 0;i <= distance; i++){
			
			if(dist_squ_y - dist_squ_x > 0.0f && endPoint.y - startPoint.y!= 0){
    			m_point.y = startPoint.y + i * correct_y;
    			m_point.x = startPoint.x + (((m_point.y - startPoint.y)*(endPoint.x - startPoint.x))/(endPoint.y - startPoint.y));
			}else{
				if(endPoint.x - startPoint.x != 0){
	    			m_point.x = startPoint.x + i * correct_x;
	    			m_point.y = startPoint.y + (((m_point.x - startPoint.x)*(endPoint.y - startPoint.y))/(endPoint.x - startPoint.x));
				}else{
	    			m_point.x = startPoint.x + i * correct_x;
	    			m_point.y = startPoint.y;
				}
			}
						
			// m_point is reused for every sample; the overload below only reads its coordinates.
			drawCrayonPoint(gl, m_point);
		}
	}
	
	private static void drawCrayonPoint(GL10 gl,CGPoint pos){
		float lineWidth = 10.f;
		float line_Grain = 6.f;
		
		// One size, 3.00..6.00, is set per sample and shared by its three points.
		gl.glPointSize( line_Grain/2.f + getRandom(line_Grain/2.f*100.f));
		
		int line_dens = 3;
		for(int i=0;i<line_dens;i++){
			// Offsets fall in -5..5 on each axis.
			float x = getRandom(lineWidth*100.f)- lineWidth/2.f;
			float y = getRandom(lineWidth*100.f)- lineWidth/2.f;
			CGPoint pnt = CGPoint.make(pos.x + x, pos.y + y);
			CCDrawingPrimitives.ccDrawPoint(gl, pnt);
		}
	}
	
    /**
     Draws a filled circle, drawing up to distance of circumference.
     */
    public static void drawFilledCircle( GL10 gl, CGPoint center, float radius, float offset, float divides, int totalSegs) { 
 
        // With zero segments there is nothing to fill.
        if(divides == 0){
        	return;
        }
        // divides is truncated to a segment count; each segment spans 2π/totalSegs radians, so 90
        // of 360 fills a quarter disk starting at offset radians, counterclockwise from +x.
        final int segs = (int)divides;
        int additionalSegment = 2;
        final float coef = 2.0f * (float)Math.PI / totalSegs;
 
        // One centre vertex plus segs+1 rim vertices (i runs 0..segs), hence segs+2 coordinate
        // pairs and the segs+2 count given to glDrawArrays.
        float[] vertices = new float[2*(segs + 2)];
        
        // Only the radius is rescaled from iPhone width to display width; the centre is used as
        // given, then both are multiplied by the content scale factor.
        float conv_r = CCDirector.sharedDirector().displaySize().width * radius / SenseUtil.IPHONE_WIDTH;
        
        vertices[0] = center.x * CCDirector.sharedDirector().getContentScaleFactor();
        vertices[1] = center.y * CCDirector.sharedDirector().getContentScaleFactor();
 
        for( int i=0;i<=segs;i++) {
            float rads = i*coef;
            float j = (float)(conv_r * Math.cos(rads+offset) + center.x);
            float k = (float)(conv_r * Math.sin(rads+offset) + center.y);
 
            vertices[i*2+2] = j * CCDirector.sharedDirector().getContentScaleFactor();
            vertices[i*2+2+1] = k * CCDirector.sharedDirector().getContentScaleFactor();
        }
 
        // Texture and colour arrays are switched off so the fan takes the colour from glColor4f;
        // both are enabled again after drawing, whatever their state was before.
        gl.glDisable(GL10.GL_TEXTURE_2D);
 
        // Texture coords are unnecessary for shape drawing
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
 
        // And so are vertex colors
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        
        FloatBuffer polygonVertices = getFloatBuffer(vertices);
 
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, polygonVertices);
 
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, (segs+additionalSegment));
 
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
 
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
 
        gl.glEnable(GL10.GL_TEXTURE_2D);
        
        vertices = null;
        
        
 
    }


}
