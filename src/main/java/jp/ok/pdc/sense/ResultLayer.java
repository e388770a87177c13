/*
 * Builds the result screen shown after one of the four games (circle, time, angle, length) ends.
 * The constructor saves the round to the ranking, marks the game finished on the shared GameScene,
 * and fills the doll with the static scores of all four scenes. It also picks per-game artwork,
 * units and formatted strings, then starts a timed chain. That chain is the result number, then
 * startAnimationSetFrame, dollShowAnimation and buttonShowAnimation, each invoked by name through
 * CCCallFunc when the previous sequence ends. Fields carry the chosen assets between these steps
 * and are nulled once used; closeLayer fades everything out and onExit drops references and frees
 * unused textures.
 */
package jp.ok.pdc.sense;

import android.util.Log;

import jp.ok.pdc.sense.NumberLabel.NumberLabel_color;
import jp.ok.pdc.sense.NumberLabel.NumberLabel_unit;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Children are the frame, the result number, the doll, the game label, the error label and up to
 * three single-item menus; setOpacity and closeLayer walk these children by class name.
 */
public class ResultLayer extends CCLayer{
	//nil:解放したいインスタンス・変数は「nil」に変える！

	GameScene _gameScene;
	CGSize dispSize;
	/**
	 * Static, so other classes can reach the share menu; it is set in buttonShowAnimation and
	 * cleared by both closeLayer and onExit.
	 */
	public static CCMenu shareMenu;
	
	float scale;
	

	/**
	 * Guards buttonShowAnimation so the buttons and the sound are added only once, even if that
	 * callback fires again.
	 */
	boolean isShow = false;

	/**
	 * Raw resource id chosen from scoreValue in the constructor, preloaded there and played when
	 * the buttons appear.
	 */
	int effectId;				//鳴らす音の種類
	/**
	 * Created with the layer so the constructor can set its scores; dollShowAnimation adds it as a
	 * child and then nulls this field.
	 */
	SenseDoll doll = new SenseDoll();

	/**
	 * Stays null for an unknown game type; startAnimationSetFrame nulls the field after starting
	 * the fade, but the sprite stays a child.
	 */
	CCSprite resultFrame;
	String retryBtnName;
	String nextBtnName;
	String gameLblFileName;
	/**
	 * These fields are set in the constructor and read in dollShowAnimation, which nulls them
	 * after building the error label; the circle case leaves errorPosition and gemeLblPosition
	 * unset.
	 */
	CGPoint errorPosition;
	CGPoint gemeLblPosition;
	String errorNumberStr;
	NumberLabel_color fontColor;
	NumberLabel_unit NumberUnit;

