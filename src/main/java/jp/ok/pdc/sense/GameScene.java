/*
 * Base layer shared by the four measuring games: a round runs from startGame to endGame, and
 * endGame shows a ResultLayer built from the active game's static target, result and score values.
 * The scene also handles the result layer's home, retry, next and share buttons. The type field
 * picks which game's statics, guide image and next scene are used. resultLayerButtonflag lets only
 * the first result button press act until startGame clears it. While a finger moves,
 * checkMoveStart schedules checkMoveAndSound, which samples the touch every 100 ms to loop or
 * pause a drawing sound, and checkMoveEnd or onExit unschedules it.
 */
package jp.ok.pdc.sense;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

import jp.ok.pdc.sense.sound.SoundLib;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

public class GameScene extends CCLayer {
	
	public static SenseScene scene()
	{
		return null;
	}
	
	/**
	 * Acts only on the first result button press. It frees cached textures before the title scene
	 * loads and deletes the saved file. It also clears the result layer's back reference before
	 * detaching the layer, so the layer no longer points at this scene.
	 */
	public void homeAction(Object sender)
	{
		if(resultLayerButtonflag == false){
			resultLayerButtonflag = true;
			CCDirector.sharedDirector().purgeCachedData();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			Log.d("GameScene", "homeAction");
			
			SenseUtil.playEffect(R.raw.btn);
			checkBgm();
			resetFile();
		
			if(resultLayer != null){
		    	resultLayer._gameScene = null;
				removeChild(resultLayer, true);
		    }
			
			CCDirector.sharedDirector().replaceScene(TitleScene.scene());		
		}
	}
	
	/**
	 * Picks the game. It is not assigned in this class, and startGame, endGame, showResultLayer,
	 * nextAction and showGuide all read it; no branch matches None or Debug.
	 */
	protected GameSceneType type;
	
	public GameSceneType getType()
	{
		return type;
	}
	
	/**
	 * Tag given to the guide sprite so that closeGuide can find it with getChildByTag.
	 */
	private static final int guideNodeTag = 2;
	protected boolean isShowGuide = false;
	protected boolean gameStartFlag = false;
	
	//結果のポップアップをDrawしたか
	protected static boolean rounded = false;
	
	/**
	 * These flags are static, so every game scene shares them; nextAction clears all four together
	 * once all are true and then moves to FinishScene.
	 */
	protected static boolean finishCircle = false;
	protected static boolean finishTime = false;
	protected static boolean finishAngle = false;
	protected static boolean finishLength = false;
	/**
	 * Set by the first press of a home, retry or next button so that repeated taps do nothing;
	 * startGame clears it for the next round.
	 */
	private boolean resultLayerButtonflag;
	
	//Share用の画像
	Bitmap twitterCapture;
	Bitmap facebookCapture;
	
	/**
	 * Static and not changed in this class; it starts at Circle.
	 */
	public static GameSceneType lastGame= GameSceneType.GameSceneTypeCircle;
	
	/**
	 * Fractions of the display, e.g. width 640 gives x = 0.9390625 * 640 = 601; height 960 with
	 * OFFSET_Y 0 gives y = 0.10625 * 960 = 102.
	 */
	protected CGPoint menuBarPosition = CGPoint.make(0.9390625f*SenseUtil.DISP_SIZE.width,
			SenseUtil.OFFSET_Y+0.10625f*(SenseUtil.DISP_SIZE.height-SenseUtil.OFFSET_Y*2));
	
	protected ScoreCalculate scoreCalc;
	
	//座標変換用
	private double prevTouchX;		/* X座標(直前) */
	private double prevTouchY;		/* Y座標(直前) */
	protected double nowTouchX;	/* X座標(今回) */
	protected double nowTouchY;	/* Y座標(今回) */
	
	/**
	 * Keeps checkMoveStart from scheduling checkMoveAndSound twice; it is cleared wherever the
	 * sampler is unscheduled.
	 */
	private boolean isAddedSchdule;
	/**
	 * True while the drawing sound plays, so checkMoveAndSound starts or pauses the sound only
	 * when the state changes.
	 */
	private boolean isSoundPlayed;
	/**
	 * Time of the last movement sample, in milliseconds.
	 */
	private long precCheckTimeMillis;
	
