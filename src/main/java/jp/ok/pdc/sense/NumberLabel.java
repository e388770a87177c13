/*
 * Shows a number as a row of tiles from one colored image strip, with an optional unit suffix, as
 * a cocos2d layer. The constructor picks the strip file by color and fixes the unit tiles. Each
 * setNumberString call then rewrites the input into atlas characters, appends the unit, resizes
 * the layer to match and hands the text to the inner CCLabelAtlas. Opacity and action calls are
 * forwarded to that inner label instead of running on the layer itself.
 */
package jp.ok.pdc.sense;

import android.util.Log;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCLabelAtlas;

///@file NumberLabel.java
///@breif 数値イメージ ラベル
public class NumberLabel extends CCLayer {
	
	// 画像のﾌｧｲﾙﾊﾟｽ
	static private final String SENSE2_NUMBER_LABEL_COLOR_BLACK =
		"number/number_black.png";
	static private final String SENSE2_NUMBER_LABEL_COLOR_RED =
		"number/number_red.png";
	static private final String SENSE2_NUMBER_LABEL_COLOR_ORANGE =
"number/number_orange.png";
	static private final String SENSE2_NUMBER_LABEL_COLOR_BLUE =
		"number/number_blue.png";
	static private final String SENSE2_NUMBER_LABEL_COLOR_GREEN =
		"number/number_green.png";
	
	// ﾏｯﾌﾟ画像内の数値画像のﾚｲｱｳﾄを考慮したもの
	// 現在の画像は数値画像が2つ横に並んで存在しているので、
	// こうしている。
	static private final String SENSE2_NUMBER_LABEL_CHAR_0 = "01";
	static private final String SENSE2_NUMBER_LABEL_CHAR_1 = "23";
	static private final String SENSE2_NUMBER_LABEL_CHAR_2 = "45";
	static private final String SENSE2_NUMBER_LABEL_CHAR_3 = "67";
	static private final String SENSE2_NUMBER_LABEL_CHAR_4 = "89";
	static private final String SENSE2_NUMBER_LABEL_CHAR_5 = ":;";
static private final String SENSE2_NUMBER_LABEL_CHAR_6 = "<=";
	static private final String SENSE2_NUMBER_LABEL_CHAR_7 = ">?";
	static private final String SENSE2_NUMBER_LABEL_CHAR_8 = "@A";
	static private final String SENSE2_NUMBER_LABEL_CHAR_9 = "BC";
	
	// %
	static private final String SENSE2_NUMBER_LABEL_CHAR_PERCENT = "DEFG";
	
	// △
	static private final String SENSE2_NUMBER_LABEL_CHAR_PLUS = "()";
	
	// ▼
	static private final String SENSE2_NUMBER_LABEL_CHAR_MINUS = ",-";
	// second
	static private final String SENSE2_NUMBER_LABEL_CHAR_SECOND = "*";
	// colon
	static private final String SENSE2_NUMBER_LABEL_CHAR_COLON = "/";
	// degrees
	static private final String SENSE2_NUMBER_LABEL_CHAR_DEGREES = "+";
	/**
	 * Like percent, the cm and inch units span four tiles each, so each adds 120 pixels of width
	 * after the number.
	 */
	static private final String SENSE2_NUMBER_LABEL_CHAR_CM = "HIJK";
	static private final String SENSE2_NUMBER_LABEL_CHAR_INCH = "LMNO";
	// .
static private final String SENSE2_NUMBER_LABEL_CHAR_DOT = ".";
	
	// 1文字あたりの幅 
	static private final int SENSE2_NUMBER_LABEL_WIDTH = 30;
	// 1文字あたりの高さ
	static private final int SENSE2_NUMBER_LABEL_HEIGHT = 94;
	// 画像内の記号が始まるﾎﾟｲﾝﾄ
	private static final char SENSE2_NUMBER_LABEL_CHAR = '(';	
	
	/**
	 * Inner atlas label that does the drawing; text, opacity and every forwarded action end up on
	 * it.
	 */
	CCLabelAtlas numberLabel;
	/**
	 * Atlas characters appended after every number, with empty meaning no unit. It is set once by
	 * the constructor and read by each setNumberString call, so it must be set before the first
	 * one.
	 */
	String _unitChar;
	
