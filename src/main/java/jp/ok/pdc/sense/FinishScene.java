/*
 * Shows the results screen after a round of the four sense games. It reads each game's static
 * target, result, score and retry count and builds one hidden panel per game plus the doll, then
 * reveals them one by one on a half-second timer that ends with a five-star rating. Buttons go
 * home, push the ranking scene, open the share dialog or retry. Home and retry first call
 * clearScores, which wipes the games' shared static state. Four pressed flags block repeat taps
 * and are re-armed by buttonFlagInit on construction and on every onEnter.
 */
package jp.ok.pdc.sense;

import org.cocos2d.config.ccMacros;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

public class FinishScene extends CCLayer {
	
	/**
	 * Tag given to this layer inside the scene built by scene().
	 */
	public static final int FINISH_SCENE_TAG_NO = 1;
	
	SenseDoll doll;
	CCNode circle;	//回転
	CCNode time;		//時間
	CCNode angle;		//拡大角度
	CCNode length;	//長さ
	/**
	 * Counts reveal ticks: 0 to 4 each make one node visible, and 5 ends the reveal and draws the
	 * stars.
	 */
	int showCnt;
	/**
	 * Each flag is set by the first tap on its button so later taps are ignored until
	 * buttonFlagInit clears it.
	 */
	boolean irRetryPressed;
	boolean isSharePressed;
	boolean isRankingPressed;
	boolean isHomePressed;	
	
