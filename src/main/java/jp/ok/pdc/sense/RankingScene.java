/*
 * Builds the ranking screen and owns the persistent top-five tables for the circle, time, angle
 * and length games, stored as floats in the "SenseSetting" preferences. saveRanking inserts a play
 * into a game's table ordered by absolute error, loadRankig reads a table back as slot-indexed
 * maps, and resetRanking zeroes every table. On construction the layer lays out four game buttons
 * and the doll, then averages each stored table into per-game scores that drive the doll's eyes. A
 * game button opens a RankingSheet overlay, and the four sheet fields allow only one overlay at a
 * time until its close button clears them. The length game keeps separate inch and centimetre
 * tables, chosen on every read and write by OptionScene.getLengthState().
 */
package jp.ok.pdc.sense;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Registered as the back-button listener of its SenseScene in scene() and unregistered in onExit,
 * so the hardware back key runs the same path as the on-screen back button.
 */
public class RankingScene extends CCLayer implements SenseScene.BackButtonListener{
	/** ランキングの件数 */
	private static final int RANKING_COUNT = 5;
	/**
	 * Game prefixes of the preference keys; a full key is prefix + field suffix + slot index, for
	 * example "timeKey" + "Error" + 3 gives "timeKeyError3".
	 */
	private static final String CIRCLE_KEY = "circleKey";
	private static final String TIME_KEY = "timeKey";
	private static final String ANGLE_KEY = "angleKey";
	private static final String LENGTH_INCH_KEY = "lengthInchKey";
	private static final String LENGTH_CM_KEY = "lengthCmKey";
	/**
	 * Field suffixes of the keys; slot indexes run from 0 (best) to RANKING_COUNT - 1.
	 */
	private static final String TARGET_KEY = "Target";
	private static final String RESULT_KEY = "Result";
	private static final String ERROR_KEY = "Error";
	/**
	 * When true, backAction pops back to the scene underneath instead of replacing it with the
	 * option scene, and clears the flag.
	 */
	public static boolean fromfinishScene = false;
	/**
	 * Scratch value written by saveRanking for each slot it examines: true when that slot's target
	 * is 0, so after a save it holds the state of the last slot checked.
	 */
	public static boolean startSaveFlg = true;
	SenseDoll doll = SenseDoll.doll();
	/**
	 * Set by the first back action and never reset on this instance, so repeated taps or back-key
	 * events cannot pop or replace the scene twice.
	 */
	private boolean buttonFlag = false;
	/**
	 * At most one of these four is non-null, because each button handler opens a sheet only when
	 * all four are null and close() nulls all four.
	 */
	RankingScene.RankingSheet circleRanking;
	RankingScene.RankingSheet timeRanking;
	RankingScene.RankingSheet angleRanking;
	RankingScene.RankingSheet lengthRanking;
	CCSprite rankingTitle;