	/**
	 * The four scenes' ScoreValue, targetValue and resultValue are static fields read directly
	 * here; the ranking gets the played scene's static resultValue, while the resultValue
	 * parameter is used only for the on-screen number.
	 */
	public ResultLayer(GameScene gameScene, float targetValue, float resultValue, float error, float scoreValue){

		_gameScene = gameScene;

		Log.d("ResultLayer", "------------------------------------------------------------------------------------------");
		Log.d("ResultLayer", String.format("CircleScene.ScoreValue : %.1f\t targetValue : %.1f\t errorValue : %.1f", CircleScene.ScoreValue, CircleScene.targetValue, CircleScene.resultValue - CircleScene.targetValue));
		Log.d("ResultLayer", String.format("TimeScene.ScoreValue   : %.1f\t targetValue : %.1f\t errorValue : %.1f", TimeScene.ScoreValue, TimeScene.targetValue, TimeScene.resultValue - TimeScene.targetValue));
		Log.d("ResultLayer", String.format("AngleScene.ScoreValue  : %.1f\t targetValue : %.1f\t errorValue : %.1f", AngleScene.ScoreValue, AngleScene.targetValue, AngleScene.resultValue - AngleScene.targetValue));
		Log.d("ResultLayer", String.format("LengthScene.ScoreValue : %.1f\t targetValue : %.1f\t errorValue : %.1f", LengthScene.ScoreValue, LengthScene.targetValue, LengthScene.resultValue - LengthScene.targetValue));
		Log.d("ResultLayer", "------------------------------------------------------------------------------------------");


		// 計算後の値をRankingSceneへ送る
		if(gameScene.type == GameSceneType.GameSceneTypeCircle){
			// The ranking stores the caller's error argument; the finish flag on the shared
			// GameScene records that this game was played. Each branch sets the played game's doll
			// score last, after the other three.
			RankingScene.saveRanking(gameScene.type, targetValue, CircleScene.resultValue, error);
			_gameScene.finishCircle = true;
			doll.setTimeScore(TimeScene.ScoreValue, TimeScene.resultValue - TimeScene.targetValue);
			doll.setAngleScore(AngleScene.ScoreValue, AngleScene.resultValue - AngleScene.targetValue);
			doll.setLengthScore(LengthScene.ScoreValue, LengthScene.resultValue - LengthScene.targetValue);
			doll.setCircleScore(CircleScene.ScoreValue, CircleScene.resultValue - CircleScene.targetValue);
		}else if(gameScene.type == GameSceneType.GameSceneTypeTime){
			RankingScene.saveRanking(gameScene.type, targetValue, TimeScene.resultValue, error);
			_gameScene.finishTime = true;
			doll.setCircleScore(CircleScene.ScoreValue, CircleScene.resultValue - CircleScene.targetValue);
			doll.setAngleScore(AngleScene.ScoreValue, AngleScene.resultValue - AngleScene.targetValue);
			doll.setLengthScore(LengthScene.ScoreValue, LengthScene.resultValue - LengthScene.targetValue);
			doll.setTimeScore(TimeScene.ScoreValue, TimeScene.resultValue - TimeScene.targetValue);
		}else if(gameScene.type == GameSceneType.GameSceneTypeAngle){
			RankingScene.saveRanking(gameScene.type, targetValue, AngleScene.resultValue, error);
			_gameScene.finishAngle = true;
			doll.setCircleScore(CircleScene.ScoreValue, CircleScene.resultValue - CircleScene.targetValue);
			doll.setTimeScore(TimeScene.ScoreValue, TimeScene.resultValue - TimeScene.targetValue);
			doll.setLengthScore(LengthScene.ScoreValue, LengthScene.resultValue - LengthScene.targetValue);
			doll.setAngleScore(AngleScene.ScoreValue, AngleScene.resultValue - AngleScene.targetValue);
		}else if(gameScene.type == GameSceneType.GameSceneTypeLength){
			RankingScene.saveRanking(gameScene.type, targetValue, LengthScene.resultValue, error);
			_gameScene.finishLength = true;
			doll.setCircleScore(CircleScene.ScoreValue, CircleScene.resultValue - CircleScene.targetValue);
			doll.setTimeScore(TimeScene.ScoreValue, TimeScene.resultValue - TimeScene.targetValue);
			doll.setAngleScore(AngleScene.ScoreValue, AngleScene.resultValue - AngleScene.targetValue);
			doll.setLengthScore(LengthScene.ScoreValue, LengthScene.resultValue - LengthScene.targetValue);
		}
		
		// 最後にプレイされたゲームをセーブ
		_gameScene.lastGame = gameScene.type;

		// Layout values below are fractions of this reference size, which SenseUtil.convertCGPoint
		// and convertCGSize map to the device.
		dispSize = CGSize.make(SenseUtil.IPHONE_WIDTH, SenseUtil.IPHONE_HEIGHT);
		CGPoint resultNumberPoint = CGPoint.zero();

		String frameName;
		CGPoint resultPosition;
		String resultNumberStr;

		switch (gameScene.type) {
		case GameSceneTypeTime:
			frameName = "result/time_bg.png";
			retryBtnName = "time/time_retry.png";
			nextBtnName = "time/time_next.png";
			gameLblFileName = "result/time_chara.png";
			fontColor = NumberLabel_color.sense2_numberLabel_red;
			NumberUnit = NumberLabel_unit.sense2_numberLabel_second;
			
			resultPosition = SenseUtil.convertCGPoint(dispSize.width*0.27f, dispSize.height*0.175f);
			errorPosition = SenseUtil.convertCGPoint(dispSize.width*0.91f, dispSize.height*0.71f);
			// The game label sits 45 units left of and 40 units above the error number's anchor.
			gemeLblPosition = SenseUtil.convertCGPoint(dispSize.width*0.91f-45, dispSize.height*0.71f+40);

			// Example: 5.3 formats as "5.30", which has length 4, so it becomes "05.30"; 12.345
			// gives "12.35" and is left as is.
			resultNumberStr = String.format("%02.2f", resultValue);
			if (resultNumberStr.length()==4) {
				resultNumberStr = "0"+resultNumberStr;
			}
			// Only positive errors get a "+": 0.25 shows "+0.25", -0.25 shows "-0.25", and 0 shows
			// "0.00" with no sign.
			if (error > 0) {
				errorNumberStr = "+"+String.format("%02.2f", error);
			}
			else {
				errorNumberStr = String.format("%02.2f", error);
			}

			break;
		case GameSceneTypeCircle:		// 表示情報合わせ
			frameName = "result/circle_bg.png";
			retryBtnName = "circle/circle_retry.png";
			nextBtnName = "circle/circle_next.png";
			gameLblFileName = "result/circle_chara.png";
			fontColor = NumberLabel_color.sense2_numberLabel_orange;
			NumberUnit = NumberLabel_unit.sense2_numberLabel_percent;
			
			resultPosition = SenseUtil.convertCGPoint(dispSize.width*0.25f, dispSize.height*0.175f);
			
			// Casting truncates toward zero, so 87.9 shows as 87. No error position is set,
			// because the circle game shows no error label.
			resultNumberStr = Integer.toString((int)resultValue);
			errorNumberStr = Integer.toString((int)error);
			break;
		case GameSceneTypeAngle:		// 表示情報合わせ
			frameName = "result/angle_bg.png";
			retryBtnName = "angle/angle_retry.png";
			nextBtnName = "angle/angle_next.png";
			gameLblFileName = "result/angle_chara.png";
			fontColor = NumberLabel_color.sense2_numberLabel_green;
			NumberUnit = NumberLabel_unit.sense2_numberLabel_degrees;
			
			resultPosition = SenseUtil.convertCGPoint(dispSize.width*0.25f, dispSize.height*0.175f);
			errorPosition = SenseUtil.convertCGPoint(dispSize.width*0.91f, dispSize.height*0.7f);
			gemeLblPosition = SenseUtil.convertCGPoint(dispSize.width*0.91f-40, dispSize.height*0.7f+42);
			
			resultNumberStr = Integer.toString((int)resultValue);
			// The sign test uses the unrounded error, so 0.5 shows "+0" and -0.5 shows "0" after
			// truncation.
			if (error > 0) {
				errorNumberStr = "+"+Integer.toString((int)error);
			}
			else {
				errorNumberStr = Integer.toString((int)error);
			}
			break;
		case GameSceneTypeLength:
			frameName = "result/length_bg.png";
			retryBtnName = "length/length_retry.png";
			nextBtnName = "length/length_next.png";
			gameLblFileName = "result/length_chara.png";

			fontColor = NumberLabel_color.sense2_numberLabel_blue;
			// A true length state selects inches and false selects centimetres; only the unit
			// changes, and the value is shown as passed.
			if (OptionScene.getLengthState()) {
				NumberUnit = NumberLabel_unit.sense2_numberLabel_inch;
			}
			else {
				NumberUnit = NumberLabel_unit.sense2_numberLabel_cm;
			}

			resultPosition = SenseUtil.convertCGPoint(dispSize.width*0.3f, dispSize.height*0.175f);
			errorPosition = SenseUtil.convertCGPoint(dispSize.width*0.92f, dispSize.height*0.7f);
			gemeLblPosition = SenseUtil.convertCGPoint(dispSize.width*0.92f-45, dispSize.height*0.7f+42);

			// One decimal place: 12.34 becomes "12.3", and an error of 0.4 becomes "+0.4".
			resultNumberStr = String.format("%02.1f", resultValue);
			if (error > 0) {
				errorNumberStr = "+"+String.format("%02.1f", error);
			}
			else {
				errorNumberStr = String.format("%02.1f", error);
			}
			break;
		default:
			// Unknown type: the nulls skip the frame, game label and buttons, and the empty
			// strings give empty number labels.
			frameName = null;
			retryBtnName = null;
			nextBtnName = null;
			gameLblFileName = null;
			fontColor = NumberLabel_color.sense2_numberLabel_black;
			NumberUnit = NumberLabel_unit.sense2_numberLabel_none;
			resultPosition = CGPoint.zero(); 
			errorPosition = CGPoint.zero();
			gemeLblPosition = CGPoint.zero();
			resultNumberStr = "";
			errorNumberStr = "";
			break;
		}
		// 枠背景
		if (frameName != null) {
			// Starts transparent; startAnimationSetFrame fades it only to 180, so the frame stays
			// partly see-through.
			resultFrame = CCSprite.sprite(frameName);
			resultFrame.setPosition(SenseUtil.convertCGPoint(160, 258));
			resultFrame.setScale(SenseUtil.OPTIMIZED_SCALE*1.18f);
			resultFrame.setOpacity(0);
			addChild(resultFrame);
		}
		else {
			resultFrame = null;
		}
		
		setContentSize(SenseUtil.convertCGSize(dispSize.width, dispSize.height));
		
		//*--num_lebel
		NumberLabel resultNumberLbl = new NumberLabel(resultNumberStr, NumberLabel_color.sense2_numberLabel_red,NumberUnit);
		// The result number is always drawn red; fontColor is used only for the error label in
		// dollShowAnimation.
		resultNumberLbl.setPosition(resultPosition);
		resultNumberLbl.setScale(SenseUtil.OPTIMIZED_SCALE);
		resultNumberLbl.setOpacity(0);
		addChild(resultNumberLbl);

		//画像(背景)後に実行
		CCMoveBy wait = CCMoveBy.action(1.0f, CGPoint.make(0, 0));
		CCFadeTo fade = CCFadeTo.action(0.1f, 255);
		// CCCallFunc looks up the method by its name string on this object, so renaming
		// startAnimationSetFrame breaks the chain without a compile error.
		CCCallFunc func = CCCallFunc.action(this, "startAnimationSetFrame");
		CCSequence sequence = CCSequence.actions(wait, fade, func);
		resultNumberLbl.runAction(sequence);




				// Only a score strictly above 50 plays sound_up; a score of exactly 50 gets
				// sound_bad.
				if(scoreValue > 50){	//鳴らす音を決定
					effectId = R.raw.sound_up;
				}else{
					effectId = R.raw.sound_bad;
				}
				// Loaded now so the effect is ready when buttonShowAnimation plays it a few
				// seconds later.
				SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), effectId);

	}
	
	/**
	 * Second step, called once the result number has faded in. dollShowAnimation hangs off the
	 * frame's sequence, so with no frame (unknown type) the chain ends here and no doll or buttons
	 * appear.
	 */
	public void startAnimationSetFrame(){
		CCFadeTo fade = CCFadeTo.action(0.5f, 180);
		CCMoveBy wait = CCMoveBy.action(1.2f, CGPoint.make(0, 0));
		CCCallFunc func = CCCallFunc.action(this, "dollShowAnimation");
		CCSequence sequence = CCSequence.actions(fade, wait, func);
		if (resultFrame != null) {
			resultFrame.runAction(sequence);
		}
		// Only the field is cleared; the sprite remains a child and keeps running its fade.
		resultFrame = null;
	}

	/**
	 * Third step: adds the doll and fades it in over 0.8 s, then after a further 0.3 s calls
	 * buttonShowAnimation.
	 */
	public void dollShowAnimation() {
		float dollAnimationInterval = 0.8f;

		doll.setPosition(SenseUtil.convertCGPoint(dispSize.width/2, dispSize.height/2));
		doll.setScale(SenseUtil.OPTIMIZED_SCALE);
		doll.setOpacity(0);
		addChild(doll);
		
		CCFadeTo fade2 = CCFadeTo.action(dollAnimationInterval, 255);
		CCMoveBy wait2 = CCMoveBy.action(0.3f, CGPoint.make(0, 0));
		CCCallFunc func2 = CCCallFunc.action(this, "buttonShowAnimation");
		CCSequence sequence = CCSequence.actions(fade2, wait2, func2);
		doll.runActionChildren(sequence);

		// From here the layer no longer holds the doll, so onExit skips dollAnimationOff; the node
		// itself lives on as a child.
		doll = null;

		// The circle game gets no game label and no error readout.
		if (_gameScene.type != GameSceneType.GameSceneTypeCircle) {
			if (gameLblFileName != null) {
				CCSprite gameLbl = CCSprite.sprite(gameLblFileName);
				gameLbl.setPosition(gemeLblPosition);
				gameLbl.setScale(SenseUtil.OPTIMIZED_SCALE);
				gameLbl.setOpacity(0);
				addChild(gameLbl);
				gameLblFileName = null;
				gemeLblPosition = null;
				CCFadeTo fade3 = CCFadeTo.action(dollAnimationInterval, 255);
				gameLbl.runAction(fade3);
			}
				NumberLabel errorNumberLbl = new NumberLabel(errorNumberStr, fontColor,NumberUnit);
				// Anchored at its bottom-right corner, so errorPosition marks the number's right
				// edge and longer strings grow leftward.
				errorNumberLbl.setAnchorPoint(1.0f, 0.0f);
				errorNumberLbl.setPosition(errorPosition);
				// Drawn at 60% of the result number's scale.
				errorNumberLbl.setScale(SenseUtil.OPTIMIZED_SCALE*0.6f);
				errorNumberLbl.setOpacity(0);
				addChild(errorNumberLbl);
				errorNumberStr = null;
				errorPosition = null;
				fontColor = null;
				NumberUnit = null;

				//fade処理で誤差ラベル出現
				errorNumberLbl.animationDuration(dollAnimationInterval, 255);
		}
	}
	
	/**
	 * Final step: fades in the retry, next and share buttons over 0.5 s and plays the effect
	 * chosen in the constructor.
	 */
	public void buttonShowAnimation(){
		if(isShow == false){

			float buttonAlphaAnimationDuration = 0.5f;

			if (retryBtnName != null) {
				// The selector names are looked up on GameScene, not on this layer; the same image
				// is passed for all three states, so the button looks alike when normal, pressed
				// or disabled.
				CCMenuItemImage retryItem = CCMenuItemImage.item(retryBtnName, retryBtnName, retryBtnName, _gameScene, "retryActioin");
				CCMenu retryMenu = CCMenu.menu(retryItem);
				retryItem.setScale(SenseUtil.OPTIMIZED_SCALE);
				retryItem.setPosition(SenseUtil.convertCGPoint(dispSize.width*0.165f, dispSize.height*0.32f));
				// With the menu at the origin, the item's position is in this layer's coordinates.
				retryMenu.setPosition(0, 0);
				retryItem.setOpacity(0);
				addChild(retryMenu);
				
				//fadeTo(アルファ値帰実行)は複数選択不可
				CCFadeTo fadeTo1 = CCFadeTo.action(buttonAlphaAnimationDuration, 255);
				retryItem.runAction(fadeTo1);
				
				
			}
			
			if (nextBtnName != null) {
				CCMenuItemImage nextItem = CCMenuItemImage.item(nextBtnName, nextBtnName, nextBtnName, _gameScene, "nextAction");
				CCMenu nextMenu = CCMenu.menu(nextItem);
				nextItem.setScale(SenseUtil.OPTIMIZED_SCALE);
				nextItem.setPosition(SenseUtil.convertCGPoint(dispSize.width*0.845f, dispSize.height*0.32f));
				nextMenu.setPosition(0, 0);
				nextItem.setOpacity(0);
				
				addChild(nextMenu);
				CCFadeTo fadeTo = CCFadeTo.action(buttonAlphaAnimationDuration, 255);
				nextItem.runAction(fadeTo);
			}

				CCMenuItemImage shareItem = CCMenuItemImage.item("etc/share.png", "etc/share.png", "etc/share.png", _gameScene, "shareAction");
				// Kept in the static field; it starts with touches off whenever MenuBar.isShow is
				// true.
				shareMenu = CCMenu.menu(shareItem);
				shareItem.setScale(SenseUtil.OPTIMIZED_SCALE);
				shareItem.setPosition(SenseUtil.convertCGPoint(dispSize.width*0.75f, dispSize.height*0.17f));
				shareMenu.setPosition(0,0);
				shareItem.setOpacity(0);
				if (MenuBar.isShow) {
					shareMenu.setIsTouchEnabled(false);
				}
				addChild(shareMenu);
				CCFadeTo fadeTo = CCFadeTo.action(buttonAlphaAnimationDuration, 255);
				shareItem.runAction(fadeTo);
			
			SenseUtil.playEffect(effectId);

			isShow = true;
		}
	}
	
	//フェードイン・フェードアウト処理(Common)=============================================================
	public void setOpacity(int anOpacity){
		// Matching is on exact simple class names, so a subclass of CCSprite or CCMenu falls into
		// the last branch and keeps its opacity.
		for (int i = 0; i < getChildren().size(); i++) {
			if (getChildren().get(i).getClass().getSimpleName().equals("CCSprite")) {
				Log.d("resultLayer", "<Opacity> CCSprite");
				((CCSprite)getChildren().get(i)).setOpacity(anOpacity);
			}
			else if (getChildren().get(i).getClass().getSimpleName().equals("SenseDoll")) {
				Log.d("resultLayer", "<Opacity> SenseDoll");
				((SenseDoll)getChildren().get(i)).setOpacity(anOpacity);
			}
			else if (getChildren().get(i).getClass().getSimpleName().equals("NumberLabel")) {
				Log.d("resultLayer", "<Opacity> NumberLabel");
				((NumberLabel)getChildren().get(i)).setOpacity(anOpacity);
			}
			else if (getChildren().get(i).getClass().getSimpleName().equals("CCMenu")) {
				Log.d("resultLayer", "<Opacity> CCMenu");
				((CCMenu)getChildren().get(i)).setOpacity(anOpacity);
			}
			else {
				Log.d("resultLayer", "<Opacity> その他");
			}
		}

	}
	
	
	
	
	// 解放処理
	public void closeLayer(){

		// References are cleared before the fade; shareMenu is static, so clearing it also clears
		// it for every other reader.
		_gameScene = null;
		dispSize = null;
		shareMenu = null;
		doll= null;

		NumberUnit = null;
		//枠
		resultFrame = null;
		retryBtnName = null;
		nextBtnName = null;
		gameLblFileName = null;
		gemeLblPosition = null;
		errorNumberStr = null;
		errorPosition = null;
		fontColor = null;
		
		float animationInterval = 0.5f;
		// Children are faded to 0 over 0.5 s but not removed from the layer.
		for (int i = 0; i < getChildren().size(); i++) {

			if (getChildren().get(i).getClass().getSimpleName().equals("CCSprite")) {
				Log.d("resultLayer", "<runAction> CCSprite");
				CCFadeTo fadeTo = CCFadeTo.action(animationInterval, 0);
				((CCSprite)getChildren().get(i)).runAction(fadeTo);
			}
			else if (getChildren().get(i).getClass().getSimpleName().equals("SenseDoll")) {
				Log.d("resultLayer", "<runAction> SenseDoll");
				CCFadeTo fadeTo = CCFadeTo.action(animationInterval, 0);
				((SenseDoll)getChildren().get(i)).runActionChildren(fadeTo);
			}
			else if (getChildren().get(i).getClass().getSimpleName().equals("NumberLabel")) {
				Log.d("resultLayer", "<runAction> NumberLabel");
				CCFadeTo fadeTo = CCFadeTo.action(animationInterval, 0);
				((NumberLabel)getChildren().get(i)).runAction(fadeTo);
			}
			else if (getChildren().get(i).getClass().getSimpleName().equals("CCMenu")) {
				// Each menu built here holds exactly one item, so fading child 0 fades the whole
				// button.
				Log.d("resultLayer", "<runAction> CCMenu");
				CCFadeTo fadeTo = CCFadeTo.action(animationInterval, 0);
				((CCMenuItemImage)((CCMenu)getChildren().get(i)).getChildren().get(0)).runAction(fadeTo);
			}
			else {
				Log.d("resultLayer", "<runAction> その他");
			}
		}
	}



	@Override
	public void onExit(){
		Log.d("ResultLayer", "ResultLayer.exit()---- this=" + this.hashCode());

		// Non-null only if dollShowAnimation has not yet run, so the doll's animation is stopped
		// only while this layer still holds it.
		if (doll != null) {
			doll.dollAnimationOff();
			doll = null;
		}

		_gameScene = null;
		dispSize = null;
		shareMenu = null;

		// 未使用テクスチャの解放はOpenGLのスレッドで行う
		CCDirector.sharedDirector().getOpenGLView().queueEvent(new Runnable(){
			@Override
			public void run() {
				CCTextureCache.sharedTextureCache().removeUnusedTextures();
			}
		});
		
		// super.onExit runs last, after this layer's own references are cleared.
		super.onExit();
	}
	
	@Override
	public void onEnter(){
		super.onEnter();
		// Reads doll, so the layer is expected to enter before dollShowAnimation clears that
		// field.
		Log.d("ResultLayer", "doll.hash="+doll.hashCode() + "  .  this.hash=" + this.hashCode() +  "  /  parent.hash=" + getParent().hashCode());
	}


	
}