	///@fn public NumberLabel(CharSequence numberString, NumberLabel_color numberLabelColor, NumberLabel_unit numberLabelUnit)
	///@brief init処理
	///@param CharSequence numberString : 表示したい数値文字列
	/// NumberLabel_color numberLabelColor : 数値文字色
	/// NumberLabel_unit numberLabelUnit : 数返値単位
	///@return none
	public NumberLabel(
			CharSequence numberString,
			NumberLabel_color numberLabelColor, NumberLabel_unit numberLabelUnit) {
		
		// Null is treated as empty, which gives a layer showing only the unit tiles, if any.
		if(numberString == null)
			numberString = "";
		
		// A relative anchor at the center makes the layer's position its middle. Because
		// setNumberString resizes the content, the label stays centered as its length changes.
		this.setRelativeAnchorPoint(true);
		this.setAnchorPoint(0.5f, 0.5f);
		
		// Created empty with 30 by 94 tiles. CCLabelAtlas draws each character as the tile at its
		// code point minus '(', so the constant strings above choose tiles by their distance from
		// '('.
		numberLabel = CCLabelAtlas.label("",
				charMapFileNameColor(numberLabelColor),
				SENSE2_NUMBER_LABEL_WIDTH,
				SENSE2_NUMBER_LABEL_HEIGHT, SENSE2_NUMBER_LABEL_CHAR);
		
		// This must run before setNumberString, which reads _unitChar.
		this.setUnitChar(numberLabelUnit);
		this.setNumberString(numberString);
		
		this.addChild(numberLabel);
	}
	
	///@fn public void setNumberString(CharSequence numberString)
	///@brief 表示したい数値文字列をセットする
	///@param CharSequence numberString : 表示したい数値文字列
	///@return none
	public void setNumberString(CharSequence numberString) {
		
		// Example: "12" becomes "2345", two tiles per digit. With the percent unit the text is
		// "2345DEFG", eight tiles, so the content size is 240 by 94.
		CharSequence sString = convertToImageString(numberString);
		
		if (!_unitChar.equals("")) {
			sString = sString.toString().concat(_unitChar);
		}
		
		// Width grows by 30 per atlas character, not per input character, since each digit takes
		// two tiles.
		this.setContentSize(sString.length()*SENSE2_NUMBER_LABEL_WIDTH,
				SENSE2_NUMBER_LABEL_HEIGHT);
		
		numberLabel.setString(sString);
	}
	
///@fn private void setUnitChar(NumberLabel_unit numberLabelUnit)
	///@brief init時に数値のユニットをセットする
	///@param NumberLabel_unit numberLabelUnit : 数値単位
	///@return none
	private void setUnitChar(NumberLabel_unit numberLabelUnit) {
		
		switch (numberLabelUnit) {
			case sense2_numberLabel_none:
				_unitChar = "";
				break;
			case sense2_numberLabel_percent:
				_unitChar = SENSE2_NUMBER_LABEL_CHAR_PERCENT;
				break;
			case sense2_numberLabel_second:
				_unitChar = SENSE2_NUMBER_LABEL_CHAR_SECOND;
				break;
			case sense2_numberLabel_colon:
				_unitChar = SENSE2_NUMBER_LABEL_CHAR_COLON;
				break;
			case sense2_numberLabel_degrees:
				_unitChar = SENSE2_NUMBER_LABEL_CHAR_DEGREES;
				break;
			case sense2_numberLabel_cm:
				_unitChar = SENSE2_NUMBER_LABEL_CHAR_CM;
				break;
			case sense2_numberLabel_inch:
				_unitChar = SENSE2_NUMBER_LABEL_CHAR_INCH;
				break;
			// No enum value reaches this branch; it still leaves _unitChar non-null so
			// setNumberString can read it.
			default:
				_unitChar = "";
				Log.d("NumberLabel", "記号セット時に例外が発生！！");
				break;
		}
	}
	
	///@fn private String charMapFileNameColor(NumberLabel_color numberLabelColor)
	///@brief 表示色を判定して画像ﾌｧｲﾙ名を返す
	///@param NumberLabel_color numberLabelColor : 数値文字色
	///@return String : 画像ﾌｧｲﾙ名
	private String charMapFileNameColor(NumberLabel_color numberLabelColor)
 {
		String fileName;
		switch (numberLabelColor) {
			case sense2_numberLabel_black:
				fileName = SENSE2_NUMBER_LABEL_COLOR_BLACK;
				break;
			case sense2_numberLabel_red:
				fileName = SENSE2_NUMBER_LABEL_COLOR_RED;
				break;
			case sense2_numberLabel_orange:
				fileName = SENSE2_NUMBER_LABEL_COLOR_ORANGE;
				break;
			case sense2_numberLabel_blue:
				fileName = SENSE2_NUMBER_LABEL_COLOR_BLUE;
				break;
			case sense2_numberLabel_green:
				fileName = SENSE2_NUMBER_LABEL_COLOR_GREEN;
				break;
			// Any unmatched color falls back to the black strip, so a file name is always
			// returned.
			default :
				fileName = SENSE2_NUMBER_LABEL_COLOR_BLACK;
				break;
		}
		
		return fileName;
	}
	
