/*
 * Runs the length-drawing round: a random target length is shown, the player draws one crayon
 * stroke, and the summed segment lengths are turned from pixels into inches or centimetres,
 * corrected, rounded and scored. The touch callbacks add to distance and pointCount while drawing
 * into crayonDrawLayer. Leaving the drawing band, lifting the finger or a cancel each end in
 * resultViewDisplay, which fills the static result fields and calls endGame. resetGame picks a new
 * target, clears the stroke state and calls startGame again. Touches are ignored while
 * gameStartFlag is false, and while isShowGuide is set only a lift does anything: it closes the
 * guide.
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
import org.cocos2d.types.CGRect;

public class LengthScene extends GameScene{

	// result
	protected static int    retryCount        = 0;									// リトライ回数
	/**
	 * The result fields are static, so they belong to the class rather than to one scene;
	 * resultViewDisplay writes all three values and resetGame clears resultValue and ScoreValue.
	 */
	protected static float  targetValue       = 0;									// 目標値入れる[長さ]
	protected static float  ScoreValue		  = 0;									// 得点計算したもの入れる
	protected static float  resultValue       = 0;									// 実際の結果値入れる[長さ]

    /**
     * Vertical band that counts as the drawing area; ccTouchesMoved only checks y strictly between
     * origin.y and size.height, so x never ends a stroke.
     */
    private static final CGRect TouchRectArea = CGRect.make(0.0f, SenseUtil.OFFSET_Y, SenseUtil.DISP_SIZE.width, SenseUtil.DISP_SIZE.height - SenseUtil.OFFSET_Y);
    
    private float tmpTatgetValue 		= 0.0f;
    /**
     * True only while a drag is inside the band; a lift or cancel while it is false produces no
     * result.
     */
    boolean       isTouching 			= false;
    /**
     * Stroke length in GL pixels while drawing; resultViewDisplay overwrites it in place with the
     * converted length.
     */
    float         distance   			= 0.0f;                        // 書いた線の距離
    /**
     * Counts began, each in-band move and the final lift or cancel; each full 80 of them takes 0.1
     * off the result.
     */
    int pointCount						= 0;
    
    NumberLabel targetNumberLbl;
    CGPoint locationPoint = CGPoint.zero();
    CGPoint previousPoint = CGPoint.zero();
    SenseCrayonDrawLayer crayonDrawLayer;

    protected LengthScene(){
    	// set type.
        type = GameSceneType.GameSceneTypeLength;
		
    	
		CCSprite bg = CCSprite.sprite("etc/background_2.png");
		bg.setScale(SenseUtil.OPTIMIZED_SCALE);
		bg.setPosition(SenseUtil.convertCGPoint(160.0f, 240.0f));
		addChild(bg);

        // draw layer.
        //
        crayonDrawLayer = new SenseCrayonDrawLayer(); 
        crayonDrawLayer.setDrawColor(0.0f, 0.0f, 0.0f, 1.0f);
        addChild(crayonDrawLayer);
        
        // home btn
        //
        CCMenuItemImage home = CCMenuItemImage.item("etc/home.png", "etc/home.png", "etc/home.png", this, "homeAction");
        home.setScale(SenseUtil.OPTIMIZED_SCALE);
        home.setPosition(SenseUtil.convertCGPoint(34.50f, 435.0f));
        // The home item calls homeAction on this scene by its name string, so that method name
        // must stay as written.
        CCMenu homeMenu = CCMenu.menu(home);
        homeMenu.setPosition(0, 0);
        addChild(homeMenu);
        
        CCSprite titleSpr = CCSprite.sprite("length/length_language.png");
        titleSpr.setScale(SenseUtil.OPTIMIZED_SCALE);
        titleSpr.setPosition(SenseUtil.convertCGPoint(158.0f, 445.0f));
        addChild(titleSpr);
        
        // 簡易版オプションINCHかcmか
        if(OptionScene.getLengthState()) {
	        Random gen = new Random();
	        // nextInt(9) gives 0 to 8, so the inch target runs from 0.5 to 4.5 in steps of 0.5;
	        // for example 5 gives 3.0.
	        tmpTatgetValue = (float)gen.nextInt(9) / 2.0f + 0.5f;
	        targetNumberLbl = new NumberLabel(String.format("%.1f", tmpTatgetValue),
	        									NumberLabel.NumberLabel_color.sense2_numberLabel_black,
	        									NumberLabel.NumberLabel_unit.sense2_numberLabel_inch);
	        targetNumberLbl.setScale(0.6f);
	        targetNumberLbl.setPosition(SenseUtil.convertCGPoint(215.0f, 432.0f));
        }else {
	        Random gen = new Random();
	        tmpTatgetValue = (float)gen.nextInt(9) + 1;
	        targetNumberLbl = new NumberLabel(Integer.toString((int)tmpTatgetValue),
	        									NumberLabel.NumberLabel_color.sense2_numberLabel_black,
												NumberLabel.NumberLabel_unit.sense2_numberLabel_cm);
	        targetNumberLbl.setScale(0.65f);
	        targetNumberLbl.setPosition(SenseUtil.convertCGPoint(215.0f, 434.0f));
        }
        addChild(targetNumberLbl);
        
        startGame();
        // Z-order 1 draws the menu bar over the background, drawing layer and labels added at the
        // default order.
        MenuBar menubar = new MenuBar();
        menubar.setPosition(menuBarPosition);
        addChild(menubar,1);
        
        // サウンド
        if(OptionScene.getSoundState()) {
        	SoundLib.sharedSound().loadSound(CCDirector.sharedDirector().getActivity(), R.raw.crayon, 0.2f);
        }else {
        	SoundLib.sharedSound().release(R.raw.crayon);     	
        }
    }
    
    public static SenseScene scene(){
        SenseScene scene = SenseScene.scene();
        CCLayer layer = new LengthScene();    	
        scene.addChild(layer);
        return scene;
    }
    
    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
    	// Gameがスタート状態の時だけ処理を行う（結果画面出てるときはアンタッチ)
    	if(!gameStartFlag) {
    		return false;
    	}
    	
        if(!isShowGuide) {
            checkMoveStart(event.getX(), event.getY());

            // The start point only becomes the origin of the first segment; nothing is drawn until
            // the finger moves.
            previousPoint = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
			pointCount++;
        }
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        // Gameがスタート状態の時だけ処理を行う（結果画面出てるときはアンタッチ)
        if(!gameStartFlag) {
        	return false;
        }

        if(!isShowGuide) {
	        locationPoint = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
	        
	        // Outside the band, moves made before any drawing just carry previousPoint along, so
	        // the first in-band segment starts from the last outside point; the first exit after
	        // drawing ends the stroke.
	        if(TouchRectArea.origin.y < locationPoint.y && locationPoint.y < TouchRectArea.size.height) {
	            isTouching = true;
	
		        // クレヨンの線
				pointCount++;	
	            
				// 以下クレヨン処理
	            crayonDrawLayer.setDrawPointCreate(previousPoint, locationPoint);
	            
	            // 線の距離を加算
	            float dist = (float)Math.sqrt((previousPoint.x - locationPoint.x) * (previousPoint.x - locationPoint.x) + (previousPoint.y - locationPoint.y) * (previousPoint.y - locationPoint.y));
	            distance  += dist;
	            previousPoint = locationPoint;

	            nowTouchX = event.getX();
	            nowTouchY = event.getY();
	        }
	        else {
	        	// 初めてエリアから外れたとき
	            if(isTouching) {
	                isTouching = false;
	                checkMoveEnd();
	                
	                // 外れた場合はresultにする
	                resultViewDisplay();
	            }
	            else {
	            	previousPoint = locationPoint;
	            }
	        }
        }
        return true;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
    	// Gameがスタート状態の時だけ処理を行う（結果画面出てるときはアンタッチ)
    	if(!gameStartFlag) {
    		return false;
    	}
        
    	if(!isShowGuide) {
	        // A tap, or a lift after the stroke already ended by leaving the band, changes
	        // nothing.
	        if(!isTouching) {
	        	return true;
	        }

			// 直前でかいた点をつける
			checkMoveEnd();
	    	
        	isTouching = false;
    		pointCount++;

    		// 以下クレヨン処理
    		locationPoint = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
    		// The lift point is joined and measured without the band check, so it may lie outside
    		// the band.
    		crayonDrawLayer.setDrawPointCreate(previousPoint, locationPoint);

    		// 線の距離を加算
            distance += (float)Math.sqrt((previousPoint.x - locationPoint.x) * (previousPoint.x - locationPoint.x) + (previousPoint.y - locationPoint.y) * (previousPoint.y - locationPoint.y));
    		
            resultViewDisplay();	// 直前の動作が終わったら結果画面を表示
    	}else {
    		// ガイドがついてるときは消すだけで他なにもしない
    		closeGuide();
    	}

    	return true;
    }
    
    /**
     * Behaves like a lift, except that it returns false when no stroke is in progress and does
     * nothing while the guide is shown.
     */
    public boolean ccTouchesCanceld(MotionEvent event) {
    	// Gameがスタート状態の時だけ処理を行う（結果画面出てるときはアンタッチ)
    	if(!gameStartFlag) {
    		return false;
    	}

    	if(!isShowGuide) {
	        if(!isTouching) {
	        	return false;
	        }
	
			// 直前でかいた点をつける
			checkMoveEnd();
	    	
        	isTouching = false;
    		pointCount++;

    		// 以下クレヨン処理
    		locationPoint = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
    		crayonDrawLayer.setDrawPointCreate(previousPoint, locationPoint);

    		// 線の距離を加算
            distance += (float)Math.sqrt((previousPoint.x - locationPoint.x) * (previousPoint.x - locationPoint.x) + (previousPoint.y - locationPoint.y) * (previousPoint.y - locationPoint.y));
            
            // 結果表示に入る
            resultViewDisplay();
    	}
    	return true;
    }


    public void resultViewDisplay() {
       // For example, 320 and 330 dpi average to 325.
       float Dpi = (SenseUtil.deviceDpiSize().width + SenseUtil.deviceDpiSize().height) / 2.0f;
        if(OptionScene.getLengthState()) {
            // inch
            distance /= Dpi;
        } else {
            // cm
            float Dpi_Pixel = 2.54f / Dpi;
            // For example, 500 pixels at 320 dpi give 500 × 2.54 / 320 = 3.96875 cm.
            distance *= Dpi_Pixel;
        }

        // 点の数による補正をかける（80点ごとに0.1引く）
        float mod_err = 0.1f;
        // Integer division runs before the float conversion, so the correction steps: 79 points
        // take off nothing, 80 to 159 take off 0.1, 170 take off 0.2.
        float pointFac = pointCount / 80;
        distance -= pointFac*mod_err;
        
        
        // 下駄履かせる
        if(distance <= 2.5f) {
        	distance += 0.1f;
        }
        
        // Continuing the example with 90 points: 3.96875 − 0.1 = 3.86875, which is above 2.5;
        // round(38.6875) = 39, giving 3.9.
        resultValue = Math.round(distance * 10.0f) / 10.0f;

        targetValue = tmpTatgetValue;
        // The score is rounded to a whole number and made non-negative; retryCount is only logged
        // here, not changed.
        ScoreValue = Math.round(scoreCalc.getScoreCalculateDataforKind(ScoreCalculate.KindOfGame_Key.KindOfGameLength, targetValue, resultValue));
        ScoreValue = Math.abs(ScoreValue);
        
        Log.d("length", "＜Length＞" + " 得点 : " + ScoreValue + " | 現在のリトライ数 : " + retryCount);

        endGame();
    }
    
    @Override
    public void resetGame() {
        Random gen = new Random();
        if(OptionScene.getLengthState()) {
            tmpTatgetValue = (float)gen.nextInt(9) / 2.0f + 0.5f;
            targetNumberLbl.setNumberString(String.format("%.1f", tmpTatgetValue));
        }else {
        	tmpTatgetValue = (float)gen.nextInt(9) + 1;
            targetNumberLbl.setNumberString(Integer.toString((int)tmpTatgetValue));
        }
        
        resultValue = 0.0f;
        ScoreValue = 0.0f;
        pointCount = 0;
        distance = 0.0f;
        // レイヤー初期化
        crayonDrawLayer.clearPoints();
        startGame();
    }
}