	protected GameScene()
	{
		// Priority 0, and true makes this layer swallow the touches it claims.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this,0,true);
		setIsTouchEnabled(true);
		
		scoreCalc = new ScoreCalculate();
		
		// Preloads the result sound and the button click before any playEffect call uses them.
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(),R.raw.sound_2);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(),R.raw.btn);
	
		isAddedSchdule = false;
	}
	
	protected MenuBar menuLayer;
	protected ResultLayer resultLayer;
	
	protected void startGame()
	{
		setIsTouchEnabled(true);
		
		// Re-arms the result buttons for the coming round.
		resultLayerButtonflag = false;
		boolean finishFlag = false;
		if(type == GameSceneType.GameSceneTypeCircle){
			finishFlag = CircleScene.finishCircle;
		}else if(type == GameSceneType.GameSceneTypeTime){
			finishFlag = TimeScene.finishTime;
		}else if(type == GameSceneType.GameSceneTypeAngle){
			finishFlag = AngleScene.finishAngle;
		}else if(type == GameSceneType.GameSceneTypeLength){
			finishFlag = LengthScene.finishLength;
		}
		
		// The guide appears only when the option is on, rounded is false and the current game is
		// not yet finished.
		if(OptionScene.getGuideState() == true){
			if(rounded == false && finishFlag == false){
				showGuide();
			}
		}
		
		Log.d("GameScene","### startGame().");
		//ResultLayerの削除
		if(resultLayer != null){
			// Clearing the back reference and the field leaves no stale layer for a later
			// showResultLayer or retry to find.
			resultLayer._gameScene = null;
			removeChild(resultLayer, true);
			resultLayer = null;
			Log.d("GameScene","### startGame(). resultLayer set null");
		}
		
		// Removes any saved share file left from the previous round.
		resetFile();
	}
	
	protected void endGame()
	{
		//リトライカウントを加算
		if(type == GameSceneType.GameSceneTypeCircle){
			// Each game keeps its own static retry count, raised once per finished round.
			CircleScene.retryCount ++;
		}else if(type == GameSceneType.GameSceneTypeTime){
			TimeScene.retryCount ++;
		}else if(type == GameSceneType.GameSceneTypeAngle){
			AngleScene.retryCount ++;
		}else if(type == GameSceneType.GameSceneTypeLength){
			LengthScene.retryCount ++;
		}
		//ResultLayerの表示
		setIsTouchEnabled(false);
		// Touch is already off, so the finished round ignores input. The hooks then run in order:
		// willShowResultLayer (empty here), showResultLayer, and didShowResultLayer, which plays
		// the result sound.
		willShowResultLayer();
		showResultLayer();
		didShowResultLayer();		
	}
	
	/**
	 * Empty in this class; retryActioin calls it after removing the result layer.
	 */
	public void resetGame()
	{
		
	}
	
	protected void didShowResultLayer()
	{
		Log.d("GameScene","didShowResultLayer");
		SenseUtil.playEffect(R.raw.sound_2);
	}
	/**
	 * Empty hook that endGame calls before the result layer is built.
	 */
	protected void willShowResultLayer()
	{
		
	}
	
	/**
	 * Replaces any previous result layer with one built from the active game's statics. The third
	 * value is result minus target: target 10 with result 12 gives 2, and result 8 gives -2. The
	 * new layer is added at z-order 0.
	 */
	private void showResultLayer()
	{		
		if(resultLayer != null){
			Log.d("GameScene", "### showResultLayer(). hash="+resultLayer.hashCode());
			resultLayer._gameScene = null;
			removeChild(resultLayer, true);
		}else
			Log.d("GameScene","### showResultLayer(). is null");
		//どのゲームか判断して、resultLayerを作る
		if(type == GameSceneType.GameSceneTypeCircle){
			resultLayer = new ResultLayer(this,
				CircleScene.targetValue,
				CircleScene.resultValue,
				CircleScene.resultValue-CircleScene.targetValue,
				CircleScene.ScoreValue);
		}else if(type == GameSceneType.GameSceneTypeTime){
			resultLayer = new ResultLayer(this,
					TimeScene.targetValue,
					TimeScene.resultValue,
					TimeScene.resultValue-TimeScene.targetValue,
					TimeScene.ScoreValue);
		}else if(type == GameSceneType.GameSceneTypeAngle){
			resultLayer = new ResultLayer(this,
					AngleScene.targetValue,
					AngleScene.resultValue,
					AngleScene.resultValue-AngleScene.targetValue,
					AngleScene.ScoreValue);
		}else if(type == GameSceneType.GameSceneTypeLength){
			resultLayer = new ResultLayer(this,
					LengthScene.targetValue,
					LengthScene.resultValue,
					LengthScene.resultValue-LengthScene.targetValue,
					LengthScene.ScoreValue);
		}
		
		addChild(resultLayer,0);		
	}
	
	/**
	 * Only the first press after startGame acts: it detaches the result layer, calls its
	 * closeLayer, then resetGame.
	 */
	public void retryActioin(Object sender)
	{
		if(resultLayerButtonflag == true){
			Log.d("GameScene","retryAction  is  Pushed!");
		}else{
			SenseUtil.playEffect(R.raw.btn);
			resultLayerButtonflag = true;	/* 各シーンで戻るボタンを検出するフラグ */
			if(resultLayer != null){
				Log.d("GameScene", "### retryAction(). hash="+resultLayer.hashCode());
				resultLayer._gameScene = null;
				removeChild(resultLayer, true);
			}else
				Log.d("GameScene","### retryAction(). is null");
			resultLayer.closeLayer();
			resetGame();
		}
	}
	
	public void nextAction(Object sender)
	{
		// Later presses fall into this empty branch and do nothing.
		if(resultLayerButtonflag == true){
		}else{
			resultLayerButtonflag = true;	/* 各シーンで戻るボタンを検出するフラグ */
			SenseUtil.playEffect(R.raw.btn);
			
			if(resultLayer != null){
				resultLayer._gameScene = null;
				removeChild(resultLayer, true);
			}
			CCDirector.sharedDirector().purgeCachedData();
			CCTextureCache.sharedTextureCache().removeAllTextures();

			//全ゲームを終えたか判断
			if(finishCircle == true && finishTime == true && finishAngle == true && finishLength == true){
				finishLength = false;
				finishAngle = false;
				finishTime = false;
				finishCircle = false;
				CCDirector.sharedDirector().replaceScene(FinishScene.scene());
			} else {
				// None and Debug fall to default and change no scene.
				switch(type){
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
	}
	
	/**
	 * isShowGuide is cleared only when the tagged sprite was found, so a call with no guide shown
	 * changes nothing.
	 */
	protected void closeGuide()
	{
		CCNode guideNode = getChildByTag(guideNodeTag);
		if(guideNode != null){
			removeChild(guideNode, true);
			isShowGuide = false;
		}
	}
	
	/**
	 * Only logs whether a result layer exists, then asks the activity to open its share dialog.
	 */
	public void shareAction(Object sender)
	{
		if(resultLayer != null){
			Log.d("GameScene", "### sharAction(). hash="+resultLayer.hashCode());
		}else{
			Log.d("GameScene","### sharAction(). is null");
		}
		((SenseActivity)CCDirector.sharedDirector().getActivity()).SNSShowDialog();
	}
	
	//共通Guide表示メソッド
	protected void showGuide()
	{
		// isShowGuide stops a second guide sprite from being added until closeGuide resets it.
		if(isShowGuide == false){
			String path = null;
			// Default position; Circle shifts it by (+5, -12) and Angle by (+75, +65), so the
			// Angle guide sits at (235, 305) before conversion.
			CGPoint position = SenseUtil.convertCGPoint(160,240);
			switch (type) {
			case GameSceneTypeCircle:
				path = "circle/circle_howto.png";
				position = SenseUtil.convertCGPoint(160+5, 240-12);
				break;
			case GameSceneTypeTime:
				path = "time/time_howto.png";
				break;
			case GameSceneTypeAngle:
				path = "angle/angle_howto.png";
				position = SenseUtil.convertCGPoint(160+75,240+65);
				break;
			case GameSceneTypeLength:
				path = "length/length_howto.png";
				break;
			default:
				break;
			}
			
			CCSprite guideSprite = CCSprite.sprite(path);
			
			Log.d("GameScene","guideSprite : "+guideSprite);
			// The tag lets closeGuide find and remove this sprite later.
			guideSprite.setTag(guideNodeTag);
			guideSprite.setScale(SenseUtil.OPTIMIZED_SCALE);
			guideSprite.setPosition(position);
			addChild(guideSprite);
			isShowGuide = true;
		}
	}
	
	/**
	 * Deletes the activity's saved file only when savePath is set and SaveConfirmation returns
	 * true. It then clears savePath, so a second call does nothing. startGame and homeAction both
	 * call it.
	 */
	public void resetFile()
	{
		if(((SenseActivity)CCDirector.sharedDirector().getActivity()).savePath != null){
			File f = new File(((SenseActivity)CCDirector.sharedDirector().getActivity()).savePath);
			if(((SenseActivity)CCDirector.sharedDirector().getActivity()).SaveConfirmation(f) == true){
				((SenseActivity)CCDirector.sharedDirector().getActivity()).fileDelete(f);
				((SenseActivity)CCDirector.sharedDirector().getActivity()).savePath = null;
			}
		}
	}
	
	@Override
	public void onEnter()
	{
		super.onEnter();
			
		// Set on every entry to the scene.
		gameStartFlag = true;
		CCSprite logoSprite = CCSprite.sprite("etc/pdcokinawa.png");
		//画面にあわせて拡縮させる
		logoSprite.setScale(SenseUtil.OPTIMIZED_SCALE);
		//配置
		logoSprite.setAnchorPoint(1, 0);
		// Anchor (1, 0) pins the logo's bottom-right corner to (width, 0), the screen's
		// bottom-right.
		logoSprite.setPosition(SenseUtil.DISP_SIZE.width, 0);
		addChild(logoSprite);
		
		//ここでAd表示
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable(){
			// Ad calls go through runOnUiThread because Android views may only be changed on the
			// UI thread, not the game thread.
			public void run() {
				((SenseActivity)CCDirector.sharedDirector().getActivity()).comAd();
			}
		});
		
		// The drawing sound that checkMoveAndSound plays is loaded only when the sound option is
		// on.
		if(OptionScene.getSoundState()) {
			SoundLib.sharedSound().loadSound(CCDirector.sharedDirector().getActivity(), R.raw.crayon, 0.2f);
		}
	}
	
	@Override
	public void onExit()
	{
		super.onExit();
		
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable(){
			public void run(){
				((SenseActivity)CCDirector.sharedDirector().getActivity()).delAd();
			}
		});
		
		// Stops the sampler if the scene is left mid-drag, and clears the flag so a later
		// checkMoveStart can schedule it again.
		unschedule("checkMoveAndSound");
		isAddedSchdule = false;
	}
	
	/**
	 * 移動をチェックして音を鳴らす
	 * @param dt フレーム間期間[sec]
	 */
	public void checkMoveAndSound(float dt) {
		//100ミリ秒毎に処理する
		if(System.currentTimeMillis() - precCheckTimeMillis >= 100){
			// The method runs every frame, but this body runs only once 100 ms have passed since
			// the last sample.
			precCheckTimeMillis = System.currentTimeMillis();
			double tempX = nowTouchX - prevTouchX;		
			double tempY = nowTouchY - prevTouchY;		/* 移動ベクトル */
			// Distance moved over the last interval: from (10, 10) to (13, 14) gives 5, which
			// counts as moving, and anything under 1 counts as still.
			double diff = Math.sqrt(tempX*tempX+tempY*tempY);
			//移動時判定
			if(diff >= 1.0f){
				//移動中だがまだ音を鳴らしていないときのみ音を鳴らす
				if(isSoundPlayed == false){
					Log.d("CircleScene", "#moved checkMove--> moved and play");
					// If resume returns false, the sound is started looping instead.
					if(SoundLib.sharedSound().resume(R.raw.crayon) == false){
						SoundLib.sharedSound().play(R.raw.crayon,true);
					}
					isSoundPlayed = true; 
				}
			}else{
				//停止中なら音を一時停止する
				if(isSoundPlayed == true){
					SoundLib.sharedSound().pause(R.raw.crayon);
					isSoundPlayed = false;
				}
			}
			// The previous point advances only at each sample, so diff measures movement per
			// interval, not per frame; in this class nowTouchX and nowTouchY are written only by
			// checkMoveStart.
			prevTouchX = nowTouchX;		/* X座標(直前) */
			prevTouchY = nowTouchY;		/* Y座標(直前) */
		}
	}
	
	/**
	 * 移動チェックの開始
	 * @param startX タッチのX座標
	 * @param startY タッチのY座標
	 */
	public void checkMoveStart(float startX, float startY)
	{
		Log.d("GameScene","### checkMoveStart : hash="+hashCode());
		// Schedules the sampler once even if called again.
		if(isAddedSchdule == false){
			isAddedSchdule = true;
			schedule("checkMoveAndSound");
		}
		// Seeding both points with the start position makes the first sample read zero movement.
		nowTouchX = prevTouchX = startX;
		nowTouchY = prevTouchY = startY;
		isSoundPlayed = false;
		// Resetting the timer delays the first sample by 100 ms from the touch.
		precCheckTimeMillis = System.currentTimeMillis();
	}
	
	/**
	 * 移動チェックの終了
	 */
	public void checkMoveEnd()
	{
		// Stops the sound and the sampler; the cleared flag lets a later checkMoveStart schedule
		// again.
		SoundLib.sharedSound().stop(R.raw.crayon);
		isSoundPlayed = false;
		unschedule("checkMoveAndSound");
		isAddedSchdule = false;
	}
	
	//BGM再開
	public void checkBgm()
	{	
		//計測中ならば再生開始
		if(this instanceof TimeScene){
			// Only a TimeScene that is still measuring restarts the BGM; every other scene does
			// nothing here.
			if(((TimeScene) this).hasMeasuring){
				SenseUtil.playBGM();
			}
		}
	}
}
