/*
 * Runs the circle-drawing game: the player traces one stroke by touch, and the stroke is drawn in
 * black crayon and recorded as points in GL coordinates. Moves append each new point and draw a
 * segment from the previous one; the end of the touch adds the last point, measures the stroke
 * with TrueCircle and scores it. TrueCircle is an inner class that reads the scene's own points
 * list, so it sees exactly the stroke collected by the touch handlers. Scoring compares the
 * nearest and farthest points to the box centre, scales by the drawing's size, and penalises a gap
 * between the stroke's start and end. resetGame clears the stroke for another try, and onExit
 * drops the list and calculator.
 */
package jp.ok.pdc.sense;

import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

import jp.ok.pdc.sense.sound.SoundLib;

import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class CircleScene extends GameScene {

	/**
	 * These are static, so every CircleScene instance shares them. resultValue first holds the
	 * radius ratio and is later overwritten with the final score.
	 */
	protected static float ScoreValue; // 現在の得点
	protected static float resultValue; // 結果値
	protected static float targetValue; // 目標値
	protected static int retryCount; // リトライ回数
	int effectId;
	/**
	 * Stroke points in drawing order; the touch start is added on the first move, so a finished
	 * stroke always has at least two points.
	 */
	ArrayList<CGPoint> points = new ArrayList<CGPoint>();
	/**
	 * Set on the first move and cleared at touch end, so a tap with no movement is never scored.
	 */
	boolean isTouching = false;

	TrueCircle tc;

	/**
	 * Trails the stroke: it is the start point of the next segment to draw.
	 */
	CGPoint beganPoint;		// TouchEnded で正しく線が引けるように一時的に保存する変数
	CCSprite circleGuide;	// ガイド線のスプライト
	SenseCrayonDrawLayer crayonDrawLayer;

	public static SenseScene scene() {
		SenseScene scene = SenseScene.scene();
		CCLayer layer = new CircleScene();

		scene.addChild(layer);

		return scene;
	}

	protected CircleScene() {
		type = GameSceneType.GameSceneTypeCircle;

		beganPoint = CGPoint.zero();
		tc = new TrueCircle();

		CCSprite spr = CCSprite.sprite("etc/background_2.png");
		spr.setScale(SenseUtil.OPTIMIZED_SCALE);
		spr.setPosition(SenseUtil.convertCGPoint(160, 240));
		addChild(spr);

		// オプション画面で許可されていた場合ガイド線を表示
		if (OptionScene.getGuideState()) {
			circleGuide = CCSprite.sprite("circle/circle_guide.png");
			circleGuide.setScale(SenseUtil.OPTIMIZED_SCALE);
			circleGuide.setPosition(SenseUtil.convertCGPoint(160, 240));
			addChild(circleGuide);
		}

		// 絵を描くためのLayerを生成する
		crayonDrawLayer = new SenseCrayonDrawLayer();
		crayonDrawLayer.setDrawColor(0.0f, 0.0f, 0.0f, 1.0f); // 描画色を黒に設定する
		addChild(crayonDrawLayer);

		// 戻りボタン
		CCMenuItemImage home = CCMenuItemImage.item("etc/home.png", "etc/home.png", "etc/home.png", this, "homeAction");
		home.setScale(SenseUtil.OPTIMIZED_SCALE);
		home.setPosition(SenseUtil.convertCGPoint(34.5f, 435f));
		CCMenu men = CCMenu.menu(home);
		men.setPosition(0, 0);
		addChild(men);

		// タイトルを作成して画面上部に置く
		CCSprite title = CCSprite.sprite("circle/circle_language.png");
		title.setScale(SenseUtil.OPTIMIZED_SCALE);
		title.setPosition(SenseUtil.convertCGPoint(160.0f, 445.0f));
		addChild(title);

		// スコアなどの情報を表示するバーをセット
		startGame(); // ゲームをスタートさせる
		MenuBar bar = new MenuBar();
		bar.setPosition(menuBarPosition);
		addChild(bar, 1);

		// オプションから、SEがONの場合は SE読み込み
		if (OptionScene.getSoundState()) {
			SoundLib.sharedSound().loadSound(
					CCDirector.sharedDirector().getActivity(),
					R.raw.crayon, 0.2f);
		} else {
			// offの場合は開放するべき
			SoundLib.sharedSound().release(R.raw.crayon);
		}

		Log.d("CircleScene", "### Constractor. hash=" + this.hashCode() + " ###");
	}

	// ガイド線をゆっくりと消す
	private void closeGideLine() {
		// ここでガイド線を消す
		if (circleGuide != null) {

			CCFadeOut fo = CCFadeOut.action(2.0f);
			circleGuide.runAction(fo);

		}
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Returns false while gameStartFlag is false. Otherwise it converts the touch to GL
		// coordinates with convertToGL before storing it, the same space the drawn segments use.
		boolean ret = true;

		if (gameStartFlag == false) {
			ret = false;
		}else{
			if (!isShowGuide) {
				beganPoint = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
				checkMoveStart(event.getX(), event.getY());

				if (OptionScene.getGuideState()) {
					closeGideLine();
				}
			}
		}

		return ret;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		CGPoint p1;
		CGPoint p2;
		boolean ret = true;

		if (gameStartFlag == false) {
			ret = false;
		}else{
			if (!isShowGuide) {
				// Only the first move of a stroke adds the touch-start point, so the recorded
				// stroke begins where the finger went down.
				if (!isTouching) {
					points.add(beganPoint);
				}

				nowTouchX = event.getX();
				nowTouchY = event.getY();
				isTouching = true;

				p2 = CCDirector.sharedDirector().convertToGL(CGPoint.make(
						event.getX(), event.getY()));
				// beganPoint をすりかえないと最初の線が引けないので
				// p2 に保存する変数を用意
				p1 = beganPoint;

				points.add(p2);

				// ###################################
				// ##### 実際に線を引くための関数は↓ ######
				// ###################################
				crayonDrawLayer.setDrawPointCreate(p1, p2);

				// Advancing the start point makes the next move draw on from here, giving one
				// connected line.
				beganPoint = p2;
			}
		}
		return ret;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CGPoint p2;
		boolean ret = false;

		if (gameStartFlag == true) {
			if (!isShowGuide) {
				// A touch that ended without moving has no stroke, so it returns before any points
				// are read for scoring.
				if (!isTouching) {
					return true;
				}
				checkMoveEnd();
				isTouching = false;

				p2 = CCDirector.sharedDirector().convertToGL(CGPoint.make(
						event.getX(), event.getY()));
				// beganPoint をすりかえないと最初の線が引けないので
				// p2 に保存する変数を用意
				CGPoint p1 = beganPoint;
				points.add(p2);

				// ###################################
				// ##### 実際に線を引くための関数は↓ ######
				// ###################################
				crayonDrawLayer.setDrawPointCreate(p1, p2);

				// 終了時に計算処理ー
				tc.trueCircleCalc();

				resultViewDisplay();
			}
			// Reached whether or not a stroke was scored, as long as the game has started.
			closeGuide();
			ret = true;
		}
		return ret;
	}

	/**
	 * Follows the same scoring steps as ccTouchesEnded but adds the last point without drawing a
	 * closing segment.
	 */
	public boolean ccTouchesCanceld(MotionEvent event) {
		CGPoint p2;
		boolean ret = false;

		if (gameStartFlag == true) {
			if (isShowGuide) {
				if (!isTouching) {
					return true;
				}
				checkMoveEnd();
				isTouching = false;

				p2 = CCDirector.sharedDirector().convertToGL(CGPoint.make(
						event.getX(), event.getY()));
				points.add(p2);

				// 終了時に計算処理ー
				tc.trueCircleCalc();

				resultViewDisplay();
			}
			closeGuide();
			ret = true;
		}
		return ret;
	}

	// 結果を表す文字を表示する処理
	public void resultViewDisplay() {
		// 得点を設定する
		targetValue = 100;

		// 正円との差を算出
		if (tc.minCircle.radius != 0) {
			// The smallest distance divided by the mean radius: min 80 and max 120 give a mean of
			// 100 and a value of 80. Because min is never above the mean, the value is 0 to 100.
			resultValue = tc.minCircle.radius / tc.trueCircle.radius * 100;
		} else {
			resultValue = 0;
		}

		ScoreValue = (float) Math.round(scoreCalc
				.getScoreCalculateDataforKind(
						ScoreCalculate.KindOfGame_Key.KindOfGameCircle, // circle
						targetValue, resultValue));

		// 絵のサイズで補正をかける
		float coef;
		// Small drawings lose points: a radius over 100 keeps the full score, 75 gives 0.75, and
		// 50 or less gives 0.25.
		if (Math.abs(tc.trueCircle.radius) > 100) {
			coef = 1;
		} else if (Math.abs(tc.trueCircle.radius) > 50) {
			coef = 0.01f * Math.abs(tc.trueCircle.radius);
		} else {
			coef = 0.25f;
		}

		ScoreValue = (float) Math.round(ScoreValue * coef);

		// もし始点と終点が遠い場合得点を下げる
		// 始点と終点を得る
		CGPoint pt1 = points.get(0);
		CGPoint pt2 = points.get(points.size() - 1);

		// 始点と終点の距離
		float dist = CGPoint.ccpDistance(pt1, pt2);

		// 大体の大きさ
		float BigOrSmall = tc.trueCircle.radius * 2;
		// The start-to-end gap as a share of the diameter, capped at 1.
		float MaxCoef = dist / BigOrSmall;

		if (MaxCoef > 1) {
			MaxCoef = 1;
		}

		// 始点と終点の距離によって減点
		if (MaxCoef > 0.75f) {
			// Gaps over three quarters of the diameter cost points: a share of 0.8 gives 0.7, and
			// a full diameter gives 0.5.
			coef = 1.5f - MaxCoef;
		} else {
			coef = 1.0f;
		}
		// There is no rounding after this step, so the final score can be fractional.
		ScoreValue *= coef;

		// 点数は絶対にマイナスになることはないので、Minimum点数補正
		if (ScoreValue < 1) {
			ScoreValue = 1;
		}

		// もし得点がマイナスになったらプラスにして返す
		ScoreValue = Math.abs(ScoreValue);
		resultValue = ScoreValue;

		// 得点計算ここまで

		Log.d("circle", "＜Circle＞ 得点 : " + ScoreValue + " | 現在のリトライ数 : "
				+ CircleScene.retryCount);

		Log.d("circle",
				"### circleGuide.hash="
						+ (circleGuide == null ? "null" : circleGuide
								.hashCode()));

		// スコアの受け渡し及び最終的な加算得点のアニメーション、画面の切り替えまで
		endGame();
	}

	// 線が消された後の処理
	@Override
	public void resetGame() {
		// Clears the score, the stored stroke and the drawn lines, and restores the guide's
		// opacity after the fade, before starting again.
		resultValue = 0;
		ScoreValue = 0;

		// 溜まっていった座標を全て削除する
		points.clear();

		// 線を全て消す
		crayonDrawLayer.clearPoints();

		// ガイド線を表示する場合は描画し直す
		if (OptionScene.getGuideState() && (circleGuide != null)) {
			circleGuide.setOpacity(255);
		}

		// ゲームのすべてを再スタートさせる
		startGame();
	}

	/**
	 * A centre and a radius; TrueCircle writes these fields directly.
	 */
	protected class Circle {
		float radius;
		CGPoint center;

		public Circle() {
			center = new CGPoint();
		}

		public void release() {
			center = null;
		}
	}

	/**
	 * Non-static inner class, so its calculations always read the current points of the scene that
	 * owns it.
	 */
	protected class TrueCircle {
		Circle maxCircle; // 明らかに大きい円
		Circle minCircle; // 明らかに小さい円
		Circle trueCircle; // 真の円

		public TrueCircle() {
			maxCircle = new Circle();
			minCircle = new Circle();
			trueCircle = new Circle();
		}

		public void trueCircleCalc() {
			circleCalc();

			// 内接円と外接円の平均を真円とする
			trueCircle.center.x = minCircle.center.x;
			trueCircle.center.y = minCircle.center.y;
			trueCircle.radius = (minCircle.radius + maxCircle.radius) / 2;
		}

		/*
		 * 内接・外接する円を算出する
		 */
		private void circleCalc() {
			// #1 矩形を求める
			float xMin = SenseUtil.DISP_SIZE.width;
			float yMin = SenseUtil.DISP_SIZE.height;
			float xMax = 0;
			float yMax = 0;

			for (int i = 0; i < points.size(); i++) {
				CGPoint pt = points.get(i);
				// xMin
				if (xMin > pt.x) {
					xMin = pt.x;
				}
				// yMin
				if (yMin > pt.y) {
					yMin = pt.y;
				}

				// xMax
				if (xMax < pt.x) {
					xMax = pt.x;
				}

				// yMax
				if (yMax < pt.y) {
					yMax = pt.y;
				}
			}

			// 矩形の中心を、真円の中心とする
			minCircle.center.x = (xMin + xMax) / 2;
			minCircle.center.y = (yMin + yMax) / 2;
			maxCircle.center.x = minCircle.center.x;
			maxCircle.center.y = minCircle.center.y;

			// Finds the nearest and farthest stroke points from the box centre; these become the
			// inside and outside circles.
			for (int i = 0; i < points.size(); i++) {
				CGPoint pt = points.get(i);

				float radius = (float) Math.sqrt((minCircle.center.x - pt.x)
						* (minCircle.center.x - pt.x)
						+ (minCircle.center.y - pt.y)
						* (minCircle.center.y - pt.y));

				// The first point seeds both radii, so values from an earlier calculation are
				// discarded.
				if (i == 0) {
					minCircle.radius = radius;
					maxCircle.radius = radius;
				} else {
					if (minCircle.radius > radius) {
						minCircle.radius = radius;
					}
					if (maxCircle.radius < radius) {
						maxCircle.radius = radius;
					}
				}
			}
		}

		/**
		 * Called from onExit; after it runs, the centres are null and the object cannot calculate
		 * again.
		 */
		public void release() {
			maxCircle.release();
			minCircle.release();
			trueCircle.release();
			maxCircle = null;
			minCircle = null;
			trueCircle = null;
		}
	}

	// シーンが終わるときに保持しているデータを解放する
	@Override
	public void onExit() {
		// After this, points and tc are null, so the touch handlers and resetGame would throw if
		// called again.
		super.onExit();

		if (points != null) {
			points.clear();
			points = null;
		}
		if (tc != null) {
			tc.release();
			tc = null;
		}
	}

}