	///@fn private CharSequence convertToImageString(CharSequence numberString)
	///@brief 本来の数値文字列から画像に対応した文字列へ変換
	///@param CharSequence numberString : 本来の数値文字列
	///@return CharSequence numberString : 画像用数値文字列
	private CharSequence convertToImageString(CharSequence numberString) {
		
		CharSequence retString = "";

		// Each input character is mapped on its own. A character not listed is logged and dropped,
		// so "1,5" renders like "15" and a fully unknown string yields an empty label.
		for (int i = 0; i < numberString.length(); i++) {
			// This takes the single character at i; it gives the same result as
			// numberString.charAt(i).
			char chr = numberString.subSequence(i, i+1).charAt(0);
			switch (chr) {
				case '0':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_0);
					break;
				case '1':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_1);
					break;
				case '2':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_2);
					break;
				case '3':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_3);
					break;
				case '4':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_4);
					break;
				case '5':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_5);
					break;
				case '6':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_6);
					break;
				case '7':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_7);
					break;
				case '8':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_8);
					break;
				case '9':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_9);
					break;
				case '+':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_PLUS);
					break;
				case '-':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_MINUS);
					break;
				// An input ':' uses the same single tile as the colon unit.
				case ':':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_COLON);
					break;
				// The dot is one tile wide, half a digit's width.
				case '.':
					retString = retString.toString().concat(SENSE2_NUMBER_LABEL_CHAR_DOT);
					break;
				default:
					Log.d("NumberLabel", "文字列判定時に例外が発生！！");
					break;
			}
		}
		return retString;
	}
	
	///@fn public void animationDuration(float duraction, int opacity)
	///@brief 点滅アニメ用にaction追加メソッド
	///@param float 点滅間隔時間, int 用意のopacity
	///@return none
	public void animationDuration(float duration, int opacity) {
		// Stopping first makes a repeated call restart the fade from the current opacity, so two
		// fades never run at once.
		numberLabel.stopAllActions();
		// The opacity fades to the target over the duration and then stays there; the fade does
		// not repeat by itself.
		CCFadeTo fadeTo = CCFadeTo.action(duration, opacity);
		numberLabel.runAction(fadeTo);
	}
	
	///@fn public void setOpacity(int newOpacity)
	///@brief 透過度セット
	///@param int newOpacity : 用意のopacity
	///@return none
	public void setOpacity( int newOpacity ){
		// Opacity is set on the inner label; the layer's own opacity is not touched.
		numberLabel.setOpacity(newOpacity);
	}
	
	///@fn public CCAction runAction(CCAction action)
	///@brief アニメーションセット
	///@param CCAction action : アニメーション
	///@return CCAction : 実行したアニメーション
	@Override
	public CCAction runAction(CCAction action) {
		
		// Forwarding makes moves, fades and other actions apply to the inner label inside this
		// layer, and the caller gets back the action the label runs.
		return numberLabel.runAction(action);
	}
	
	///@fn public void stopAllActions()
	///@brief アニメーションストップ
	///@param none
	///@return none
	@Override
	public void stopAllActions() {
		// Only the inner label's actions are stopped, which matches runAction and
		// animationDuration.
		numberLabel.stopAllActions();
	}
	
	// 色定数
	public static enum NumberLabel_color {
		/**
		 * Each value picks one image strip in charMapFileNameColor.
		 */
		sense2_numberLabel_black,
		sense2_numberLabel_red,
		sense2_numberLabel_orange,
		sense2_numberLabel_blue,
		sense2_numberLabel_green
	};
	
	// 単位
	public static enum NumberLabel_unit {
		/**
		 * With none, no unit characters are appended, and the width depends on the number alone.
		 */
		sense2_numberLabel_none,
		sense2_numberLabel_percent, // DEFG
		sense2_numberLabel_second, // *
		sense2_numberLabel_colon, // /
		sense2_numberLabel_degrees, // +
		sense2_numberLabel_cm, // HIJK
		sense2_numberLabel_inch // LMNO
	};
}
