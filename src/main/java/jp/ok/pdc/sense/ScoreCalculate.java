/*
 * Converts a game's target and measured result into a signed score for one of four game kinds.
 * getScoreCalculateDataforKind checks the result against that kind's tolerance or limits, maps it
 * onto 0..100 with getFrom1to100ScoreCalculate or getFrom1to100ScoreCalculateMargin, then gives
 * the score the sign of the difference. The tolerance and limit fields are static and mutable, so
 * changing one affects every later calculation in every instance.
 */
package jp.ok.pdc.sense;

import android.util.Log;

public class ScoreCalculate {
	
	/**
	 * Each tolerance is the half-width of the accepted band around the target; a difference equal
	 * to it or larger scores zero.
	 */
	public static float LENGTH_TOLERANCE_VALUE = 2.0f;
	public static float TIME_TOLERANCE_VALUE = 2.0f;
	public static float ANGLE_TOLERANCE_VALUE = 10.0f;
	public static float CIRCLE_LIMIT_MIN_VALUE = 60.f;
	public static float CIRCLE_LIMIT_MAX_VALUE = 96.f;
	

	public static enum ScoreKind_Key{
		scorekey,
		targetkey,
		resultkey
	};
	public static enum KindOfGame_Key{
		KindOfGameCircle,
		KindOfGameTime,
		KindOfGameAngle,
		KindOfGameLength,
		KindOfGameAllKeyes
	};
	public static enum UnitKind_Key{
		UnitKindCm,
		UnitKindInch
	};
	
	
	/**
	 * Negative scores mean the result was below the target. Example, Time with target 10 and
	 * result 9: the difference -1 is inside 2, the margin gives 9-(10-2)=1, 1/2*100=50, negated to
	 * -50.
	 */
	public float getScoreCalculateDataforKind(KindOfGame_Key key,float game_target,float game_result){
		
		float result = 0.f;
		float score = 0.f;

		switch (key) {
		case KindOfGameCircle:
			result = game_result;
			if(result > CIRCLE_LIMIT_MAX_VALUE){
				score = 100;
			}else if(result> CIRCLE_LIMIT_MIN_VALUE){
				// Example: 78 gives (78-60)/(96-60)*100 = 50.
				score = (float) Math.round(getFrom1to100ScoreCalculate(result,CIRCLE_LIMIT_MAX_VALUE,CIRCLE_LIMIT_MIN_VALUE));
			}else{
				score = 0;
			}
			break;
		case KindOfGameTime:
			result = game_result - game_target;
			if(Math.abs(result) < TIME_TOLERANCE_VALUE){
				float div = (float) Math.round(game_result*100)/100.f; //小数点2桁以下四捨五入
				score = getFrom1to100ScoreCalculateMargin(TIME_TOLERANCE_VALUE,div,game_target);
			}else{
				score = 0.f;
			}
			break;
		case KindOfGameAngle:
			// Both values are truncated to whole degrees before the check, so 10.9 against a
			// target of 1 differs by 9 and still scores.
			result = (int)game_result - (int)game_target;
			if(Math.abs(result) < ANGLE_TOLERANCE_VALUE){
				score = getFrom1to100ScoreCalculateMargin(ANGLE_TOLERANCE_VALUE,Math.round(game_result),game_target);
			}else{
				score = 0.f;
			}
			break;
		case KindOfGameLength:
			result = game_result - game_target;
			if(Math.abs(result) < LENGTH_TOLERANCE_VALUE){
				float div = (float) Math.round(game_result*10)/10.f; //小数点1桁以下四捨五入
				score = getFrom1to100ScoreCalculateMargin(LENGTH_TOLERANCE_VALUE,div,game_target);
			}else{
				score = 0.f;
			}
			break;
		case KindOfGameAllKeyes:
		default:
			break;
		}
		if(result < 0){
			score = score * -1;
		}
		Log.d("ScoreCalc", "score is " + score);
		// Zero is never returned: a zero score becomes -1 or 1 by the sign of result, with a zero
		// result counting as positive.
		if(score == 0){
			if(result < 0){
				score = -1;
			}else{
				score = 1;
			}
		}
		
		return score;
	}
	
	
	/*
	 * 最小0（calcValが最小値の場合）
	 * 最大100（calcValが最大値の場合）
	 */
	public float getFrom1to100ScoreCalculate(float calcVal,float heighestValue,float lowerValue){

		return ((calcVal - lowerValue)/(heighestValue - lowerValue))*100.f;
	}
	
	/*
	 * 最大100（calcValが最小値の場合）
	 * 最小0（calcValが最大値の場合）
	 */
	public float getFrom1to100ScoreCalculateReverse(float calcVal,float heighestValue,float lowerValue){
		
		return ((heighestValue - calcVal)/(heighestValue - lowerValue))*100.f;
	}
	
	/*
	 * 目標値の上下に許容範囲がある採点
	 * 例：getFrom1to100ScoreCalculateMargin(10,getCalculate,100)
	 * 許容範囲は90～110
	 * 100が目標値（100点）、許容範囲の端で0点
	 */
	public float getFrom1to100ScoreCalculateMargin(float margin_ofval,float getCalculate,float target_val){
		float result = 0.f;
		if(getCalculate - target_val > 0){
			result = target_val + margin_ofval - getCalculate;
		}else{
			result = getCalculate - (target_val - margin_ofval);
		}
		// Both sides of the band fall linearly from 100 at the target to 0 at its edges; outside
		// the band the value goes negative.
		return (result / Math.abs(margin_ofval))*100.f;
	}
	
}
