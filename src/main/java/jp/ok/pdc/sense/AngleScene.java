/*
 * Runs the angle round. A random target of 5 to 360 degrees is shown, the player drags
 * counterclockwise around the screen centre to turn a line, and on release the turned angle is
 * scored against the target. The touch handlers accumulate a signed angle in rad and degree, which
 * drive the line sprite and the filled circle. A scheduled callback samples the clamped angle
 * every 100 ms to play or pause a sound while the line moves. resultViewDisplay clamps and stores
 * the result and score in static fields and calls endGame, and resetGame draws a new target and
 * restarts.
 */
package jp.ok.pdc.sense;

import android.util.Log;
import android.view.MotionEvent;

import java.util.Random;

import jp.ok.pdc.sense.sound.SoundLib;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class AngleScene extends GameScene {
	
	//回転時に鳴らす音のflag
	private boolean isSoundPlayed;
	/**
	 * Time of the last sound check. Checks closer than 100 ms apart are skipped.
	 */
	private long precCheckTimeMillis;
	private float prevAngle;
	/**
	 * Latest drag angle, held to 0..360. prevAngle keeps the value seen at the previous sound
	 * check.
	 */
	private float nowAngle;
	
	protected static int retryCount = 0;     	//リトライ回数
	protected static float resultValue;      	//自分の回した値
	protected static float ScoreValue;       	//得点表示用の計算結果
	/**
	 * Copied from tmpTatgetValue only when a result is computed, so it keeps the finished round's
	 * target after resetGame draws a new one.
	 */
	protected static float targetValue;				//ターゲットの値(重複防止の為に別変数)
	private float tmpTatgetValue = 0;					//tmp用のターゲット値
	
	NumberLabel targetNumberLbl;
	SenseFillCircleDrawLayer centerCircleDraw;
	/**
	 * True only when the current touch began inside the drag area. Moves and releases are ignored
	 * otherwise.
	 */
	boolean isTouching;
	CGPoint prevLocation;
	float degree = 0;//開始位置
	/**
	 * Accumulated rotation in radians, positive for clockwise drags. degree is this value in
	 * degrees, so counterclockwise turns make both negative.
	 */
	float rad= 0;//開始位置 (接線の角度)
	CCSprite rotateLine;
	/**
	 * Stops checkAngleAndSound from being scheduled twice.
	 */
	private boolean isAddedSchdule;
	
	protected AngleScene() {
		this.type = GameSceneType.GameSceneTypeAngle;
		
		this.isTouching = false;
		this.prevLocation = CGPoint.zero();
		
		// 背景画像表示
		CCSprite bg = CCSprite.sprite("etc/background_2.png");
		bg.setScale(SenseUtil.OPTIMIZED_SCALE);
		bg.setPosition(SenseUtil.convertCGPoint(160.0f,240.0f));
		this.addChild(bg);
		// ホームへボタン
		CCMenuItemImage itemHome = CCMenuItemImage.item("etc/home.png", "etc/home.png", "etc/home.png", this, "homeAction");
		itemHome.setScale(SenseUtil.OPTIMIZED_SCALE);
		itemHome.setPosition(SenseUtil.convertCGPoint(34.5f,435.0f));
		CCMenu home = CCMenu.menu(itemHome);
		home.setPosition(0.0f,0.0f);
		this.addChild(home);
		
		//ゲームタイトル
		CCSprite angle_language = CCSprite.sprite("angle/angle_language.png");
		angle_language.setScale(SenseUtil.OPTIMIZED_SCALE);
		angle_language.setPosition(SenseUtil.convertCGPoint(160.0f, 445.0f));
		this.addChild(angle_language);
		
		// target値（ランダム）
		this.tmpTatgetValue = (new Random().nextInt(72) + 1) * 5;    // 5～360
		this.targetNumberLbl = new NumberLabel(Integer.toString((int)this.tmpTatgetValue),
															// 色：黒
															NumberLabel.NumberLabel_color.sense2_numberLabel_black,
															NumberLabel.NumberLabel_unit.sense2_numberLabel_degrees);
		this.targetNumberLbl.setPosition(SenseUtil.convertCGPoint(200.0f, 434.0f));
		this.targetNumberLbl.setScale(0.65f);
		this.addChild(this.targetNumberLbl);
		
		//CircleDrawの真ん中の円表示
		this.centerCircleDraw = new SenseFillCircleDrawLayer();
		this.centerCircleDraw.setDrawColor(1.0f, 0.0f, 0.0f, 1.0f);
		this.centerCircleDraw.setCircleDraw(SenseUtil.DISP_CENTER, 50f, 0.0f, this.degree, 360);
		this.addChild(this.centerCircleDraw);
		
		//transparentな線(これはアングルを切り替える補助線になる)
		this.rotateLine = CCSprite.sprite("angle/angle_line.png");
		this.rotateLine.setScale(SenseUtil.OPTIMIZED_SCALE * 1.2f);
		this.rotateLine.setPosition(SenseUtil.convertCGPoint(160.0f, 240.0f));
		this.addChild(rotateLine);
		
		//↑transparentな線と同じ真ん中180°の線の追加
		CCSprite cs_line = CCSprite.sprite("angle/angle_line.png");
		cs_line.setScale(SenseUtil.OPTIMIZED_SCALE * 1.2f);
		cs_line.setPosition(SenseUtil.convertCGPoint(160.0f, 240.0f));
		this.addChild(cs_line);
		
		//円の真ん中(矢印の根元)
		CCSprite cs_centerpoint = CCSprite.sprite("angle/angle_central.png");
		cs_centerpoint.setScale(SenseUtil.OPTIMIZED_SCALE);
		cs_centerpoint.setPosition(SenseUtil.convertCGPoint(160.0f, 240.0f));
		this.addChild(cs_centerpoint);
		
		//ゲーム開始
		this.startGame();
		
		// menubar表示
		MenuBar menuBar = new MenuBar();
		menuBar.setPosition(menuBarPosition);
		this.addChild(menuBar, 1);
		
		// 音のロード
		if(OptionScene.getSoundState()) {
			SoundLib.sharedSound().loadSound(CCDirector.sharedDirector().getActivity(), R.raw.thread, 1f);
		} else {
			SoundLib.sharedSound().release(R.raw.thread);
		}
		
		isAddedSchdule = false;
	}
	
	public static SenseScene scene() {
		SenseScene scene = SenseScene.scene();
		CCLayer layer = new AngleScene();
		scene.addChild(layer);
		
		return scene;
	}
	
	/* (非 Javadoc)
	 * @see org.cocos2d.layers.CCLayerColor#ccTouchesBegan(android.view.MotionEvent)
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Touches are refused until gameStartFlag is set.
		if (this.gameStartFlag == false) {
			return false;
		}
		if(isShowGuide) {
			//チュートリアル中の場合
			return true;
		}
		//ゲーム中の場合
		CGPoint location = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
		// A drag counts only if it starts inside the rectangle from converted (240,215) to
		// converted (340,270), with the right edge pushed out a further 200 unconverted units.
		// checkAngleStart still runs for touches outside it.
		CGPoint p = SenseUtil.convertCGPoint(340.0f, 270.0f);
		CGPoint minP = SenseUtil.convertCGPoint(240.0f, 215.0f);
		if(minP.x < location.x && location.x < p.x + 200.0f && 
				 minP.y < location.y && location.y < p.y){
			this.isTouching = true;
			this.prevLocation = location;
		}
		
		checkAngleStart();
		return true;
	}
	
	
	
	/* (非 Javadoc)
	 * @see org.cocos2d.layers.CCLayerColor#ccTouchesMoved(android.view.MotionEvent)
	 */
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		if (this.gameStartFlag == false) {
			return false;
		}
		if(isShowGuide){//チュートリアルvisible中の場合のみチュートリアル
			return true;
		}
		
		if (this.isTouching == false) {
			return false;
		}
		//ゲーム用のイベント
		CGPoint location = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
		// Both vectors run from the line's pivot to the previous and current touch points.
		// prevLocation is updated right after, so the next move measures from here.
		CGPoint v1 = CGPoint.make(this.prevLocation.x - this.rotateLine.getPosition().x,
																this.prevLocation.y - this.rotateLine.getPosition().y);
		CGPoint v2 = CGPoint.make(location.x - this.rotateLine.getPosition().x,
																location.y - this.rotateLine.getPosition().y);
		this.prevLocation = location;
		
		// C = ad-bc
		if(Math.atan2( (v1.x * v2.y - v1.y * v2.x), ( v1.x * v2.x + v1.y * v2.y ))<0){
				double rad_temp = Math.acos((v1.x * v2.x + v1.y * v2.y)
															/ Math.sqrt((v1.x * v1.x + v1.y * v1.y)
															 * (v2.x * v2.x + v2.y * v2.y)));
				// acos yields NaN when either vector has zero length (0/0) or when rounding pushes
				// the cosine past ±1. That step is then skipped instead of corrupting rad.
				if(!Double.isNaN(rad_temp)){
						this.rad += rad_temp;
				}
				else{
						Log.d("angle", " == NaN (-fai) == " );
				}
		}
		else{
				double rad_temp =  Math.acos( (v1.x * v2.x + v1.y * v2.y)
															/ Math.sqrt( (v1.x * v1.x + v1.y * v1.y )
															* (v2.x * v2.x + v2.y * v2.y) ) );
				if(!Double.isNaN(rad_temp)){
						this.rad -= rad_temp;
				}
				else{
						Log.d("angle", " == NaN (+fai) == ");
				}
		}
		this.degree = (float)(((this.rad)/Math.PI)*180);
		
		// The negated degree is the counterclockwise angle. Only values from 0 to 360 move the
		// line and the circle, so past either end they stay put while rad keeps accumulating, and
		// the player must turn back.
		float degJudge = ((-1.0f)*(this.degree));
		if(0.0f <= degJudge && degJudge <= 360){//マイナスの角度で判定。
			this.degree = (float)(((this.rad)/Math.PI)*180);//回転させるアングルとラジアン
			
			//(transparentな線の)回転
			this.rotateLine.setRotation(this.degree);
			
			//中央点の表示
			centerCircleDraw.setDegree(this.degree);
		}
		// nowAngle feeds the sound check and is held to 0..360, so motion past either end does not
		// count as movement.
		this.nowAngle = degJudge;
		if (this.nowAngle < 0) {
			this.nowAngle = 0;
		}
		if (this.nowAngle > 360) {
			this.nowAngle = 360;
		}
		return true;
	}
	
	/* (非 Javadoc)
	 * @see org.cocos2d.layers.CCLayerColor#ccTouchesEnded(android.view.MotionEvent)
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		if (this.gameStartFlag == false) {
			return false;
		}
		if(isShowGuide){//チュートリアルvisible中の場合のみチュートリアル
			closeGuide();
			return true;
		}
		
		if (this.isTouching == false) {
			return false;
		}
		// Stops the sound and its scheduled check before the release is scored.
		checkAngleEnd();
		
			this.isTouching = false;
			resultViewDisplay();
		return true;
	}
	
	/**
	 * Ends the round the same way as a release when no tutorial is shown, but without the
	 * isTouching check.
	 */
	public boolean ccTouchesCanceld(MotionEvent event) {
		if (this.gameStartFlag == false) {
			return false;
		}
		if (this.isShowGuide == false) {
			this.isTouching = false;
			checkAngleEnd();
			resultViewDisplay();
		}
		return true;
	}
	
	
	
	public void resultViewDisplay(){

		// Clamps the counterclockwise angle to 0..360 and truncates it. For example, 123.7 degrees
		// gives 123; 400 gives 360 with the line snapped to -360; any clockwise result gives 0
		// with the line reset.
		float degree_temp = ((-1.0f)*(this.degree));

		if(0.0f <= degree_temp && degree_temp <= 360){
			this.resultValue 	= (int)(degree_temp);
		} else if(degree_temp > 360){
			this.degree= -360;
			this.resultValue 	= 360;
			this.rotateLine.setRotation(this.degree);//線の回転
			this.centerCircleDraw.setDegree(this.degree);
			this.rad = (float)(degree_temp*Math.PI/180);//セット
		} else {
			this.degree = 0;//回転させるアングルとラジアン
			this.resultValue	= 0;
			this.rotateLine.setRotation(this.degree);//線の回転
			this.centerCircleDraw.setDegree(this.degree);
			this.rad = (float)(degree_temp*Math.PI/180);//セット
		}
		
		this.targetValue			= this.tmpTatgetValue;
		// The score is rounded and then made non-negative before it is logged and endGame runs.
		this.ScoreValue 			= this.scoreCalc.getScoreCalculateDataforKind(ScoreCalculate.KindOfGame_Key.KindOfGameAngle, this.targetValue, this.resultValue);
		this.ScoreValue 			= Math.round(this.ScoreValue);
		this.ScoreValue 			= Math.abs(this.ScoreValue);
		Log.d("angle", "＜Angle＞ 得点 : " + this.ScoreValue + " | 現在のリトライ数 : " + this.retryCount);
		
		this.endGame();
	}
	
	@Override
	public void resetGame() {
		// Draws a new target the same way the constructor does and zeroes the angle, result and
		// score, so the line and circle return to the start before startGame.
		this.tmpTatgetValue = (new Random().nextInt(72) + 1) * 5; 
		this.targetNumberLbl.setNumberString(Integer.toString((int)this.tmpTatgetValue));
		this.resultValue = 0;
		this.ScoreValue 			= 0;
		this.degree = 0;//回転させるアングルとラジアン
		this.rad = 0;//セット
		this.rotateLine.setRotation(this.degree);//線の回転
		this.centerCircleDraw.setDegree(this.degree);
		this.startGame();
	}
	
	/* (非 Javadoc)
	 * @see org.cocos2d.layers.CCLayer#onEnter()
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		
		if(OptionScene.getSoundState()) {
			SoundLib.sharedSound().loadSound(CCDirector.sharedDirector().getActivity(), R.raw.thread, 0.2f);
		}
	}
	
	/* (非 Javadoc)
	 * @see org.cocos2d.layers.CCLayer#onExit()
	 */
	@Override
	public void onExit() {
		super.onExit();
		// Stops the sound check when the scene leaves and clears the flag, so checkAngleStart can
		// schedule it again.
		this.unschedule("checkAngleAndSound");
		isAddedSchdule = false;
	}
	
	public void checkAngleAndSound(float dt) {
		// Runs on every scheduled tick but acts at most once per 100 ms. A change of 1 degree or
		// more since the last check resumes the paused clip, or starts it with play if resume
		// reports false; a smaller change pauses it. Example: 40 then 40.5 degrees pauses the
		// clip, and 40 then 45 plays it.
		if (System.currentTimeMillis() - this.precCheckTimeMillis >= 100) {
			this.precCheckTimeMillis = System.currentTimeMillis();
			double d = this.nowAngle - this.prevAngle;
			if (Math.abs(d) >= 1) {
				if (this.isSoundPlayed == false) {
					Log.d("CircleScene", "#moved checkMove--> moved and play");
					boolean isResumed = SoundLib.sharedSound().resume(R.raw.thread);
					if (isResumed == false) {
						SoundLib.sharedSound().play(R.raw.thread, true);
					}
					this.isSoundPlayed = true;
				} 
			} else {
				if (this.isSoundPlayed) {
					SoundLib.sharedSound().pause(R.raw.thread);
					this.isSoundPlayed = false;
				}
			}
			
			this.prevAngle = this.nowAngle;
		}
	}
	
	private void checkAngleStart() {
		if (this.isAddedSchdule == false) {
			this.schedule("checkAngleAndSound");
			this.isAddedSchdule = true;
		}
		// Zeroing both angles makes the first check compare against 0, and resetting the timer
		// delays that check by 100 ms.
		this.prevAngle = 0;
		this.nowAngle = 0;
		this.isSoundPlayed = false;
		this.precCheckTimeMillis = System.currentTimeMillis();
	}
	
	private void checkAngleEnd() {
		// Stops the clip rather than pausing it, and unschedules the check so no sound restarts
		// after the drag.
		SoundLib.sharedSound().stop(R.raw.thread);
		this.isSoundPlayed = false;
		unschedule("checkAngleAndSound");
		this.isAddedSchdule = false;
	}
}
