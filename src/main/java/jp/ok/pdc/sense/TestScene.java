/*
 * Debug layer for tuning a doll by hand. It keeps four scores (circle, time, angle, length), shows
 * each in a coloured label and feeds each to the doll. Plus and minus menu items under each label
 * step a score by 3 within -100 to 100, refresh the label and pass the doll the magnitude with a
 * sign of 1 or -1. A separate scaled sprite can be dragged vertically. The touch handlers share a
 * flag that is set by a press inside the sprite's box and cleared by a release inside it.
 */
package jp.ok.pdc.sense;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class TestScene extends CCLayer {
	/**
	 * Starting scores; the circle score starts low at 11 while the other three start at the top of
	 * the range.
	 */
	float circleScore = 11.0f;
	float timeScore = 100.0f;
	float angleScore = 100.0f;
	float lengthScore = 100.0f;
	/**
	 * Labels are built during field initialisation from the starting scores, so their text matches
	 * the doll before any button is pressed.
	 */
	CCLabel circleLabel = CCLabel.makeLabel(Float.toString(circleScore),"Maker Felt",40);
	CCLabel timeLabel = CCLabel.makeLabel(Float.toString(timeScore),"Maker Felt",40);
	CCLabel angleLabel = CCLabel.makeLabel(Float.toString(angleScore),"Maker Felt",40);
	CCLabel lengthLabel = CCLabel.makeLabel(Float.toString(lengthScore),"Maker Felt",40);
	/**
	 * Draggable sprite; dragging changes only its y position.
	 */
	CCSprite circleBtn= CCSprite.sprite("circle/circle_icon.png");
	/**
	 * Set by ccTouchesBegan and read by ccTouchesMoved to decide whether the sprite follows the
	 * finger.
	 */
	boolean circleTouch = false;
	SenseDoll doll;
	
	protected TestScene() {
		// Registers this layer with the touch dispatcher at priority 0 before enabling touches, so
		// the touch handlers below receive events.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		setIsTouchEnabled(true);
		doll = new SenseDoll();
		
		doll.setScale(0.8f);
		// Asset point (160, 240) maps to the screen centre, for example (360, 640) on a 720x1280
		// display.
		doll.setPosition(SenseUtil.convertCGPoint( 160.0f , 240.0f ));
		addChild(doll);
		
		// Pushes the starting scores with a positive sign so the doll matches the labels from the
		// first frame.
		doll.setTimeScore(timeScore, 1.0f);
		doll.setLengthScore(lengthScore, 1.0f);
		doll.setAngleScore(angleScore, 1.0f);
		doll.setCircleScore(circleScore, 1.0f);
		circleLabel.setColor(ccColor3B.ccORANGE);
		timeLabel.setColor(ccColor3B.ccRED);
		angleLabel.setColor(ccColor3B.ccGREEN);
		lengthLabel.setColor(ccColor3B.ccBLUE);
		
		// Labels form a row at asset y 45, between the plus buttons at y 80 and the minus buttons
		// at y 10.
		circleLabel.setPosition(SenseUtil.convertCGPoint( 60.0f , 45.0f ));
		timeLabel.setPosition(SenseUtil.convertCGPoint( 130.0f , 45.0f ));
		angleLabel.setPosition(SenseUtil.convertCGPoint( 200.0f , 45.0f ));
		lengthLabel.setPosition(SenseUtil.convertCGPoint( 270.0f , 45.0f ));
		addChild(circleLabel);
		addChild(timeLabel);
		addChild(angleLabel);
		addChild(lengthLabel);
		
		circleBtn.setPosition(SenseUtil.convertCGPoint( 50.0f , 100.0f ));
		circleBtn.setScale(0.5f);
		addChild(circleBtn);
		
		String circleDown = "debug/circle_arrow_down.png";
		String timeDown = "debug/time_arrow_down.png";
		String angleDown = "debug/angle_arrow_down.png";
		String lengthDown = "debug/length_arrow_down.png";
		
		String circleUp = "debug/circle_arrow_up.png";
		String timeUp = "debug/time_arrow_up.png";
		String angleUp = "debug/angle_arrow_up.png";
		String lengthUp = "debug/length_arrow_up.png";
		
		// The last argument names the handler method on this layer, and the menu calls it by that
		// name, so renaming circlePlus would leave the button with nothing to call.
		CCMenuItemImage circlePlusItem = CCMenuItemImage.item(circleUp, circleUp, circleUp, this, "circlePlus");
		// Buttons shrink with the device scale used for assets, then by a further 0.8.
		circlePlusItem.setScale(SenseUtil.OPTIMIZED_SCALE*0.8f);
		circlePlusItem.setPosition(SenseUtil.convertCGPoint( 50.0f , 80.0f ));
		CCMenu circlePlusMenu = CCMenu.menu(circlePlusItem);
		// Placing the menu at the origin lets the item's own converted position act as its
		// position on the layer.
		circlePlusMenu.setPosition(0.0f, 0.0f);
		addChild(circlePlusMenu);
		
		CCMenuItemImage circleMinusItem = CCMenuItemImage.item(circleDown, circleDown, circleDown, this, "circleMinus");
		circleMinusItem.setScale(SenseUtil.OPTIMIZED_SCALE*0.8f);
		circleMinusItem.setPosition(SenseUtil.convertCGPoint( 50.0f , 10.0f ));
		CCMenu circleMinusMenu = CCMenu.menu(circleMinusItem);
		circleMinusMenu.setPosition(0.0f, 0.0f);
		addChild(circleMinusMenu);
		
		CCMenuItemImage timePlusItem = CCMenuItemImage.item(timeUp, timeUp, timeUp, this, "timePlus");
		timePlusItem.setScale(SenseUtil.OPTIMIZED_SCALE*0.8f);
		timePlusItem.setPosition(SenseUtil.convertCGPoint( 120.0f , 80.0f ));
		CCMenu timePlusMenu = CCMenu.menu(timePlusItem);
		timePlusMenu.setPosition(0.0f, 0.0f);
		addChild(timePlusMenu);
		
		CCMenuItemImage timeMinusItem = CCMenuItemImage.item(timeDown, timeDown, timeDown, this, "timeMinus");
		timeMinusItem.setScale(SenseUtil.OPTIMIZED_SCALE*0.8f);
		timeMinusItem.setPosition(SenseUtil.convertCGPoint( 120.0f , 10.0f ));
		CCMenu timeMinusMenu = CCMenu.menu(timeMinusItem);
		timeMinusMenu.setPosition(0.0f, 0.0f);
		addChild(timeMinusMenu);
		
		CCMenuItemImage anglePlusItem = CCMenuItemImage.item(angleUp, angleUp, angleUp, this, "anglePlus");
		anglePlusItem.setScale(SenseUtil.OPTIMIZED_SCALE*0.8f);
		anglePlusItem.setPosition(SenseUtil.convertCGPoint( 200.0f , 80.0f ));
		CCMenu anglePlusMenu = CCMenu.menu(anglePlusItem);
		anglePlusMenu.setPosition(0.0f, 0.0f);
		addChild(anglePlusMenu);
		
		CCMenuItemImage angleMinusItem = CCMenuItemImage.item(angleDown, angleDown, angleDown, this, "angleMinus");
		angleMinusItem.setScale(SenseUtil.OPTIMIZED_SCALE*0.8f);
		angleMinusItem.setPosition(SenseUtil.convertCGPoint( 200.0f , 10.0f ));
		CCMenu angleMinusMenu = CCMenu.menu(angleMinusItem);
		angleMinusMenu.setPosition(0.0f, 0.0f);
		addChild(angleMinusMenu);
		
		CCMenuItemImage lengthPlusItem = CCMenuItemImage.item(lengthUp, lengthUp, lengthUp, this, "lengthPlus");
		lengthPlusItem.setScale(SenseUtil.OPTIMIZED_SCALE*0.8f);
		lengthPlusItem.setPosition(SenseUtil.convertCGPoint( 270.0f , 80.0f ));
		CCMenu lengthPlusMenu = CCMenu.menu(lengthPlusItem);
		lengthPlusMenu.setPosition(0.0f, 0.0f);
		addChild(lengthPlusMenu);
		
		CCMenuItemImage lengthMinusItem = CCMenuItemImage.item(lengthDown, lengthDown, lengthDown, this, "lengthMinus");
		lengthMinusItem.setScale(SenseUtil.OPTIMIZED_SCALE*0.8f);
		lengthMinusItem.setPosition(SenseUtil.convertCGPoint( 270.0f , 10.0f ));
		CCMenu lengthMinusMenu = CCMenu.menu(lengthMinusItem);
		lengthMinusMenu.setPosition(0.0f, 0.0f);
		addChild(lengthMinusMenu);
	}

	/**
	 * Wraps a fresh layer in its own scene for the director to run.
	 */
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		CCLayer layer = new TestScene();
		scene.addChild(layer);
		return scene;
	}
	public void circlePlus(Object sender){
		// Steps by 3 and clamps at 100; from 98 the next press gives 101, which is stored as 100.
		circleScore += 3;
		if(circleScore >= 100.0f){
			circleScore = 100.0f;
		}
		// A positive score goes to the doll as is with sign 1.0. Zero or a negative score goes as
		// its magnitude with sign -1.0, so -4 is sent as (4, -1.0).
		if(circleScore > 0){
			circleLabel.setString(Float.toString(circleScore));
			doll.setCircleScore(circleScore, 1.0f);
		}else{
			circleLabel.setString(Float.toString(circleScore));
			doll.setCircleScore(-circleScore, -1.0f);
		}

	}
	public void circleMinus(Object sender){
		// Clamps at -100; from the starting 11, four presses give 8, 5, 2 and then -1, which the
		// doll receives as (1, -1.0).
		circleScore -= 3;
		if(circleScore <= -100.0f){
			circleScore = -100.0f;
		}
		if(circleScore > 0){
			circleLabel.setString(Float.toString(circleScore));
			doll.setCircleScore(circleScore, 1.0f);
		}else{
			circleLabel.setString(Float.toString(circleScore));
			doll.setCircleScore(-circleScore, -1.0f);
		}

	}
	/**
	 * Same step, clamp and sign rules as circlePlus, applied to the time score and its label.
	 */
	public void timePlus(Object sender){
		timeScore += 3;
		if(timeScore >= 100.0f){
			timeScore = 100.0f;
		}
		if(timeScore > 0){
			timeLabel.setString(Float.toString(timeScore));
			doll.setTimeScore(timeScore, 1.0f);
		}else{
			timeLabel.setString(Float.toString(timeScore));
			doll.setTimeScore(-timeScore, -1.0f);
		}

	}
	/**
	 * Same rules as circleMinus for time; from the starting 100 the score passes 1 and then -2, so
	 * this path never lands on zero.
	 */
	public void timeMinus(Object sender){
		timeScore -= 3;
		if(timeScore <= -100.0f){
			timeScore = -100.0f;
		}
		if(timeScore > 0){
			timeLabel.setString(Float.toString(timeScore));
			doll.setTimeScore(timeScore, 1.0f);
		}else{
			timeLabel.setString(Float.toString(timeScore));
			doll.setTimeScore(-timeScore, -1.0f);
		}

	}
	/**
	 * Same step, clamp and sign rules as circlePlus, applied to the angle score.
	 */
	public void anglePlus(Object sender){
		angleScore += 3;
		if(angleScore >= 100.0f){
			angleScore = 100.0f;
		}
		if(angleScore > 0){
			angleLabel.setString(Float.toString(angleScore));
			doll.setAngleScore(angleScore, 1.0f);
		}else{
			angleLabel.setString(Float.toString(angleScore));
			doll.setAngleScore(-angleScore, -1.0f);
		}

	}
	/**
	 * Same rules as circleMinus, applied to the angle score.
	 */
	public void angleMinus(Object sender){
		angleScore -= 3;
		if(angleScore <= -100.0f){
			angleScore = -100.0f;
		}
		if(angleScore > 0){
			angleLabel.setString(Float.toString(angleScore));
			doll.setAngleScore(angleScore, 1.0f);
		}else{
			angleLabel.setString(Float.toString(angleScore));
			doll.setAngleScore(-angleScore, -1.0f);
		}
	}
	/**
	 * Same step, clamp and sign rules as circlePlus, applied to the length score.
	 */
	public void lengthPlus(Object sender){
		lengthScore += 3;
		if(lengthScore >= 100.0f){
			lengthScore = 100.0f;
		}
		if(lengthScore > 0){
			lengthLabel.setString(Float.toString(lengthScore));
			doll.setLengthScore(lengthScore, 1.0f);
		}else{
			lengthLabel.setString(Float.toString(lengthScore));
			doll.setLengthScore(-lengthScore, -1.0f);
		}

	}
	/**
	 * Same rules as circleMinus, applied to the length score.
	 */
	public void lengthMinus(Object sender){
		lengthScore -= 3;
		if(lengthScore <= -100.0f){
			lengthScore = -100.0f;
		}
		if(lengthScore > 0){
			lengthLabel.setString(Float.toString(lengthScore));
			doll.setLengthScore(lengthScore, 1.0f);
		}else{
			lengthLabel.setString(Float.toString(lengthScore));
			doll.setLengthScore(-lengthScore, -1.0f);
		}

	}
	@Override
	public boolean ccTouchesBegan(MotionEvent event){
		// The raw touch is in screen space; converting it to GL space, with the origin at the
		// bottom left, lets it be compared with node positions.
		CGPoint touchLocation = CGPoint.make(event.getX(), event.getY());
		touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);
		// The hit box reaches a full scaled width and height on each side of the sprite's
		// position, so it covers twice the sprite's scaled size in each direction.
		if(touchLocation.x >= circleBtn.getPosition().x - circleBtn.getContentSize().width * circleBtn.getScaleX() &&
				touchLocation.x <= circleBtn.getPosition().x + circleBtn.getContentSize().width * circleBtn.getScaleX() &&
				touchLocation.y >= circleBtn.getPosition().y - circleBtn.getContentSize().height * circleBtn.getScaleY() &&
				touchLocation.y <= circleBtn.getPosition().y + circleBtn.getContentSize().height * circleBtn.getScaleY() 
				){
			circleTouch = true;
		}
		// Returns true whether or not the sprite was hit.
		return true;
	}
	@Override
	public boolean ccTouchesMoved(MotionEvent event){
		CGPoint touchLocation = CGPoint.make(event.getX(), event.getY());
		touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);
		// Needs both the flag and a point still inside the box, so a move that jumps outside the
		// box does not move the sprite.
		if(touchLocation.x >= circleBtn.getPosition().x - circleBtn.getContentSize().width * circleBtn.getScaleX() &&
				touchLocation.x <= circleBtn.getPosition().x + circleBtn.getContentSize().width * circleBtn.getScaleX() &&
				touchLocation.y >= circleBtn.getPosition().y - circleBtn.getContentSize().height * circleBtn.getScaleY() &&
				touchLocation.y <= circleBtn.getPosition().y + circleBtn.getContentSize().height * circleBtn.getScaleY() &&
				circleTouch
				){
			// Only y follows the finger; x keeps its value.
			circleBtn.setPosition(circleBtn.getPosition().x, touchLocation.y);
		}
		return true;
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event){
		CGPoint touchLocation = CGPoint.make(event.getX(), event.getY());
		touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);
		// Clears the flag only when the lift point is inside the same box used to start the drag.
		if(touchLocation.x >= circleBtn.getPosition().x - circleBtn.getContentSize().width * circleBtn.getScaleX() &&
				touchLocation.x <= circleBtn.getPosition().x + circleBtn.getContentSize().width * circleBtn.getScaleX() &&
				touchLocation.y >= circleBtn.getPosition().y - circleBtn.getContentSize().height * circleBtn.getScaleY() &&
				touchLocation.y <= circleBtn.getPosition().y + circleBtn.getContentSize().height * circleBtn.getScaleY() 
				){
			circleTouch = false;
		}
		return true;
	}
	
	public boolean ccTouchesCanceled(MotionEvent event){
		CGPoint touchLocation = CGPoint.make(event.getX(), event.getY());
		touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);
		// A cancelled gesture uses the same box test as ccTouchesEnded and clears the flag only
		// inside the box.
		if(touchLocation.x >= circleBtn.getPosition().x - circleBtn.getContentSize().width * circleBtn.getScaleX() &&
				touchLocation.x <= circleBtn.getPosition().x + circleBtn.getContentSize().width * circleBtn.getScaleX() &&
				touchLocation.y >= circleBtn.getPosition().y - circleBtn.getContentSize().height * circleBtn.getScaleY() &&
				touchLocation.y <= circleBtn.getPosition().y + circleBtn.getContentSize().height * circleBtn.getScaleY() 
				){
			circleTouch = false;
		}
		return true;
	}

}
