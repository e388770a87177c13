/*
 * Runs a timing game: the player taps once to start a stopwatch and again to stop it, trying to
 * match a random whole-second target. The constructor builds the layout and calls startGame.
 * ccTouchesBegan toggles measuring and schedules updateTimeLabel, which refreshes the display each
 * tick. On the first tick after measuring stops, updateTimeLabel finishes the round once through
 * resultViewDisplay. hasMeasuring and endFlag carry the round's state between these calls, and
 * resetGame restores both for a replay.
 */
package jp.ok.pdc.sense;

import android.util.Log;
import android.view.MotionEvent;

import java.util.Random;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;

public class TimeScene extends GameScene {
	long start;
	private float  tmpTatgetValue = 0;
	NumberLabel timeLabel;
	boolean endFlag;
	boolean hasMeasuring;
	/**
	 * These result fields are static, so every TimeScene shares them and they keep the last
	 * round's values after this layer is replaced.
	 */
	protected static int retryCount;
	protected static float targetValue;
	protected static float resultValue;
	protected static float ScoreValue;	
	NumberLabel targetNumberLbl;
	
	protected  TimeScene(){
		type = GameSceneType.GameSceneTypeTime;
		endFlag = false;
		hasMeasuring = false;
		
		CCSprite backGround = CCSprite.sprite("etc/background_2.png");
		backGround.setScale(SenseUtil.OPTIMIZED_SCALE);
		backGround.setPosition(SenseUtil.convertCGPoint(160, 240));
		addChild(backGround);
		
		CCMenuItemImage homeButton = CCMenuItemImage.item("etc/home.png", "etc/home.png", "etc/home.png", this,"homeAction");
		homeButton.setScale(SenseUtil.OPTIMIZED_SCALE);
		homeButton.setPosition(SenseUtil.convertCGPoint(34.5f , 435.0f));
		CCMenu homeButtonMenu = CCMenu.menu(homeButton);
		homeButtonMenu.setPosition(0, 0);
		addChild(homeButtonMenu);
		
		CCSprite languageTime = CCSprite.sprite("time/time_language.png");
		languageTime.setScale(SenseUtil.OPTIMIZED_SCALE);
		languageTime.setPosition(SenseUtil.convertCGPoint(160, 445));
		addChild(languageTime);
		
		Random random5To10 = new Random();
		// nextInt(5) yields 0 to 4, so the target is a whole number from 5 to 9; it is copied to
		// targetValue only when the round is scored.
		tmpTatgetValue = (float)(random5To10.nextInt(5) + 5);
		targetNumberLbl = new NumberLabel(Integer.toString((int) tmpTatgetValue),NumberLabel.NumberLabel_color.sense2_numberLabel_black,NumberLabel.NumberLabel_unit.sense2_numberLabel_none);
		targetNumberLbl.setPosition(SenseUtil.convertCGPoint(209,434));
		targetNumberLbl.setScale(0.8f);
		addChild(targetNumberLbl);

		CCSprite guideLanguage = CCSprite.sprite("time/touch_and_start.png");
		guideLanguage.setScale(SenseUtil.OPTIMIZED_SCALE);
		guideLanguage.setPosition(SenseUtil.convertCGPoint(160, 193));
		addChild(guideLanguage);
		
		timeLabel = new NumberLabel("00.00",NumberLabel.NumberLabel_color.sense2_numberLabel_black , NumberLabel.NumberLabel_unit.sense2_numberLabel_second);
		timeLabel.setPosition(SenseUtil.convertCGPoint(168, 240));
		addChild(timeLabel);
		
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.pi);
		startGame();
		
		MenuBar footer = new MenuBar();
		footer.setPosition(menuBarPosition);
		addChild(footer, 1);
	}

	public static SenseScene scene()
	{
		SenseScene scene = SenseScene.scene();
		CCLayer layer = new TimeScene();
		scene.addChild(layer);
		return scene;
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) 
	{
		if(gameStartFlag == false) return false;
		// Taps are ignored while the guide is shown or after the round has ended. The guide is
		// closed on touch end instead, so the tap that closes it does not also start the timer.
		if ((isShowGuide == false) && (endFlag == false)) 
		{
			hasMeasuring = !hasMeasuring;
			if (hasMeasuring) 
			{
				// Timing uses wall-clock milliseconds from this tap rather than summing tick
				// intervals, so a slow frame delays the display but not the measured time.
				start = System.currentTimeMillis();
				schedule("updateTimeLabel", 0.01f);

				timeLabel.animationDuration(1.5f, 0);
				SenseUtil.stopBGM();
			} else {
				timeLabel.animationDuration(0.0f,255);
				SenseUtil.playBGM();
			}
			SenseUtil.playEffect(R.raw.pi);
		}
		return true;
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) 
	{
		if(gameStartFlag == false) return false;
		if (isShowGuide == true) {			
			closeGuide();
		}
		return true;
	}
	
	public void updateTimeLabel(float f) 
	{
		if (hasMeasuring) 
		{
			// Elapsed milliseconds divided by 1000 give seconds, e.g. 7480 ms becomes 7.48.
			resultValue = (float) (System.currentTimeMillis() - start)/ 1000;
			if (resultValue >= 99.985f) 
			{
				Log.d("time", "タイムオーバー : " + resultValue);
				timeLabel.setNumberString("99.99");
				resultValue = 99.99f;
				hasMeasuring = false;
				
				// タイムオーバーが発生した場合はアニメーションを停止して扱いはストップと同じになる
				timeLabel.animationDuration(0.0f,255);
			} 
			else 
			{
				// Width 2 is shorter than the output, so no padding happens: 7.48 formats as
				// "7.48" (length 4) and gets a leading zero to become "07.48", while 12.3 gives
				// "12.30" unchanged.
				String resultString = String.format("%02.2f", resultValue);
				if(resultString.length()==4){
					resultString = "0" +resultString;
				}
				timeLabel.setNumberString(resultString); 
			}
		} 
		else 
		{
			// Reached on the first tick after a stop tap or a time-over; endFlag makes it
			// unschedule and score exactly once, and later ticks return at once.
			if (endFlag == false) 
			{
				endFlag = true;	
				unschedule("updateTimeLabel");
				
			}else{
				return;
			}
			resultViewDisplay(); 
		}
	}
	
	public void resultViewDisplay(){ 
		
		targetValue = tmpTatgetValue; 
		// The shared calculator scores the time game from the target and measured seconds; the
		// result is rounded to a whole number and then made non-negative.
		ScoreValue = (float) Math.round(scoreCalc.getScoreCalculateDataforKind(ScoreCalculate.KindOfGame_Key.KindOfGameTime, targetValue, resultValue));
		ScoreValue = Math.abs(ScoreValue);
		Log.d("time", "＜Time＞ 得点 : "+ScoreValue+" | 現在のリトライ数 : " + retryCount);
		endGame();
	}

	@Override
	public void resetGame(){
		
		Random random5To10 = new Random();
		tmpTatgetValue = (float)(random5To10.nextInt(5) + 5);
		targetNumberLbl.setNumberString(Integer.toString((int) tmpTatgetValue));
		
		timeLabel.setNumberString("00.00");
		
		resultValue = 0;
		ScoreValue = 0;
		endFlag = false;
		hasMeasuring = false;
		//　ゲームスタート
		startGame();
	}
}