	// default constructor
	protected RankingScene() {

		Log.d("RankingScene", "circleRanking : " + circleRanking);
		Log.d("RankingScene", "timeRanking : " + timeRanking);
		Log.d("RankingScene", "angleRanking : " + angleRanking);
		Log.d("RankingScene", "lengthRanking : " + lengthRanking);

		// Positions are given in design coordinates and mapped by SenseUtil.convertCGPoint, with
		// images scaled by SenseUtil.OPTIMIZED_SCALE.
		CCSprite rankingbackground = CCSprite
				.sprite("etc/background_2.png");
		rankingbackground.setScale(SenseUtil.OPTIMIZED_SCALE);
		rankingbackground.setPosition(SenseUtil.convertCGPoint(
				160.0F, 240.0F));
		this.addChild(rankingbackground);
		
		CCMenuItemImage back = CCMenuItemImage.item(
				"etc/back.png", "etc/back.png",
				"etc/back.png", this, "backAction");
		
		back.setScale(SenseUtil.OPTIMIZED_SCALE);
		
		back.setPosition(SenseUtil.convertCGPoint(
				34.5F, 435.0F));
		// Each item gets its own menu placed at the origin, so the item's position acts as a
		// position in this layer.
		CCMenu backmenu = CCMenu.menu(back);
		backmenu.setPosition(0, 0);
		this.addChild(backmenu);

		rankingTitle = CCSprite
				.sprite("ranking/ranking_text.png");
		rankingTitle.setScale(SenseUtil.OPTIMIZED_SCALE);
		rankingTitle.setPosition(SenseUtil.convertCGPoint(140.0F, 440.0F));
		this.addChild(rankingTitle);

		CCMenuItemImage circlerankingBtn = CCMenuItemImage
				.item("circle/circle_score.png",
						"circle/circle_score.png", "circle/circle_score.png", this,
						"circleAction");
		
		circlerankingBtn.setScale(SenseUtil.OPTIMIZED_SCALE);
		circlerankingBtn.setPosition(SenseUtil.convertCGPoint(
				64.0F, 350.0F));
		CCMenu circleRankingMenu = CCMenu.menu(circlerankingBtn);
		circleRankingMenu.setPosition(0, 0);
		this.addChild(circleRankingMenu);

		CCMenuItemImage timerankingBtn = CCMenuItemImage
				.item("time/time_score.png",
						"time/time_score.png", "time/time_score.png", this,
						"timeAction");
		
		timerankingBtn.setScale(SenseUtil.OPTIMIZED_SCALE);
		timerankingBtn.setPosition(SenseUtil.convertCGPoint(256.0F,
				350.0F));
		CCMenu timeRankingMenu = CCMenu.menu(timerankingBtn);
		timeRankingMenu.setPosition(0, 0);
		this.addChild(timeRankingMenu);

		CCMenuItemImage anglerankingBtn = CCMenuItemImage
				.item("angle/angle_score.png",
						"angle/angle_score.png", "angle/angle_score.png", this,
						"angleAction");
		
		anglerankingBtn.setScale(SenseUtil.OPTIMIZED_SCALE);
		anglerankingBtn.setPosition(SenseUtil.convertCGPoint(64.0F, 120.0F));

		CCMenu angleRankingMenu = CCMenu.menu(anglerankingBtn);
		angleRankingMenu.setPosition(0, 0);
		this.addChild(angleRankingMenu);

		CCMenuItemImage lengthrankingBtn = CCMenuItemImage
				.item("length/length_score.png",
						"length/length_score.png", "length/length_score.png", this,
						"lengthAction");
		
		lengthrankingBtn.setScale(SenseUtil.OPTIMIZED_SCALE);
		lengthrankingBtn.setPosition(SenseUtil.convertCGPoint(256.0F, 120.0F));
		CCMenu lengthRankingMenu = CCMenu.menu(lengthrankingBtn);
		lengthRankingMenu.setPosition(0, 0);
		this.addChild(lengthRankingMenu);

		// The doll must be added before updateSenseDoll, which sets its scores and redraws its
		// eyes.
		doll.setScale(SenseUtil.OPTIMIZED_SCALE);
		doll.setPosition(SenseUtil.convertCGPoint(
				160.0F, 240.0F));
		this.addChild(doll);
		updateSenseDoll();
		
		// Loads the button sound ahead of time so the handlers' SenseUtil.playEffect calls do not
		// have to load it on first use.
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.btn);

	}

	/**
	 * Wraps a new layer in a SenseScene and wires that layer to the scene's back-button events.
	 */
	public static SenseScene scene() {
		SenseScene scene = SenseScene.scene();
		RankingScene layer = new RankingScene();
		scene.addChild(layer);
		
		scene.setOnBackButton(layer);
		
		return scene;
	}

	/**
	 * For each of the four games, sums the rounded score and the error over the five stored slots,
	 * divides both by the slot count, and passes the averages to the doll; the mean of the four
	 * score averages is left in SenseDoll.anyValueEyes before updateEyes runs.
	 */
	private void updateSenseDoll() {
		SenseDoll.anyValueEyes = 0f;
		ScoreCalculate scoreCalculator = new ScoreCalculate();
		
		// Index i selects the game: 0 circle, 1 time, 2 angle, 3 length; the same mapping picks
		// the doll setter after the slot loop.
		for (int i = 0;i < 4;i++) {
			float totalValue = 0f;
			float totalError = 0f;
			float totalScore = 0f;
			ScoreCalculate.KindOfGame_Key kindOfGame = ScoreCalculate.KindOfGame_Key.KindOfGameCircle;
			int averageCount = 0;
			String kindOfGameKey = "";
			HashMap<Integer, HashMap<String, Float>> dataMap = null;
			
			if (i == 0) {
				kindOfGame = ScoreCalculate.KindOfGame_Key.KindOfGameCircle;
				dataMap = RankingScene.loadRankig(GameSceneType.GameSceneTypeCircle);
				kindOfGameKey = CIRCLE_KEY;
			}else if (i == 1) {
				kindOfGame = ScoreCalculate.KindOfGame_Key.KindOfGameTime;
				dataMap = RankingScene.loadRankig(GameSceneType.GameSceneTypeTime);
				kindOfGameKey = TIME_KEY;
			}else if (i == 2) {
				kindOfGame = ScoreCalculate.KindOfGame_Key.KindOfGameAngle;
				dataMap = RankingScene.loadRankig(GameSceneType.GameSceneTypeAngle);
				kindOfGameKey = ANGLE_KEY;
			}else if (i == 3) {
				kindOfGame = ScoreCalculate.KindOfGame_Key.KindOfGameLength;
				dataMap = RankingScene.loadRankig(GameSceneType.GameSceneTypeLength);
				// Must agree with the unit loadRankig used, since both read
				// OptionScene.getLengthState(), otherwise none of the looked-up keys would exist
				// in dataMap.
				if(OptionScene.getLengthState()){
					kindOfGameKey = LENGTH_INCH_KEY;
				}else{
					kindOfGameKey = LENGTH_CM_KEY;
				}
			}
			
			// loadRankig fills all three keys for every slot, so every slot passes both null
			// checks and averageCount ends at 5, which means empty slots lower the average.
			for (int j = 0;j < RANKING_COUNT;j++) {
				HashMap<String, Float> tmpMap = dataMap.get(j);
				Float result = tmpMap.get(kindOfGameKey + RESULT_KEY + j);
				if (result != null) {
					totalValue += result;
					Float error = tmpMap.get(kindOfGameKey + ERROR_KEY + j);
					if (error != null) {
						totalError += error;
						averageCount++;
						Float target = tmpMap.get(kindOfGameKey + TARGET_KEY + j);
						// A zero target marks an empty slot (the value written by resetRanking and
						// the default on read), so it adds no score but still counts in
						// averageCount.
						if (target != null && target.floatValue() != 0.0F) {
							// The game-specific score is rounded to a whole number and made
							// non-negative before being added.
							float score = (float) Math.abs(Math.round(scoreCalculator.getScoreCalculateDataforKind(kindOfGame,
									target.floatValue(), result.floatValue())));
							totalScore += score;
						}
					}else {
						totalValue -= result;
					}
				}
			}
			// Example: stored scores 90 and 70 with three empty slots give totalScore 160 and
			// averageCount 5, so the doll receives a score of 32.
			if (i == 0) {
				doll.setCircleScore(totalScore / averageCount, totalError / averageCount);
			}else if(i == 1) {
				doll.setTimeScore(totalScore / averageCount, totalError / averageCount);
			}else if(i == 2) {
				doll.setAngleScore(totalScore / averageCount, totalError / averageCount);
			}else if(i == 3) {
				doll.setLengthScore(totalScore / averageCount, totalError / averageCount);
			}
			// Accumulates one per-game average per pass; dividing by 4 below gives their mean, for
			// example 80, 60, 40 and 20 give 50.
			SenseDoll.anyValueEyes = SenseDoll.anyValueEyes + (totalScore / averageCount);
		}
		doll.effect = false;
		SenseDoll.anyValueEyes = SenseDoll.anyValueEyes / 4;
		doll.updateEyes(GameSceneType.GameSceneTypeDebug);
	}
	
	// 戻るボタンが押された時
	public void backAction(Object sender) {
		// Guard against a second back action; see buttonFlag.
		if (buttonFlag == false) {
		buttonFlag = true;
			Log.d("RankingScene", "backAction");
			SenseUtil.playEffect(R.raw.btn);
			// Popping returns to the scene that pushed this one; otherwise the texture cache is
			// emptied before switching to the option scene.
			if (RankingScene.fromfinishScene) {
				RankingScene.fromfinishScene = false;
				CCDirector.sharedDirector().popScene();
			} else {
				//call purgeCachedData to cleanup the cache
				CCDirector.sharedDirector().purgeCachedData();
				CCTextureCache.sharedTextureCache().removeAllTextures();
				CCDirector.sharedDirector().replaceScene(
						OptionScene.scene());
			}
		}
	}

	// circleのランキングボタンが押された時
	public void circleAction(Object sender) {
		Log.d("RankingScene", "circleAction");
		SenseUtil.playEffect(R.raw.btn);
		// Opens the overlay only when no sheet is showing, so a tap on another game button while a
		// sheet is open only plays the sound.
		if (circleRanking == null && timeRanking == null && angleRanking == null && lengthRanking == null) {
			circleRanking = new RankingScene.RankingSheet(GameSceneType.GameSceneTypeCircle);
			circleRanking.setScale(SenseUtil.OPTIMIZED_SCALE);
			circleRanking.setPosition(SenseUtil.convertCGPoint(
					160.0F, 240.0F));
			this.addChild(circleRanking);
			// 表示状態にする
			circleRanking.setShow(true);
		}
	}

	// timeのランキングボタンが押された時
	public void timeAction(Object sender) {
		Log.d("RankingScene", "timeAction");
		SenseUtil.playEffect(R.raw.btn);
		if (circleRanking == null && timeRanking == null && angleRanking == null && lengthRanking == null) {
			
			timeRanking = new RankingScene.RankingSheet(GameSceneType.GameSceneTypeTime);
			timeRanking.setScale(SenseUtil.OPTIMIZED_SCALE);
			timeRanking.setPosition(SenseUtil.convertCGPoint(
					160.0F, 240.0F));
			this.addChild(timeRanking);
			// 表示状態にする
			timeRanking.setShow(true);
		}
	}

	// angleのランキングボタンが押された時
	public void angleAction(Object sender) {
		Log.d("RankingScene", "angleAction");
		SenseUtil.playEffect(R.raw.btn);
		if (circleRanking == null && timeRanking == null && angleRanking == null && lengthRanking == null) {
			
			angleRanking = new RankingScene.RankingSheet(GameSceneType.GameSceneTypeAngle);
			angleRanking.setScale(SenseUtil.OPTIMIZED_SCALE);
			angleRanking.setPosition(SenseUtil.convertCGPoint(
					160.0F, 240.0F));
			this.addChild(angleRanking);
			// 表示状態にする
			angleRanking.setShow(true);
		}
	}

	// lengthのランキングボタンが押された時
	public void lengthAction(Object sender) {
		Log.d("RankingScene", "lengthAction");
		SenseUtil.playEffect(R.raw.btn);
		if (circleRanking == null && timeRanking == null && angleRanking == null && lengthRanking == null) {
			
			lengthRanking = new RankingScene.RankingSheet(GameSceneType.GameSceneTypeLength);
			lengthRanking.setScale(SenseUtil.OPTIMIZED_SCALE);
			lengthRanking.setPosition(SenseUtil.convertCGPoint(
					160.0F, 240.0F));
			this.addChild(lengthRanking);
			// 表示状態にする
			
			lengthRanking.setShow(true);
		}
	}
	

	/**
	 * Writes 0 to every key of every table, 15 keys for each of the 5 slots, including both length
	 * units, which leaves every slot in the empty state recognised by saveRanking and
	 * updateSenseDoll.
	 */
	public static void resetRanking() {
		SharedPreferences preferences = CCDirector.sharedDirector()
				.getActivity().getSharedPreferences("SenseSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		for (int i = 0;i < RANKING_COUNT;i++) {
			editor.putFloat(CIRCLE_KEY + TARGET_KEY + i,	0);
			editor.putFloat(CIRCLE_KEY + RESULT_KEY + i,	0);
			editor.putFloat(CIRCLE_KEY + ERROR_KEY + i,	0);
			editor.putFloat(TIME_KEY + TARGET_KEY + i,	0);
			editor.putFloat(TIME_KEY + RESULT_KEY + i,	0);
			editor.putFloat(TIME_KEY + ERROR_KEY + i,	0);
			editor.putFloat(ANGLE_KEY + TARGET_KEY + i,	0);
			editor.putFloat(ANGLE_KEY + RESULT_KEY + i,	0);
			editor.putFloat(ANGLE_KEY + ERROR_KEY + i,	0);
			editor.putFloat(LENGTH_INCH_KEY + TARGET_KEY + i, 0);
			editor.putFloat(LENGTH_INCH_KEY + RESULT_KEY + i, 0);
			editor.putFloat(LENGTH_INCH_KEY + ERROR_KEY + i, 0);
			editor.putFloat(LENGTH_CM_KEY + TARGET_KEY + i, 0);
			editor.putFloat(LENGTH_CM_KEY + RESULT_KEY + i, 0);
			editor.putFloat(LENGTH_CM_KEY + ERROR_KEY + i, 0);
		}
		editor.commit();
	}

	/**
	 * Inserts one play into its game's table: the first slot whose stored absolute error is not
	 * smaller than the new one, or that is empty, receives it, lower entries move down one place
	 * and the former last entry is dropped.
	 */
	public static void saveRanking(GameSceneType type, float target, float result, float error) {
		SharedPreferences preferences = CCDirector.sharedDirector()
				.getActivity().getSharedPreferences("SenseSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		String kindOfGameKey = null;
		
		HashMap<Integer, HashMap<String, Float>> dataMap = loadRankig(type);
		
		// The prefix is recomputed each pass but is the same for all passes; the labelled break
		// ends the search after the first insertion.
		LOOP_END: for (int i = 0;i < RANKING_COUNT;i++) {
			switch (type) {
			case GameSceneTypeCircle:
				kindOfGameKey = CIRCLE_KEY;
				break;
			case GameSceneTypeTime:
				kindOfGameKey = TIME_KEY;
				break;
			case GameSceneTypeAngle:
				kindOfGameKey = ANGLE_KEY;
				break;
			case GameSceneTypeLength:
				if(OptionScene.getLengthState()){
					kindOfGameKey = LENGTH_INCH_KEY;
				}else{
					kindOfGameKey = LENGTH_CM_KEY;
				}
				break;
			default:
				break;
			}
			HashMap<String, Float> tmpMap = dataMap.get(i);
			
			float targetdata = tmpMap.get(kindOfGameKey + TARGET_KEY + i);
			float errordata = tmpMap.get(kindOfGameKey + ERROR_KEY + i);
			
			// 目標値が0の枠は未登録とみなす
			if(targetdata == 0){
				startSaveFlg = true;
			}else {
				startSaveFlg = false;
			}
			
			// Ties favour the new play, because <= places it ahead of an entry with equal absolute
			// error. Example: stored errors 0.1, 0.5 and 1.2 with two empty slots and a new error
			// of 0.8 give an insertion at slot 2. If no slot qualifies, nothing is written.
			if (Math.abs(error) <= Math.abs(errordata) || startSaveFlg) {
				// notification
				Log.d("RankingScene", "[" + i + "] 位にランクインしました");
				// insert new data, shifting lower ranks down
				int j = 4;
				Log.d("RankingScene", "j : " + j);
				// Walks from the last slot down to slot i, moving slots i to 3 down one place and
				// writing the new entry into slot i.
				for (;j >= i;j--) {
					if (j == i) {
						
						editor.putFloat(kindOfGameKey + TARGET_KEY + j, target);
						editor.putFloat(kindOfGameKey + RESULT_KEY + j, result);
						
						editor.putFloat(kindOfGameKey + ERROR_KEY + j, error);
						
					}else {
						
						// Reads come from the stored preferences, not from the pending editor, so
						// each slot copies its neighbour's value from before the save.
						editor.putFloat(kindOfGameKey + TARGET_KEY + j,	preferences.getFloat(kindOfGameKey + TARGET_KEY + (j-1), 0));
						
						editor.putFloat(kindOfGameKey + RESULT_KEY + j, preferences.getFloat(kindOfGameKey + RESULT_KEY + (j-1), 0));
						
						editor.putFloat(kindOfGameKey + ERROR_KEY + j,	preferences.getFloat(kindOfGameKey + ERROR_KEY  + (j-1), 0));
						
					}
				}
				break LOOP_END;
			}
		}
		// Commits the insertion, or an empty edit when the play did not rank.
		editor.commit();
	}

	/**
	 * Returns a map from slot index 0 to 4 to a map holding that slot's target, result and error
	 * under their full key names; missing keys read as 0.
	 */
	public static HashMap<Integer, HashMap<String, Float>> loadRankig(GameSceneType type) {
		SharedPreferences preferences = CCDirector.sharedDirector()
				.getActivity().getSharedPreferences("SenseSetting", Context.MODE_PRIVATE);
		HashMap<Integer, HashMap<String, Float>> returnMap = new HashMap<Integer, HashMap<String, Float>>();
		String kindOfGameKey = null;
		for (int i = 0; i < RANKING_COUNT; i++) {
			switch (type) {
			case GameSceneTypeCircle:
				kindOfGameKey = CIRCLE_KEY;
				break;
			case GameSceneTypeTime:
				kindOfGameKey = TIME_KEY;
				break;
			case GameSceneTypeAngle:
				kindOfGameKey = ANGLE_KEY;
				break;
			case GameSceneTypeLength:
				if(OptionScene.getLengthState()){
					kindOfGameKey = LENGTH_INCH_KEY;
				}else{
					kindOfGameKey = LENGTH_CM_KEY;
				}
				break;
			default:
				break;
			}
			// Values are boxed into Float so that callers can store them in the maps and unbox
			// them later.
			Float target = new Float(preferences.getFloat(kindOfGameKey + TARGET_KEY + i,
					0));
			Float result = new Float(preferences.getFloat(kindOfGameKey + RESULT_KEY + i,
					0));
			Float error = new Float(preferences.getFloat(kindOfGameKey + ERROR_KEY + i,
					0));
			
			HashMap<String, Float> tmp = new HashMap<String, Float>();
			tmp.put(kindOfGameKey + TARGET_KEY + i, target);
			tmp.put(kindOfGameKey + RESULT_KEY + i, result);
			tmp.put(kindOfGameKey + ERROR_KEY + i, error);
			returnMap.put(i, tmp);
		}
		return returnMap;
	}
	
	/**
	 * Writes the game's whole table to the debug log, one line per slot.
	 */
	public static void printRanking(GameSceneType type) {
		HashMap<Integer, HashMap<String, Float>> dataMap = loadRankig(type);
		String kindOfGameKey = null;
		
		switch (type) {
		case GameSceneTypeCircle:
			kindOfGameKey = CIRCLE_KEY;
			break;
		case GameSceneTypeTime:
			kindOfGameKey = TIME_KEY;
			break;
		case GameSceneTypeAngle:
			kindOfGameKey = ANGLE_KEY;
			break;
		case GameSceneTypeLength:
			if(OptionScene.getLengthState()){
				kindOfGameKey = LENGTH_INCH_KEY;
			}else{
				kindOfGameKey = LENGTH_CM_KEY;
			}
			break;
		default:
			break;
		}
		String printStr = "-----Ranking of" + type + "-----";
		
		for (int i = 0;i < RANKING_COUNT;i++) {
			HashMap<String, Float> tmpMap = dataMap.get(i);
			Float target = tmpMap.get(kindOfGameKey + TARGET_KEY + i);
			Float result = tmpMap.get(kindOfGameKey + RESULT_KEY + i);
			Float error = tmpMap.get(kindOfGameKey + ERROR_KEY + i);
			printStr = printStr + "\n[" + i + "] target:" + target.toString() + " result:" + result.toString() + " error:" + error.toString();
		}
		printStr = printStr + "------------------------------";
		Log.d("RankingScene", printStr);
	}

	/**
	 * Overlay showing one game's table as target, result and error columns; it is an inner class
	 * so that close() can clear the outer layer's sheet fields.
	 */
	protected class RankingSheet extends CCNode {
		
		/**
		 * Tag set on every sheet node.
		 */
		public static final int RANKING_SHEET_TAG = 2;
		protected boolean isFirst = true;
		private boolean isShow_ = false;
		protected GameSceneType type_;

		public boolean isShow() {
			return isShow_;
		}

		public void setShow(boolean isShow_) {
			this.isShow_ = isShow_;
		}

		public RankingSheet(GameSceneType type) {
			this.type_ = type;
			this.setTag(RANKING_SHEET_TAG);
			String gameName = null;
			switch (type) {
			case GameSceneTypeCircle:
				gameName = "circle";
				break;
			case GameSceneTypeTime:
				gameName = "time";
				break;
			case GameSceneTypeAngle:
				gameName = "angle";
				break;
			case GameSceneTypeLength:
				gameName = "length";
				break;
			default:
				break;
			}
			
			//背景
			CCSprite background = CCSprite.sprite(gameName + "/" + gameName + "_background.png");
			// The background is raised to 1.3x scale and shifted down by 10 units; the other parts
			// are placed as fractions of its scaled size, centred on the sheet's origin.
			background.setPosition(background.getPosition().x, background.getPosition().y - 10);
			background.setScale(1.3f);
			this.addChild(background);
			// Scaled size of the background, used as the layout unit for the icon, title, close
			// button, headers, table and rows.
			CGSize backgroundSize = CGSize.make(background.getContentSize().width * background.getScale(),  background.getContentSize().height * background.getScale());

			//アイコン
			CCSprite icon = CCSprite.sprite(gameName + "/" + gameName + "_icon.png");
			icon.setPosition(-backgroundSize.width * 0.28f, backgroundSize.height * 0.35f);
			this.addChild(icon);
			
			//タイトル
			CCSprite title = CCSprite.sprite("ranking/ranking_s.png");
			title.setPosition(icon.getPosition().x + 190f, icon.getPosition().y);
			this.addChild(title);
			
			//閉じるボタン
			CCMenuItemImage close = CCMenuItemImage.item(
					"etc/close.png", "etc/close.png",
					"etc/close.png", this, "close");
			close.setPosition(backgroundSize.width * 0.40f, backgroundSize.height * 0.38f);
			CCMenu closeMenu = CCMenu.menu(close);
			closeMenu.setPosition(0, 0);
			this.addChild(closeMenu);
			
			//target
			CCSprite targetL = CCSprite.sprite("ranking/target_ranking.png");
			targetL.setPosition(-backgroundSize.width * 0.27f, backgroundSize.height * 0.22f);
			this.addChild(targetL);
			
			//result
			CCSprite resultL = CCSprite.sprite("ranking/result_ranking.png");
			resultL.setPosition(0, backgroundSize.height * 0.22f);
			this.addChild(resultL);
			
			//error
			CCSprite errorTitle = CCSprite.sprite("ranking/error_ranking.png");
			errorTitle.setPosition(backgroundSize.width * 0.27f, backgroundSize.height * 0.22f);
			this.addChild(errorTitle);
			
			//表
			CCSprite table = CCSprite.sprite("ranking/" + gameName + "_table.png");
			table.setPosition(0, -backgroundSize.height * 0.145f);
			this.addChild(table);
			
			//ランキングデータ
			HashMap<Integer, HashMap<String, Float>> dataMap = RankingScene.loadRankig(type);
			
			// Builds one row of three labels for each slot, using the game's unit and decimal
			// format: circle "%" with no decimals, time "s" with two, angle "°" with none, and
			// length inch or cm with one.
			for (int i = 0; i < RANKING_COUNT; i++) {
				String KindOfGame = null;
				String unit = null;
				String decimal = "";
				
				//単位
				switch (type) {
				case GameSceneTypeCircle:
					KindOfGame = CIRCLE_KEY;
					unit = "%";
					decimal = "%.0f";
					break;
				case GameSceneTypeTime:
					KindOfGame = TIME_KEY;
					unit = "s";
					decimal = "%.2f";
					break;
				case GameSceneTypeAngle:
					KindOfGame = ANGLE_KEY;
					unit = "°";
					decimal = "%.0f";
					break;
				case GameSceneTypeLength:
					
					if(OptionScene.getLengthState()){
						unit = "\"";
						KindOfGame = LENGTH_INCH_KEY;
					}else{
						unit = "cm";
						KindOfGame = LENGTH_CM_KEY;
					}
					decimal = "%.1f";
					break;
				default:
					break;
				}
				
				HashMap<String, Float> tmpMap = dataMap.get(i);
				float target = tmpMap.get(KindOfGame + TARGET_KEY + i);
				float result = tmpMap.get(KindOfGame + RESULT_KEY + i);
				float error = tmpMap.get(KindOfGame + ERROR_KEY + i);
				// Rows run downward from 7.5% of the background height in steps of 11.3%; for a
				// scaled height of 400, row 0 sits at y 30, row 1 at -15.2 and row 4 at -150.8.
				float height = backgroundSize.height * 0.075f + (-backgroundSize.height * 0.113f * i);
				
				//目標
				CCLabel goalL = CCLabel.makeLabel(String.format(decimal, target) + unit, "Droid Sans", 40);
				goalL.setColor(ccColor3B.ccBLACK);
				goalL.setPosition(-backgroundSize.width * 0.27f, height);
				this.addChild(goalL);
				
				//結果
				CCLabel resultTimeL = CCLabel.makeLabel(String.format(decimal, result) + unit, "Droid Sans", 40);
				resultTimeL.setColor(ccColor3B.ccBLACK);
				resultTimeL.setPosition(0, height);
				this.addChild(resultTimeL);
				
				//誤差
				String errorString;
				// Positive errors get an explicit plus sign except in the circle game; for
				// example, a time error of 0.25 shows as "+0.25s".
				if (error > 0 && type != GameSceneType.GameSceneTypeCircle) {
					errorString = "+" + String.format(decimal, error);
				}else {
					errorString = String.format(decimal, error);
				}
				CCLabel errorL = CCLabel.makeLabel(errorString + unit, "Droid Sans", 40);
				errorL.setColor(ccColor3B.ccBLACK);
				errorL.setPosition(backgroundSize.width * 0.26f, height);
				this.addChild(errorL);
			}
		}
		
		/** 閉じる処理 */
		public void close(Object sender) {
			
			Log.d("RankingScene", "close" + type_);
			SenseUtil.playEffect(R.raw.btn);
			// Only a sheet that is showing removes itself, so a repeated close does nothing.
			if (isShow_) {
				removeSelf();
				isShow_ = false;
				// Clearing all four fields reopens the game buttons, whose guard needs every field
				// to be null.
				circleRanking = null;
				timeRanking = null;
				angleRanking = null;
				lengthRanking = null;
				type_ = null;
				
			}
		}
	}
	
	/**
	 * バックボタンイベントの削除
	 */
	public void onExit() {
		// Unregisters the back-button listener that scene() registered, then removes the ad.
		super.onExit();
		
		((SenseScene)getParent()).removeOnBackButton();

		// The ad calls go through runOnUiThread because the Android activity's views can only be
		// changed on its UI thread.
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				//広告の削除
				((SenseActivity)CCDirector.sharedDirector().getActivity()).delAd();
			}
		});
	}
	
	/**
	 * Routes the hardware back key to backAction with a null sender, which is subject to the same
	 * single-use guard.
	 */
	public void backPressed(SenseScene.BackButtonEvent ev) {
		backAction(null);
	}
	
	/**
	 * Adds the logo anchored at its bottom-right corner to the bottom-right of the display, and
	 * shows the ad on the UI thread to match the removal in onExit.
	 */
	public void onEnter(){
		super.onEnter();
		
		//ロゴの表示
		CCSprite logo = CCSprite.sprite("etc/pdcokinawa.png");
		logo.setScale(SenseUtil.OPTIMIZED_SCALE);
		logo.setAnchorPoint(1, 0);
		logo.setPosition(SenseUtil.DISP_SIZE.width, 0);
		this.addChild(logo);
		
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				//広告の表示
				((SenseActivity)CCDirector.sharedDirector().getActivity()).comAd();
			}
		});
		
	}
}