	protected FinishScene(){	
		
		// initialize instance variables
		doll = SenseDoll.doll();
		// The panels copy the games' static values at build time, so those values must already
		// hold this round's results when scene() is called.
		circle = createScore(GameSceneType.GameSceneTypeCircle);
		time = createScore(GameSceneType.GameSceneTypeTime);
		angle = createScore(GameSceneType.GameSceneTypeAngle);
		length = createScore(GameSceneType.GameSceneTypeLength);
		showCnt = 0;

		// setting each object
		{
			// background
			CCSprite bg = CCSprite.sprite("etc/background_2.png");
			bg.setScale(SenseUtil.OPTIMIZED_SCALE);
			bg.setPosition(SenseUtil.convertCGPoint(160, 240));
			addChild (bg);
		}
		
		
		{
			// Home		
			CCMenuItemImage home = CCMenuItemImage.item( "etc/home.png","etc/home.png","etc/home.png", this, "homeAction" );
			home.setScale(SenseUtil.OPTIMIZED_SCALE);
			home.setPosition(SenseUtil.convertCGPoint(34.5f, 435f));

			CCMenu menu = CCMenu.menu(home);
			menu.setPosition(0, 0);
			addChild (menu);
		}
		
		{
			// title
			CCSprite title = CCSprite.sprite("result/result.png");
			title.setScale(SenseUtil.OPTIMIZED_SCALE);
			title.setPosition(SenseUtil.convertCGPoint(160, 445));
			addChild (title);
		}

		// result scene
		{
			doll.setScale(SenseUtil.OPTIMIZED_SCALE);
			// The doll stays hidden until the fifth reveal tick.
			doll.setVisible(false);
			doll.setPosition(SenseUtil.convertCGPoint(160, 230));
			addChild (doll);
			// Loads the round's scores into the doll before it is first shown.
			updateDoll();
		}
		{
			// The y value maps 600 on a design height of IPHONE_RETINA_HEIGHT into the usable band
			// between the top and bottom OFFSET_Y margins. The x value of -1/64 of the width
			// pushes this left panel slightly past the left edge.
			circle.setPosition((-1.0f/64.0f)*SenseUtil.DISP_SIZE.width,SenseUtil.OFFSET_Y + (SenseUtil.DISP_SIZE.height - SenseUtil.OFFSET_Y*2)/SenseUtil.IPHONE_RETINA_HEIGHT * 600 );
			circle.setAnchorPoint(0, 0);
			circle.setVisible(false);
			addChild(circle);

			time.setPosition(1.0f *(SenseUtil.DISP_SIZE.width),SenseUtil.OFFSET_Y + (SenseUtil.DISP_SIZE.height - SenseUtil.OFFSET_Y*2)/SenseUtil.IPHONE_RETINA_HEIGHT * 600 );
			// Anchor (1,0) pins the panel's right edge to the screen's right edge, mirroring the
			// left column.
			time.setAnchorPoint(1, 0);
			time.setVisible(false);
			addChild(time);

			// Same mapping as the upper row but at 340, so angle and length form the lower row
			// under circle and time.
			angle.setPosition((-3.0f/160.0f)*SenseUtil.DISP_SIZE.width,SenseUtil.OFFSET_Y + (SenseUtil.DISP_SIZE.height - SenseUtil.OFFSET_Y*2)/SenseUtil.IPHONE_RETINA_HEIGHT * 340 );
			angle.setAnchorPoint(0, 0);
			angle.setVisible(false);
			addChild(angle);

			length.setPosition(1.0f *(SenseUtil.DISP_SIZE.width),SenseUtil.OFFSET_Y + (SenseUtil.DISP_SIZE.height - SenseUtil.OFFSET_Y*2)/SenseUtil.IPHONE_RETINA_HEIGHT * 340 );
			length.setAnchorPoint(1, 0);
			length.setVisible(false);
			addChild(length);

			}

		{
			// Rangking
			CCMenuItemImage rangking = CCMenuItemImage.item( "result/finish_ranking.png", "result/finish_ranking.png", "result/finish_ranking.png", this, "rankingAction" );
			rangking.setScale(SenseUtil.OPTIMIZED_SCALE);
			rangking.setPosition(SenseUtil.convertCGPoint(40f, 90f));

			CCMenu menu = CCMenu.menu(rangking);
			menu.setPosition(0, 0);
			addChild (menu);
		}
		{
			// Share
			CCMenuItemImage share = CCMenuItemImage.item( "result/finish_share.png", "result/finish_share.png", "result/finish_share.png", this, "shareAction" );
			share.setScale(SenseUtil.OPTIMIZED_SCALE);
			share.setPosition(SenseUtil.convertCGPoint(110, 90));

			CCMenu menu = CCMenu.menu(share);
			menu.setPosition(0, 0);
			addChild (menu);
		}
		{
			// Retry
			CCMenuItemImage retry = CCMenuItemImage.item( "result/finish_retry.png", "result/finish_retry.png", "result/finish_retry.png", this, "retryAction" );
			retry.setScale(SenseUtil.OPTIMIZED_SCALE);
			retry.setPosition(SenseUtil.convertCGPoint(265, 90));

			CCMenu menu = CCMenu.menu(retry);
			menu.setPosition(0, 0);
			addChild (menu);
		}
		


		//Presound
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.sound_up);	//調整完了音
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.sound_result);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.btn);	//ボタン音
		// Fires showAnimation every 0.5 seconds, so the five reveals and the stars take six ticks.
		schedule("showAnimation",0.5f);

		// Starts with every button armed.
		buttonFlagInit();
	}
	
	/**
	 * Builds a fresh layer each call, so the panels reflect the static scores at that moment.
	 */
	public static SenseScene scene(){
				
		SenseScene scene = SenseScene.scene();
		
		FinishScene layer = new FinishScene();
		layer.setTag(FINISH_SCENE_TAG_NO);
		scene.addChild(layer);
				
		return scene;
	}
	
	/**
	 * Passes each game's score and its signed miss (result minus target) to the doll, then
	 * refreshes the eyes with no particular game selected.
	 */
	protected void updateDoll(){
		// set data.
		
		doll.setCircleScore( CircleScene.ScoreValue , CircleScene.resultValue - CircleScene.targetValue);
		doll.setTimeScore( TimeScene.ScoreValue , TimeScene.resultValue - TimeScene.targetValue);
		doll.setAngleScore( AngleScene.ScoreValue , AngleScene.resultValue - AngleScene.targetValue);
		doll.setLengthScore( LengthScene.ScoreValue, LengthScene.resultValue - LengthScene.targetValue);
		 
		// update shape.
		doll.updateEyes( GameSceneType.GameSceneTypeNone );
	}
	
	/**
	 * Called by the scheduler with the elapsed time, which is ignored. Each tick reveals the next
	 * node in the fixed order circle, time, angle, length, doll, and plays the result sound.
	 */
	public void showAnimation(float dt){
					
		if(showCnt == 0)
		{
			circle.setVisible(true);
			SenseUtil.playEffect(R.raw.sound_result);
		}
		else if(showCnt == 1)
		{
			time.setVisible(true);
			SenseUtil.playEffect(R.raw.sound_result);
		}
		else if(showCnt == 2)
		{
			angle.setVisible(true);
			SenseUtil.playEffect(R.raw.sound_result);
		}
		else if(showCnt == 3)
		{
			length.setVisible(true);
			SenseUtil.playEffect(R.raw.sound_result);
		}
		else if(showCnt == 4)
		{
			doll.setVisible(true);
			SenseUtil.playEffect(R.raw.sound_result);
		}
		else if(showCnt == 5)
		{
			// Stopping the timer here means showCnt never advances past 6 and the stars are added
			// only once.
			this.unschedule("showAnimation");
			showStar();
			SenseUtil.playEffect(R.raw.sound_up);
		}

		showCnt++;


	}

	/**
	 * Averages the absolute scores of the four games and spends the average across five stars.
	 * Each star takes 20 for a full star, otherwise 10 for a star2, otherwise it is a star3. For
	 * example, an average of 55 gives full (35 left), full (15 left), star2 (5 left), star3,
	 * star3.
	 */
	public void showStar(){
		float average = (Math.abs(CircleScene.ScoreValue) + Math.abs(TimeScene.ScoreValue) + Math.abs(AngleScene.ScoreValue) + Math.abs(LengthScene.ScoreValue)) / 4.0f;

		// The stars sit at 34, 17, 0, -17 and -34 degrees, 17 apart, on an arc.
		float roteAngle = 34.0f;
		for(int i = 0; i < 5; i++)
		{
			String imageName = "result/star3.png";
			if(average >= 20.0f)
			{
				imageName = "result/star1.png";
				average -= 20.0f;
			}
			else if(average >= 10.0f)
			{
				imageName = "result/star2.png";
				average -= 10.0f;
			}

			CGPoint star_pos = CGPoint.make(160.0f,380.0f);
			// Rotates a point 140 units above the pivot (160,240) around it, placing every star on
			// a circle of radius 140 in design coordinates.
			star_pos = CGPoint.ccpRotateByAngle(star_pos, CGPoint.make(160.0f,240.0f), ccMacros.CC_DEGREES_TO_RADIANS(roteAngle));

			CCSprite star = CCSprite.sprite(imageName);
			star.setScale(SenseUtil.OPTIMIZED_SCALE);
			// Design coordinates go through convertCGPoint like the other sprites. The extra 5
			// lifts the whole arc slightly.
			star.setPosition(SenseUtil.convertCGPoint(star_pos.x, star_pos.y + 5.0f));
			addChild(star);
			roteAngle -= 17.0f;
		}

	}

	/**
	 * This resets the static state of all four games and marks the game round as not finished. It
	 * also stops the reveal and drops this layer's node references, so it must run only just before
	 * leaving the scene.
	 */
	protected void clearScores(){
		// Circle
		CircleScene.targetValue = 0.0f;
		CircleScene.resultValue = 0.0f; 
		CircleScene.ScoreValue = 0.0f;
		CircleScene.retryCount = 0;
		 
		// Time
		TimeScene.targetValue = 0.0f;
		TimeScene.resultValue = 0.0f;
		TimeScene.ScoreValue = 0.0f;
		TimeScene.retryCount = 0;
		 
		// Angle
		AngleScene.targetValue = 0.0f;
		AngleScene.resultValue = 0.0f;
		AngleScene.ScoreValue = 0.0f;
		AngleScene.retryCount = 0;
		 
		// Length
		LengthScene.targetValue = 0.0f;
		LengthScene.resultValue = 0.0f;
		LengthScene.ScoreValue = 0.0f;
		LengthScene.retryCount = 0;
		
		// GameScene
		GameScene.finishCircle = false;
		GameScene.finishTime = false;
		GameScene.finishAngle = false;
		GameScene.finishLength = false;
		GameScene.rounded = true;
		
		// A reveal tick may still run before the scene changes.
		unschedule("showAnimation");
		doll = null;
		circle = null;
		time = null;
		angle = null;
		length = null;
	}

	// ----------- Menu
	public void homeAction( Object sender ){
		// Clears the static scores before replacing the scene so the next round starts from zero.
		if(!isHomePressed)
		{
			isHomePressed = true;
			clearScores();
			SenseUtil.playEffect(R.raw.btn);
			CCDirector.sharedDirector().replaceScene(TitleScene.scene());
		}
	}
	public void rankingAction( Object sender ){
		if (!isRankingPressed)
		{
			isRankingPressed = true;
			// Set before the push so the ranking scene can tell it was opened from here.
			RankingScene.fromfinishScene = true;
			// pushScene keeps this scene on the stack, and returning to it runs onEnter, which
			// re-arms the buttons.
			CCDirector.sharedDirector().pushScene(RankingScene.scene());
		}
	}
	public void shareAction( Object sender ){
		if(!isSharePressed)
		{
			// The dialog does not leave the scene, so this button stays disabled until onEnter
			// runs again.
			isSharePressed = true;
			((SenseActivity)CCDirector.sharedDirector().getActivity()).SNSShowDialog();
		}
	}
	public void retryAction( Object sender ){
		if(!irRetryPressed)
		{
			irRetryPressed = true;
			clearScores();
			SenseUtil.playEffect(R.raw.btn);
			// Drops cached data and all textures before loading the next game's scene.
			CCDirector.sharedDirector().purgeCachedData();
			CCTextureCache.sharedTextureCache().removeAllTextures();			
			// Starts the game that follows lastGame in the cycle Circle, Time, Angle, Length,
			// Circle. Any other value leaves the scene unchanged, even though the scores are
			// already cleared.
			switch(GameScene.lastGame) {
			case GameSceneTypeCircle:
				CCDirector.sharedDirector().replaceScene(TimeScene.scene());
				break;
			case GameSceneTypeTime:
				CCDirector.sharedDirector().replaceScene(AngleScene.scene());
				break;
			case GameSceneTypeAngle:
				CCDirector.sharedDirector().replaceScene(LengthScene.scene());
			 	break;
			case GameSceneTypeLength:
				CCDirector.sharedDirector().replaceScene(CircleScene.scene());
			 	break;
			default:
				break;
			}
		}

	}
	//---------------------------------------------------------------------------------------------------

	protected CCNode createScore(GameSceneType type){
		// Builds one score panel: the game's character image, the result number, the retry count
		// and, for a score of exactly 100, a star. The node takes the character texture's size so
		// that offsets can be measured from its width and height.
		CCNode node = CCNode.node();
		node.setScale(SenseUtil.OPTIMIZED_SCALE);		
		String imageName = "";			// chara
		CGPoint chara_pos = CGPoint.zero();
		CGPoint retry_pos = CGPoint.zero();
		CGPoint retry_ancp = CGPoint.make(0.5f,0.5f);
		CGPoint star_pos = CGPoint.zero();
		String strFormat = "%f";			//result format
		float value = 0;					//result value	
		NumberLabel.NumberLabel_color color = NumberLabel.NumberLabel_color.sense2_numberLabel_black; //color number label 
		NumberLabel.NumberLabel_unit unit = NumberLabel.NumberLabel_unit.sense2_numberLabel_none;
		CGPoint result_pos = CGPoint.zero();	//result position
		CGPoint result_ancp = CGPoint.make(0.5f,0.5f);
		boolean star = false;
		int retryCount = 0;
		switch(type) {
			case GameSceneTypeCircle:
			{
				imageName = "result/circle_chara.png";
				chara_pos = CGPoint.make(0.0f,0.0f);
				node.setContentSize(CCTextureCache.sharedTextureCache().addImage(imageName).getContentSize());

				strFormat = "%.0f";
				// Circle alone shows its raw result value. The other three show result minus
				// target.
				value = CircleScene.resultValue;
				color = NumberLabel.NumberLabel_color.sense2_numberLabel_orange;
				unit = NumberLabel.NumberLabel_unit.sense2_numberLabel_percent;
				result_pos = CGPoint.make(20.0f, -node.getContentSize().height - 30.0f);
				result_ancp = CGPoint.make(0,0);
				retry_pos = CGPoint.make(chara_pos.x+node.getContentSize().width+10.0f, chara_pos.y+5.0f);
				retry_ancp = CGPoint.make(0.5f,0.0f);
				star_pos = CGPoint.make(retry_pos.x, retry_pos.y + node.getContentSize().height/2.0f);

				// Shows one less than the stored retry count.
				retryCount = CircleScene.retryCount - 1;
				// Exact float comparison: only a score of exactly 100.0 earns the star.
				if(CircleScene.ScoreValue == 100.0f)
				{
					star = true;
				}	
				else star = false;					
			}break;
			case GameSceneTypeTime:
			{
				imageName = "result/time_chara.png";
				node.setContentSize(CCTextureCache.sharedTextureCache().addImage(imageName).getContentSize());

				strFormat = "%.2f";
				value = TimeScene.resultValue - TimeScene.targetValue; 
				color = NumberLabel.NumberLabel_color.sense2_numberLabel_red;
				unit = NumberLabel.NumberLabel_unit.sense2_numberLabel_second;
				result_pos = CGPoint.make(node.getContentSize().width - 5.0f, -node.getContentSize().height - 30.0f);
				result_ancp = CGPoint.make(1.0f,0);
				
				retryCount = TimeScene.retryCount - 1;
				float retryoffset = 0.0f;
				// For a two-digit count the retry label moves 15 further right. The character and
				// star subtract the same offset, so they stay put. For example, with width w the
				// character is at w-30+15-35-15 = w-65 either way.
				if(retryCount >= 10) retryoffset = 15.0f;
				retry_pos = CGPoint.make((node.getContentSize().width - 30.0f) + retryoffset, 5.0f);
				retry_ancp = CGPoint.make(1.0f,0.0f);
				chara_pos = CGPoint.make(retry_pos.x - 35.0f - retryoffset, 0.0f);
				star_pos = CGPoint.make(retry_pos.x - 13.0f - retryoffset, retry_pos.y + node.getContentSize().height/2.0f);
				
				if(TimeScene.ScoreValue == 100.0f)
				{
					star = true;
				}
				else star = false;			
			}break;
			case GameSceneTypeAngle:
			{
				imageName = "result/angle_chara.png";
				chara_pos = CGPoint.make(0.0f,0.0f);
				node.setContentSize(CCTextureCache.sharedTextureCache().addImage(imageName).getContentSize());

				strFormat = "%.0f";
				value = AngleScene.resultValue - AngleScene.targetValue; 
				color = NumberLabel.NumberLabel_color.sense2_numberLabel_green;
				unit = NumberLabel.NumberLabel_unit.sense2_numberLabel_degrees;
				result_pos = CGPoint.make(25.0f, -node.getContentSize().height - 30.0f);
				result_ancp = CGPoint.make(0,0);
				retry_pos = CGPoint.make(chara_pos.x+node.getContentSize().width+10.0f, chara_pos.y+5.0f);
				retry_ancp = CGPoint.make(0.5f,0.0f);
				star_pos = CGPoint.make(retry_pos.x, retry_pos.y + node.getContentSize().height/2.0f);
				
				retryCount = AngleScene.retryCount - 1;
				if(AngleScene.ScoreValue == 100.0f)
				{
					star = true;
					
				}	
				else star = false;			
			}break;
			case GameSceneTypeLength:
			{
				imageName = "result/length_chara.png";
				node.setContentSize(CCTextureCache.sharedTextureCache().addImage(imageName).getContentSize());

				strFormat = "%.1f";
				value = LengthScene.resultValue - LengthScene.targetValue; 
				color = NumberLabel.NumberLabel_color.sense2_numberLabel_blue;
				// The unit follows the length option: true shows inches, false shows centimetres.
				if(OptionScene.getLengthState())
				{
					unit = NumberLabel.NumberLabel_unit.sense2_numberLabel_inch;
				}
				else
				{
					unit = NumberLabel.NumberLabel_unit.sense2_numberLabel_cm;
				}
				result_pos = CGPoint.make(node.getContentSize().width - 5.0f, -node.getContentSize().height - 30.0f);
				result_ancp = CGPoint.make(1.0f,0);

				retryCount = LengthScene.retryCount - 1;
				float retryoffset = 0.0f;
				if(retryCount >= 10) retryoffset = 15.0f;
				retry_pos = CGPoint.make((node.getContentSize().width - 30.0f) + retryoffset, 5.0f);
				retry_ancp = CGPoint.make(1.0f,0.0f);
				chara_pos = CGPoint.make(retry_pos.x - 40.0f - retryoffset, 0.0f);
				star_pos = CGPoint.make(retry_pos.x - 13.0f - retryoffset, retry_pos.y + node.getContentSize().height/2.0f);
				
				if(LengthScene.ScoreValue == 100.0f)
				{
					star = true;
				}	 
				else star = false;
			}break;
			default:
				break;
		}
		if(star)
		{
			CCSprite star_item = CCSprite.sprite("result/star1.png");  
			star_item.setPosition(star_pos);
			node.addChild(star_item);
		}
		
		CCSprite chara = CCSprite.sprite(imageName);  
		// The character uses the result label's anchor, so it is bottom-left anchored for circle
		// and angle and bottom-right anchored for time and length.
		chara.setAnchorPoint(result_ancp);
		chara.setPosition(chara_pos);
		node.addChild(chara);
		
		String resultString = "";
		// A positive miss gets an explicit plus sign except in circle. For example, time 3.27
		// against 3.00 gives "+0.27", and -0.27 keeps its own minus sign.
		if(value > 0 && type != GameSceneType.GameSceneTypeCircle) {
			resultString = String.format("+" + strFormat, value);
		} else {
			resultString = String.format(strFormat, value);
		}
		NumberLabel result = new NumberLabel(resultString, color, unit);
		result.setAnchorPoint(result_ancp);
		result.setScale(0.85f);
		result.setPosition(result_pos);
		node.addChild(result);

		
		// The retry count is drawn in the game's colour at 0.45 scale with no unit.
		NumberLabel retry = new NumberLabel(String.format("%d", retryCount), color, NumberLabel.NumberLabel_unit.sense2_numberLabel_none);
		retry.setScale(0.45f);
		retry.setPosition(retry_pos);
		retry.setAnchorPoint(retry_ancp);
		node.addChild(retry);
		
		return node;
	}

	@Override
	public void onExit()
	{
		// Unused textures are dropped on the OpenGL view's event queue so the texture work runs
		// alongside the GL context rather than on the caller's thread.
		CCDirector.sharedDirector().getOpenGLView().queueEvent(new Runnable(){
			public void run() 
			{
				CCTextureCache.sharedTextureCache().removeUnusedTextures();
			}
		});
		super.onExit();
		
		// The ad is removed on the Android UI thread, where view changes must happen.
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((SenseActivity)CCDirector.sharedDirector().getActivity()).delAd();
			}
			
		});
		
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// Re-arms all buttons, including after the ranking scene pushed from here is popped.
		buttonFlagInit();
		
		// The logo sprite is pinned to the bottom-right corner by anchor (1,0) at (width, 0).
		CCSprite logo = CCSprite.sprite("etc/pdcokinawa.png");
		logo.setScale(SenseUtil.OPTIMIZED_SCALE);
		logo.setAnchorPoint(1, 0);
		logo.setPosition(SenseUtil.DISP_SIZE.width, 0);
		
		addChild(logo);
		
		// 広告の表示
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((SenseActivity)CCDirector.sharedDirector().getActivity()).comAd();
			}
			
		});
		
	}
	
	/**
	 * Clears all four pressed flags so every button responds to its next tap.
	 */
	public void buttonFlagInit()
	{
		irRetryPressed = false;
		isSharePressed = false;
		isRankingPressed = false;
		isHomePressed = false;	
	}
	
}
