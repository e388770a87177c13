/*
 * Draws a cocos2d figure whose shape reflects four test results. The time score widens or narrows
 * the body, the length score stretches the arms, the angle score stretches the legs, and the
 * circle score picks a deformed head. Each score setter stores a score and a signed error, then
 * updateSenseDoll lays out every part again in a fixed order: body first, because feet, arms and
 * head are placed from the body's scale and position. A score of zero or below hides that part and
 * shows a guide outline instead. Eye images come from one score, chosen by the type field, plus a
 * random draw, and may start a DollEffect animation. Wink dolls also run a scheduled blink loop
 * until dollAnimationOff.
 */
package jp.ok.pdc.sense;

import android.util.Log;

import java.util.Random;

import jp.ok.pdc.sense.DollEffect.Effect;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;

public class SenseDoll extends CCNode {
	
	/**
	 * Head textures for each circle-score band; updateHead swaps the head sprite's texture to one
	 * of these instead of creating new sprites.
	 */
	private final static String HUMAN_HEAD_70 = "human/head/head70.png";
	private final static String HUMAN_HEAD_80 = "human/head/head80.png";
	private final static String HUMAN_HEAD_90 = "human/head/head90.png";
	private final static String HUMAN_HEAD_NORMAL = "human/head/head.png";
	
	private final static String HUMAN_HEAD_10_1 = "human/head/head10_1.png";
	private final static String HUMAN_HEAD_10_2 = "human/head/head10_2.png";
	
	/**
	 * The *_LEFT eye constants name files ending in _right, and the *_RIGHT constants name files
	 * ending in _left. lEye always takes the LEFT constant and rEye the RIGHT one, so keep each
	 * pair together when adding eyes.
	 */
	private final static String HUMAN_EYE_10_LEFT = "human/eye/10_right.png";
	private final static String HUMAN_EYE_11_LEFT = "human/eye/11_right.png";
	private final static String HUMAN_EYE_10_RIGHT = "human/eye/10_left.png";
	private final static String HUMAN_EYE_11_RIGHT = "human/eye/11_left.png";
	private final static String HUMAN_BODY_NORMAL = "human/body.png";
	private final static String HUMAN_BOTTOM_NORMAL = "human/foot_top.png";
	private final static String HUMAN_ARM_RIGHT_NORMAL = "human/arm_right_1.png";
	private final static String HUMAN_ARM_LEFT_NORMAL = "human/arm_right_1.png";
	
	private final static String HUMAN_HAND_RIGHT_NORMAL = "human/hand_left.png";
	private final static String HUMAN_HAND_LEFT_NORMAL = "human/hand_right.png";
	private final static String HUMAN_LEG_RIGHT_NORMAL = "human/foot_right.png";
	private final static String HUMAN_LEG_LEFT_NORMAL = "human/foot_left.png";
	
	private final static String HUMAN_FOOT_RIGHT_NORMAL = "human/foot_left_2.png";
	private final static String HUMAN_FOOT_LEFT_NORMAL = "human/foot_right_2.png";
	
	
	private final static String HUMAN_HEAD_60 = "human/head/head60.png";
	private final static String HUMAN_HEAD_50 = "human/head/head50.png";
	private final static String HUMAN_HEAD_40 = "human/head/head40.png";
	
	private final static String HUMAN_HEAD_30 = "human/head/head30.png";	
	private final static String HUMAN_HEAD_20 = "human/head/head20.png";

	
	private final static String HUMAN_EYE_1_RIGHT = "human/eye/1_left.png";
	private final static String HUMAN_EYE_2_RIGHT = "human/eye/2_left.png";
	private final static String HUMAN_EYE_3_RIGHT = "human/eye/3_left.png";
	private final static String HUMAN_EYE_4_RIGHT = "human/eye/4_left.png";
	private final static String HUMAN_EYE_5_RIGHT = "human/eye/5_left.png";
	private final static String HUMAN_EYE_6_RIGHT = "human/eye/6_left.png";
	private final static String HUMAN_EYE_7_RIGHT = "human/eye/7_left.png";
	private final static String HUMAN_EYE_8_RIGHT = "human/eye/8_left.png";
	private final static String HUMAN_EYE_9_RIGHT = "human/eye/9_left.png";
	private final static String HUMAN_EYE_12_RIGHT = "human/eye/12_left.png";
	private final static String HUMAN_EYE_14_RIGHT = "human/eye/14_left.png";
	private final static String HUMAN_EYE_16_RIGHT = "human/eye/16_left.png";	
	private final static String HUMAN_EYE_17_RIGHT = "human/eye/17_left.png";	
	private final static String HUMAN_EYE_18_RIGHT = "human/eye/18_left.png";
	private final static String HUMAN_EYE_20_RIGHT = "human/eye/20_left.png";
	private final static String HUMAN_EYE_21_RIGHT = "human/eye/21_left.png";
	
	
	private final static String HUMAN_EYE_1_LEFT = "human/eye/1_right.png";
	private final static String HUMAN_EYE_2_LEFT = "human/eye/2_right.png";
	private final static String HUMAN_EYE_3_LEFT = "human/eye/3_right.png";
	private final static String HUMAN_EYE_4_LEFT = "human/eye/4_right.png";
	private final static String HUMAN_EYE_5_LEFT = "human/eye/5_right.png";
	private final static String HUMAN_EYE_6_LEFT = "human/eye/6_right.png";
	private final static String HUMAN_EYE_7_LEFT = "human/eye/7_right.png";
	private final static String HUMAN_EYE_8_LEFT = "human/eye/8_right.png";
	private final static String HUMAN_EYE_9_LEFT = "human/eye/9_right.png";
	private final static String HUMAN_EYE_12_LEFT = "human/eye/12_right.png";
	private final static String HUMAN_EYE_14_LEFT = "human/eye/14_right.png";
	private final static String HUMAN_EYE_16_LEFT = "human/eye/16_right.png";	
	private final static String HUMAN_EYE_17_LEFT = "human/eye/17_right.png";	
	private final static String HUMAN_EYE_18_LEFT = "human/eye/18_right.png";
	private final static String HUMAN_EYE_20_LEFT = "human/eye/20_right.png";
	private final static String HUMAN_EYE_21_LEFT = "human/eye/21_right.png";

	/**
	 * Guide outlines, shown in place of a part while its score is zero or below.
	 */
	private final static String HUMAN_GUIDE_HEAD = "human/human_guide/head_guide.png";
	private final static String HUMAN_GUIDE_BODY = "human/human_guide/body_guide.png";	
	private final static String HUMAN_GUIDE_FOOT = "human/human_guide/foot_guide.png";
	private final static String HUMAN_GUIDE_ARM_LEFT = "human/human_guide/arm_left_guide2.png";
	private final static String HUMAN_GUIDE_ARM_RIGHT = "human/human_guide/arm_right_guide2.png";

	
	/**
	 * All sprites are built at field initialisation, before the constructor body runs, so the
	 * constructor only attaches and anchors them. Until onExit, each part keeps the same sprite;
	 * only its texture, scale, position or visibility change.
	 */
	private CCSprite head = CCSprite.sprite(HUMAN_HEAD_NORMAL);
	
	private CCSprite rEye = CCSprite.sprite(HUMAN_EYE_1_RIGHT);
	private CCSprite lEye = CCSprite.sprite(HUMAN_EYE_1_LEFT);
	private CCSprite body = CCSprite.sprite(HUMAN_BODY_NORMAL);
	private CCSprite bottom = CCSprite.sprite(HUMAN_BOTTOM_NORMAL);
	
	private CCSprite rArm = CCSprite.sprite(HUMAN_ARM_RIGHT_NORMAL);
	private CCSprite lArm = CCSprite.sprite(HUMAN_ARM_LEFT_NORMAL);
	private CCSprite rHand = CCSprite.sprite(HUMAN_HAND_RIGHT_NORMAL);
	private CCSprite lHand = CCSprite.sprite(HUMAN_HAND_LEFT_NORMAL);
	
	private CCSprite rLeg = CCSprite.sprite(HUMAN_LEG_RIGHT_NORMAL);
	private CCSprite lLeg = CCSprite.sprite(HUMAN_LEG_LEFT_NORMAL);
	private CCSprite rFoot = CCSprite.sprite(HUMAN_FOOT_RIGHT_NORMAL);
	private CCSprite lFoot = CCSprite.sprite(HUMAN_FOOT_LEFT_NORMAL);
	
	private CCSprite guideHead = CCSprite.sprite(HUMAN_GUIDE_HEAD);
	private CCSprite guideBody = CCSprite.sprite(HUMAN_GUIDE_BODY);
	private CCSprite guideLeg = CCSprite.sprite(HUMAN_GUIDE_FOOT);
	private CCSprite guideLArm = CCSprite.sprite(HUMAN_GUIDE_ARM_LEFT);
	private CCSprite guideRArm = CCSprite.sprite(HUMAN_GUIDE_ARM_RIGHT);
	
	/**
	 * A score of -1 marks a test with no result yet, and every update treats any score of zero or
	 * below as missing. Errors are signed: above zero picks the larger deformation of a band, zero
	 * or below picks the smaller one.
	 */
	private float circleScore = -1.0f;
	private float circleError = -1.0f;
	private float timeScore = -1.0f;
	private float timeError = -1.0f;
	private float angleScore = -1.0f;
	private float angleError = -1.0f;
	private float lengthScore = -1.0f;
	private float lengthError = -1.0f;
	
	/**
	 * Selects which score drives the eye choice; each setter overwrites it, so the last setter
	 * called wins.
	 */
	GameSceneType type = GameSceneType.GameSceneTypeNone;
	/**
	 * perfect forces the best eyes, wink starts the blink loop, and effect gates the DollEffect
	 * animation.
	 */
	protected boolean perfect = false;
	protected boolean wink = false;
	protected boolean isCloseEyes = false;
	protected boolean effect = true;
	
	DollEffect dollEffect = DollEffect.node(Effect.NONE);
	
	/**
	 * Shared by every doll and read only when type is GameSceneTypeDebug, so the eye band can be
	 * set directly.
	 */
	public static float anyValueEyes = 0.0f;
	
	/**
	 * Returns the same fresh doll as doll(), typed as CCNode for callers that only need a node.
	 */
	public static CCNode node() {
		return doll();
	}
	
	public SenseDoll() {
		
		// Children with equal z order draw in insertion order, so this sequence layers the figure.
		// Guides and legs are lowest, then the bottom, then arms and hands under the body, the
		// head over the body, the eyes over the head, and the effect on top.
		addChild(guideLeg);
		
		addChild(lLeg);
		// Each leg hangs from near its top edge (y 0.9) at its inner side, so a Y scale stretches
		// it downward from the hip.
		lLeg.setAnchorPoint(1.0f, 0.9f);
		
		addChild(rLeg);
		rLeg.setAnchorPoint(0.0f, 0.9f);
		
		addChild(lFoot);
		lFoot.setAnchorPoint(0.4f, 0.5f);
	
		addChild(rFoot);
		rFoot.setAnchorPoint(0.6f, 0.5f);
		
		addChild(bottom);
		
		addChild(guideLArm);
		guideLArm.setAnchorPoint(0.1f, 1.0f);
		addChild(guideRArm);
		guideRArm.setAnchorPoint(0.9f, 1.0f);
		
		// Arms hang from their top centre and are tilted 35 degrees outward. updateArm places the
		// hands using this rotation, so changing it moves the hands too.
		addChild(rArm);
		rArm.setScaleX(0.85f);
		rArm.setAnchorPoint(0.5f, 0.95f);
		rArm.setRotation(35f);
		
		addChild(lArm);
		lArm.setScaleX(0.85f);
		lArm.setAnchorPoint(0.5f, 0.95f);
		lArm.setRotation(-35f);
		
		addChild(rHand);
		addChild(lHand);
		
		addChild(guideBody);
		addChild(body);
		addChild(guideHead);
		guideHead.setAnchorPoint(0.5f, 0.1f);
		addChild(head);
		// The head is anchored near its bottom, so the position set by updateHead marks the neck
		// and taller head images grow upward.
		head.setAnchorPoint(0.5f, 0.1f);
		addChild(rEye);
		rEye.setAnchorPoint(0.75f, 0.5f);
		addChild(lEye);
		lEye.setAnchorPoint(0.25f, 0.5f);
		addChild(dollEffect);
		
		Log.d("SenseDoll", "----- SenseDoll()こんすとらくた  " + hashCode() + " -----");
		
		// Lays out with all scores at -1, so the first frame shows only the guides for body, arms,
		// legs and head.
		updateSenseDoll();
		
	}
	
	public static SenseDoll doll() {
		return new SenseDoll();
	}
	
	/**
	 * Sets perfect and turns the effect off before the setters, so each relayout uses those flags.
	 * Every setter passes 100 with zero error, which takes the exact-100 branch in every update.
	 * The last setter leaves type at Length, so the eyes follow lengthScore.
	 */
	public static SenseDoll perfectDoll() {
		SenseDoll doll = doll();
		doll.perfect = true;
		doll.effect = false;
		
		doll.setCircleScore(100, 0.0f);
		doll.setTimeScore(100, 0.0f);
		doll.setAngleScore(100, 0.0f);
		doll.setLengthScore(100, 0.0f);
		return doll;
	}
	
	/**
	 * The scores are set again because perfectDoll's setter calls ran before wink was true. This
	 * second pass reaches updateEyes with wink set, which schedules the first closeEyes.
	 */
	public static SenseDoll winkDoll() {
		SenseDoll doll = perfectDoll();
		doll.wink = true;
		
		doll.setCircleScore(100, 0.0f);
		doll.setTimeScore(100, 0.0f);
		doll.setAngleScore(100, 0.0f);
		doll.setLengthScore(100, 0.0f);
		return doll;
	}

	
	/**
	 * Returns the live sprite; any change made through it lasts only until the next setter lays
	 * the doll out again.
	 */
	public CCSprite getHead() {
		return head;
	}
	public CCSprite getREye() {
		return rEye;
	}
	
	public CCSprite getLEye() {
		return lEye;
	}
	
	public CCSprite getBody() {
		return body;
	}
	
	public CCSprite getBottom() {
		return bottom;
	}
	
	public CCSprite getRArm() {
		return rArm;
	}
	
	public CCSprite getLArm() {
		return lArm;
	}
	
	public CCSprite getRHand() {
		return rHand;
	}
	
	public CCSprite getLHand() {
		return lHand;
	}
	
	public CCSprite getRLeg() {
		return rLeg;
	}
	
	public CCSprite getLLeg() {
		return lLeg;
	}
	
	public CCSprite getRFoot() {
		return rFoot;
	}
	
	public CCSprite getLFoot() {
		return lFoot;
	}
	
	public float getCircleScore() {
		return circleScore;
	}
	
	/**
	 * Stores the result, points the eye choice at the circle test and lays out every part again,
	 * not only the head.
	 */
	public void setCircleScore(float circleScore, float error) {
		this.circleScore = circleScore;
		this.circleError = error;
		type = GameSceneType.GameSceneTypeCircle;
		
		Log.d("SenseDoll", "----- SenseDoll.setCircleScore()  " + hashCode() + " -----");
		
		updateSenseDoll();
	}
	
	public float getCircleError() {
		return circleError;
	}
	
	public float getTimeScore() {
		return timeScore;
	}
	
	/**
	 * Same pattern as setCircleScore, for the time test, which drives the body width.
	 */
	public void setTimeScore(float timeScore, float error) {
		this.timeScore = timeScore;
		this.timeError = error;
		type = GameSceneType.GameSceneTypeTime;
		
		updateSenseDoll();
	}
	
	public float getTimeError() {
		return timeError;
	}
	
	public float getAngleScore() {
		return angleScore;
	}
	
	/**
	 * Same pattern for the angle test, which drives the leg length.
	 */
	public void setAngleScore(float angleScore, float error) {
		this.angleScore = angleScore;
		this.angleError = error;
		type = GameSceneType.GameSceneTypeAngle;
		
		updateSenseDoll();
	}
	
	public float getAngleError() {
		return angleError;
	}
	
	public float getLengthScore() {
		return lengthScore;
	}
	
	/**
	 * Same pattern for the length test, which drives the arm length.
	 */
	public void setLengthScore(float lengthScore, float error) {
		this.lengthScore = lengthScore;
		this.lengthError = error;
		type = GameSceneType.GameSceneTypeLength;
		updateSenseDoll();
	}
	
	public float getLengthError() {
		return lengthError;
	}
	
	/**
	 * The order matters. updateBody sets the body's X scale, which updateFoot, updateArm and
	 * updateHead all read. updateHead must run before updateEyes because the effect node is placed
	 * from the head's position.
	 */
	private void updateSenseDoll() {
		
		Log.d("SenseDoll", "updateSenseDoll() doll(effect)=" + dollEffect.hashCode() + "  effect=" + effect);
		
		updateBody();
		updateFoot();
		updateArm();
		updateHead();
		updateEyes();
		
	}
	
	/**
	 * Maps timeScore to the body's X scale in ten-point bands. Exactly 100 gives 1.0; each lower
	 * band widens more when timeError is above zero and narrows when it is not. Example: 85 with
	 * error 0.3 gives 1.35, and with error -0.3 gives 0.85. A band's lower edge belongs to the
	 * band below, so exactly 90 uses the above-80 band.
	 */
	private void updateBody() {
		
		body.setVisible(true);
		guideBody.setVisible(false);
		
		if(timeScore == 100.0f) {
			// setScale also resets the Y scale to 1, which the other branches leave untouched.
			body.setScale(1.0f);
		}
		else if(timeScore > 90.0f) {
			if(timeError > 0.0f) {
				body.setScaleX(1.2f);
			}
			else {
				body.setScaleX(0.95f);
			}
		}
		else if(timeScore > 80.0f) {
			if(timeError > 0.0f) {
				body.setScaleX(1.35f);
			}
			else {
				body.setScaleX(0.85f);
			}
		}
		else if(timeScore > 70.0f) {
			if(timeError > 0.0f) {
				body.setScaleX(1.5f);
			}
			else {
				body.setScaleX(0.82f);
			}
		}
		else if(timeScore > 60.0f) {
			if(timeError > 0.0f) {
				body.setScaleX(1.7f);
			}
			else {
				body.setScaleX(0.79f);
			}
		}
		else if(timeScore > 50.0f) {
			if(timeError > 0.0f) {
				body.setScaleX(1.8f);
			}
			else {
				body.setScaleX(0.76f);
			}
		}
		else if(timeScore > 40.0f) {
			if(timeError > 0.0f) {
				body.setScaleX(1.9f);
			}
			else {
				body.setScaleX(0.73f);
			}
		}
		else if(timeScore > 30.0f) {
			if(timeError > 0.0f) {
				body.setScaleX(2.0f);
			}
			else {
				body.setScaleX(0.71f);
			}
		}
		else if(timeScore > 20.0f) {
			if(timeError > 0.0f) {
				body.setScaleX(2.1f);
			}
			else {
				body.setScaleX(0.70f);
			}
		}
		
		else if(timeScore > 10.0f) {
			if(timeError > 0.0f) {
				body.setScaleX(2.2f);
			}
			else {
				body.setScaleX(0.69f);
			}
		}
		else if(timeScore > 0.0f) {
			if(timeError > 0.0f) {
				body.setScaleX(2.3f);
			}
			else {
				body.setScaleX(0.68f);
			}
		}
		else {
			// Zero or below, including the initial -1: hide the body, reset its width for the
			// parts placed from it, and show the guide.
			body.setVisible(false); body.setScaleX(1.0f);
			guideBody.setVisible(true);
		}
	}
	
	
	
	/**
	 * Shows the arms, sets their shoulder points from the body, picks their length from
	 * lengthScore, and then hangs the hands from the tips of the tilted arms.
	 */
	private void updateArm() {
		
		lArm.setVisible(true);
		rArm.setVisible(true);
		lHand.setVisible(true);
		rHand.setVisible(true);
		
		guideLArm.setVisible(false);
		guideRArm.setVisible(false);
		
		// Shoulder offset from the body centre: 0.3 of the scaled width sideways and 0.4 of the
		// scaled height up. For example, width 100 at scaleX 1.5 gives x = 45.
		CGPoint pnt = CGPoint.make(
				body.getContentSize().width * body.getScaleX() * 0.3f,
				body.getContentSize().height * body.getScaleY() * 0.4f
				);
		
		// For time scores above 0 and below 80 the shoulders drop to 0.27 of the body height; only
		// the height changes.
		if(timeScore > 0.0f && timeScore < 80.0f) {
			pnt.x = body.getContentSize().width * body.getScaleX() * 0.3f;
			pnt.y = body.getContentSize().height * body.getScaleY() * 0.27f;
		}
		
		lArm.setPosition(pnt);
		
		// Mirror of the left shoulder on the negative x side.
		pnt = CGPoint.make(
				-body.getContentSize().width * body.getScaleX() * 0.3f,
				body.getContentSize().height * body.getScaleY() * 0.4f
				);
		
		if(timeScore > 0.0f && timeScore < 80.0f) {
			pnt.x = -body.getContentSize().width * body.getScaleX() * 0.3f;
			pnt.y = body.getContentSize().height * body.getScaleY() * 0.27f;
		}
		
		rArm.setPosition(pnt);
		
		float armScale = 1.5f;
		
		lArm.setScaleY(armScale);
		rArm.setScaleY(armScale);
		
		// lengthScore picks the arm Y scale around a base of 1.5, in steps of 0.05 per band. An
		// error above zero lengthens the arm; otherwise it shortens. Example: 45 with error 0.2
		// gives 1.8, and with error -0.2 gives 1.2.
		if(lengthScore == 100.0f) {
			armScale = 1.5f;
		}
		else if(lengthScore > 90.0f) {
			if(lengthError > 0.0f) {
				armScale = 1.55f;
			}
			else {
				armScale = 1.45f;
			}
		}
		else if(lengthScore > 80.0f) {
			if(lengthError > 0.0f) {
				armScale = 1.6f;
			}
			else {
				armScale = 1.4f;
			}
		}
		else if(lengthScore > 70.0f) {
			if(lengthError > 0.0f) {
				armScale = 1.65f;
			}
			else {
				armScale = 1.35f;
			}
		}
		else if(lengthScore > 60.0f) {
			if(lengthError > 0.0f) {
				armScale = 1.7f;
			}
			else {
				armScale = 1.3f;
			}
		}
		else if(lengthScore > 50.0f) {
			if(lengthError > 0.0f) {
				armScale = 1.75f;
			}
			else {
				armScale = 1.25f;
			}
		}
		else if(lengthScore > 40.0f) {
			if(lengthError > 0.0f) {
				armScale = 1.8f;
			}
			else {
				armScale = 1.2f;
			}
		}
		else if(lengthScore > 30.0f) {
			if(lengthError > 0.0f) {
				armScale = 1.85f;
			}
			else {
				armScale = 1.15f;
			}
		}
		else if(lengthScore > 20.0f) {
			if(lengthError > 0.0f) {
				armScale = 1.9f;
			}
			else {
				armScale = 1.1f;
			}
		}
		else if(lengthScore > 10.0f) {
			if(lengthError > 0.0f) {
				armScale = 1.95f;
			}
			else {
				armScale = 1.05f;
			}
		}
		else if(lengthScore > 0.0f) {
			if(lengthError > 0.0f) {
				armScale = 2.0f;
			}
			else {
				armScale = 1.0f;
			}
		}
		else {
			// No length result: show the guide arms at 1.5 scale beside the body and hide the real
			// arms and hands. armScale keeps 1.5.
			guideLArm.setVisible(true);
			guideRArm.setVisible(true);
			
			guideRArm.setScale(1.5f);
			guideLArm.setScale(1.5f);
			
			guideLArm.setPosition(
					body.getPosition().x + body.getContentSize().width * body.getScaleX() * 0.4f,
					body.getPosition().y + body.getContentSize().height * 0.42f
					);
			guideRArm.setPosition(
					body.getPosition().x - body.getContentSize().width * body.getScaleX() * 0.4f,
					body.getPosition().y + body.getContentSize().height * 0.42f
					);
			
			lArm.setVisible(false);
			rArm.setVisible(false);
			lHand.setVisible(false);
			rHand.setVisible(false);
			
		}
		
		lArm.setScaleY(armScale);
		rArm.setScaleY(armScale);
		
		// Each hand sits 0.75 of the scaled arm length straight below the shoulder, then is
		// rotated about the shoulder by the arm's rotation so it follows the tilted arm. The
		// rotation is negated because cocos2d node rotation runs clockwise while ccpRotateByAngle
		// turns counter-clockwise. For example, rArm at 35 degrees is rotated by -35 degrees.
		pnt = CGPoint.make(
				lArm.getPosition().x,
				lArm.getPosition().y - lArm.getContentSize().height * lArm.getScaleY() * 0.75f
				);
		
		pnt = CGPoint.ccpRotateByAngle(pnt, lArm.getPosition(), ccMacros.CC_DEGREES_TO_RADIANS(-lArm.getRotation()));
		lHand.setPosition(pnt);
		
		pnt = CGPoint.make(
				rArm.getPosition().x,
				rArm.getPosition().y - rArm.getContentSize().height * rArm.getScaleY() * 0.75f
				);
		
		pnt = CGPoint.ccpRotateByAngle(pnt, rArm.getPosition(), ccMacros.CC_DEGREES_TO_RADIANS(-rArm.getRotation()));
		rHand.setPosition(pnt);
		
	}
	
	/**
	 * Hangs the bottom under the body, the legs from the bottom's edges and the feet from the leg
	 * ends; angleScore sets the leg length.
	 */
	private void updateFoot() {
		
		// The bottom sits 0.53 of the unscaled body height below the body centre and copies the
		// body's width scale, so it widens with the body.
		bottom.setPosition(0, body.getPosition().y - body.getContentSize().height * 0.53f);
		bottom.setScaleX(body.getScaleX());
		
		// Legs hang at the bottom's outer edges, half its scaled width to either side and a
		// quarter of its height down.
		lLeg.setPosition(
				bottom.getContentSize().width * bottom.getScaleX() * 0.5f,
				bottom.getPosition().y - bottom.getContentSize().height * 0.25f
				);
		
		rLeg.setPosition(
				-bottom.getContentSize().width * bottom.getScaleX() * 0.5f,
				bottom.getPosition().y - bottom.getContentSize().height * 0.25f
				);
		
		lLeg.setVisible(true);
		rLeg.setVisible(true);
		lFoot.setVisible(true);
		rFoot.setVisible(true);
		bottom.setVisible(true);
		guideLeg.setVisible(false);
		
		float legScale = 1.0f;
		
		// angleScore picks the leg length around 1.0. An error above zero lengthens it by 0.2 per
		// band, up to 3.0; otherwise it shortens by 0.1 per band, down to 0.01. Example: 65 with
		// error 0.5 gives 1.8, and with error 0 gives 0.6.
		if(angleScore == 100.0f) {
			legScale = 1.0f;
		}
		else if(angleScore > 90.0f) {
			if(angleError > 0.0f) {
				legScale = 1.2f;
			}
			else {
				legScale = 0.9f;
			}
		}
		else if(angleScore > 80.0f) {
			if(angleError > 0.0f) {
				legScale = 1.4f;
			}
			else {
				legScale = 0.8f;
			}
		}
		else if(angleScore > 70.0f) {
			if(angleError > 0.0f) {
				legScale = 1.6f;
			}
			else {
				legScale = 0.7f;
			}
		}
		else if(angleScore > 60.0f) {
			if(angleError > 0.0f) {
				legScale = 1.8f;
			}
			else {
				legScale = 0.6f;
			}
		}
		else if(angleScore > 50.0f) {
			if(angleError > 0.0f) {
				legScale = 2.0f;
			}
			else {
				legScale = 0.5f;
			}
		}
		else if(angleScore > 40.0f) {
			if(angleError > 0.0f) {
				legScale = 2.2f;
			}
			else {
				legScale = 0.4f;
			}
		}
		else if(angleScore > 30.0f) {
			if(angleError > 0.0f) {
				legScale = 2.4f;
			}
			else {
				legScale = 0.3f;
			}
		}
		else if(angleScore > 20.0f) {
			if(angleError > 0.0f) {
				legScale = 2.6f;
			}
			else {
				legScale = 0.2f;
			}
		}
		else if(angleScore > 10.0f) {
			if(angleError > 0.0f) {
				legScale = 2.8f;
			}
			else {
				legScale = 0.1f;
			}
		}
		else if(angleScore > 0.0f) {
			if(angleError > 0.0f) {
				legScale = 3.0f;
			}
			else {
				legScale = 0.01f;
			}
		}
		else {
			// No angle result: hide the whole lower body and show the guide legs 0.9 of the body
			// height below its centre.
			lLeg.setVisible(false);
			rLeg.setVisible(false);
			lFoot.setVisible(false);
			rFoot.setVisible(false);
			bottom.setVisible(false);
			guideLeg.setVisible(true);
			guideLeg.setPosition(0, body.getPosition().y - body.getContentSize().height * 0.9f);
		}
		
		lLeg.setScaleY(legScale);
		rLeg.setScaleY(legScale);
		
		// Feet go 0.85 of the scaled leg length below the hip. Unlike the hands, no rotation is
		// applied, because the legs are never rotated.
		lFoot.setPosition(
				lLeg.getPosition().x,
				lLeg.getPosition().y - lLeg.getContentSize().height * lLeg.getScaleY() * 0.85f);
		
		rFoot.setPosition(
				rLeg.getPosition().x,
				rLeg.getPosition().y - rLeg.getContentSize().height * rLeg.getScaleY() * 0.85f);
		
		
		
	}
	
	
	/**
	 * Places the head on the body, picks its texture from circleScore, and moves the eyes to fit
	 * each head image. Eye positions are fractions of the scaled head size, measured from the
	 * head's anchor.
	 */
	private void updateHead() {
		
		// The neck is at 0.45 of the scaled body height above the body centre (0.5 times 0.9); the
		// guide shares the same spot.
		head.setPosition(0, body.getPosition().y + body.getContentSize().height * body.getScaleY() * 0.5f * 0.9f);
		guideHead.setPosition(0, body.getPosition().y + body.getContentSize().height * body.getScaleY() * 0.5f * 0.9f);
		
		
		// Default eye layout, also kept when the score is unset. Eye scale is reset to 1 here so
		// the half scale of the lowest band does not carry over to the next update.
		lEye.setPosition(
				head.getPosition().x + head.getContentSize().width * head.getScaleX() * 0.09f,
				head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.52f
				);
		lEye.setScale(1.0f);
		
		rEye.setPosition(
				head.getPosition().x - head.getContentSize().width * head.getScaleX() * 0.09f,
				head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.52f
				);
		rEye.setScale(1.0f);
		
		
		head.setVisible(true);
		lEye.setVisible(true);
		rEye.setVisible(true);
		guideHead.setVisible(false);
		
		String path;
		
		if(circleScore == 100.0f) {
			path = HUMAN_HEAD_NORMAL;
			
			lEye.setPosition(
					head.getPosition().x + head.getContentSize().width * head.getScaleX() * 0.09f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.52f
					);
			
			rEye.setPosition(
					head.getPosition().x - head.getContentSize().width * head.getScaleX() * 0.09f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.52f
					);
		}
		else if(circleScore > 90.0f) {
			path = HUMAN_HEAD_90;
			
			lEye.setPosition(
					head.getPosition().x + head.getContentSize().width * head.getScaleX() * 0.09f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.52f
					);
			
			rEye.setPosition(
					head.getPosition().x - head.getContentSize().width * head.getScaleX() * 0.09f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.52f
					);
		}
		else if(circleScore > 80.0f) {
			path = HUMAN_HEAD_80;
			
			// From this band the two eyes sit at different heights; for example, above 80 the left
			// eye is at 0.60 and the right eye at 0.40 of the head height.
			lEye.setPosition(
					head.getPosition().x + head.getContentSize().width * head.getScaleX() * 0.045f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.60f
					);
			
			rEye.setPosition(
					head.getPosition().x - head.getContentSize().width * head.getScaleX() * 0.045f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.40f
					);
		}
		else if(circleScore > 70.0f) {
			path = HUMAN_HEAD_70;
			
			lEye.setPosition(
					head.getPosition().x + head.getContentSize().width * head.getScaleX() * 0.045f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.55f
					);
			
			rEye.setPosition(
					head.getPosition().x - head.getContentSize().width * head.getScaleX() * 0.055f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.35f
					);
		}
		else if(circleScore > 60.0f) {
			path = HUMAN_HEAD_60;
			
			lEye.setPosition(
					head.getPosition().x + head.getContentSize().width * head.getScaleX() * 0.09f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.48f
					);
			
			rEye.setPosition(
					head.getPosition().x - head.getContentSize().width * head.getScaleX() * 0.09f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.23f
					);
			
		}
		else if(circleScore > 50.0f) {
			path = HUMAN_HEAD_50;
			
			lEye.setPosition(
					head.getPosition().x + head.getContentSize().width * head.getScaleX() * 0.09f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.30f
					);
			
			rEye.setPosition(
					head.getPosition().x - head.getContentSize().width * head.getScaleX() * 0.09f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.30f
					);
			
		}
		else if(circleScore > 40.0f) {
			path = HUMAN_HEAD_40;
			
			lEye.setPosition(
					head.getPosition().x + head.getContentSize().width * head.getScaleX() * 0.1f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.25f
					);
			
			rEye.setPosition(
					head.getPosition().x - head.getContentSize().width * head.getScaleX() * 0.1f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.25f
					);
			
		}
		else if(circleScore > 30.0f) {
			path = HUMAN_HEAD_30;
			
			lEye.setPosition(
					head.getPosition().x + head.getContentSize().width * head.getScaleX() * 0.08f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.13f
					);
			
			rEye.setPosition(
					head.getPosition().x - head.getContentSize().width * head.getScaleX() * 0.08f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.13f
					);
			
		}
		else if(circleScore > 20.0f) {
			path = HUMAN_HEAD_20;
			
			lEye.setPosition(
					head.getPosition().x + head.getContentSize().width * head.getScaleX() * 0.09f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.15f
					);
			
			rEye.setPosition(
					head.getPosition().x - head.getContentSize().width * head.getScaleX() * 0.09f,
					head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.15f
					);
			
		}
		else if(circleScore > 0.0f) {
			// Lowest positive band: a coin flip picks one of two heads. Both place the eyes
			// further apart (0.27 of the width) and show them at half size, and the result can
			// change on every relayout.
			if(new Random().nextInt(2) % 2 == 0) {
				path = HUMAN_HEAD_10_1;
				
				lEye.setPosition(
						head.getPosition().x + head.getContentSize().width * head.getScaleX() * 0.27f,
						head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.35f
						);
				
				rEye.setPosition(
						head.getPosition().x - head.getContentSize().width * head.getScaleX() * 0.27f,
						head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.35f
						);
			}
			else {
				path = HUMAN_HEAD_10_2;
				
				lEye.setPosition(
						head.getPosition().x + head.getContentSize().width * head.getScaleX() * 0.27f,
						head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.01f
						);
				
				rEye.setPosition(
						head.getPosition().x - head.getContentSize().width * head.getScaleX() * 0.27f,
						head.getPosition().y + head.getContentSize().height * head.getScaleY() * 0.01f
						);
				
			}
			
			lEye.setScale(0.5f);
			rEye.setScale(0.5f);
		}
		else {
			// No result: keep the normal texture on the hidden head and show the guide instead.
			path = HUMAN_HEAD_NORMAL;
			head.setVisible(false);
			lEye.setVisible(false);
			rEye.setVisible(false);
			guideHead.setVisible(true);
		}
		
		// The shared texture cache returns the already loaded texture for a path, so switching
		// heads on each update does not reload images.
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(path);
		head.setTexture(texture);
		Log.d("TestScene", "lEye.position("+lEye.getPosition().x+", "+lEye.getPosition().y+")");
		Log.d("TestScene", "rEye.position("+rEye.getPosition().x+", "+rEye.getPosition().y+")");
		
	}
	
	/**
	 * Changes only which score the eyes follow, then picks the eyes and effect again; body, limbs
	 * and head are not laid out again.
	 */
	public void updateEyes(GameSceneType _type) {
		type = _type;
		
		updateEyes();
	}
	
	/**
	 * Picks one score by type, draws a random number, chooses eye textures and an effect kind from
	 * both, then applies the perfect, wink and effect flags.
	 */
	private void updateEyes() {
		float score = 0.0f;
		
		if(type == GameSceneType.GameSceneTypeCircle) {
			score = circleScore;
		}
		else if(type == GameSceneType.GameSceneTypeTime) {
			score = timeScore;
		}
		else if(type == GameSceneType.GameSceneTypeAngle) {
			score = angleScore;
		}
		else if(type == GameSceneType.GameSceneTypeLength) {
			score = lengthScore;
		}
		else if(type == GameSceneType.GameSceneTypeNone){
			// Unset scores count as -1 in this average. With only circle at 100, (100 - 3) / 4 =
			// 24.25, which lands in the above-20 band. If type matches none of the cases, score
			// stays 0 and the lowest band is used.
			score = (circleScore + timeScore + angleScore + lengthScore) / 4.0f;
		}
		
		else if(type == GameSceneType.GameSceneTypeDebug) {
			score = anyValueEyes;
		}
		
		
		
		// A single draw from 0 to 499 serves both the rare-eye check and the even, odd or modulo
		// picks inside the bands.
		int rndInt = new Random().nextInt(500);
		String lPath, rPath;
		// This local shadows the type field: it holds the effect kind, and null means no effect.
		Effect type = null;
		
		// The effect node goes one scaled head width left of the head and half the head's height
		// above it.
		dollEffect.setPosition(
				head.getPosition().x - head.getContentSize().width * head.getScaleX(),
				head.getPosition().y + head.getContentSize().height * 0.5f
				);
		
		// rare special eyes, chosen regardless of the score
		if (rndInt == 0) {
			lPath = HUMAN_EYE_21_LEFT;
			rPath = HUMAN_EYE_21_RIGHT;
			type = Effect.STAR;
		}
		else if(rndInt > 0 && rndInt <= 5) {
			lPath = HUMAN_EYE_20_LEFT;
			rPath = HUMAN_EYE_20_RIGHT;
			type = Effect.STAR;
		}
		else {
			// These bands follow the other updates: exactly 100 first, then ten-point bands whose
			// lower edge falls in the band below. Inside a band, rndInt picks a variant. For
			// example, score 45 with rndInt 242 (even) gives eyes 11 with LIGHTING, while 243
			// gives eyes 10 with no effect.
			if(score == 100.0f) {
				lPath = HUMAN_EYE_1_LEFT;
				rPath = HUMAN_EYE_1_RIGHT;
				type = Effect.NOTE;
			}
			else if(score > 90.0f) {
				// rndInt % 4 == 0 gives about one draw in four the 16 eyes, which carry no effect.
				if(rndInt % 4 == 0) {
					lPath = HUMAN_EYE_16_LEFT;
					rPath = HUMAN_EYE_16_RIGHT;
				}
				else {
					lPath = HUMAN_EYE_2_LEFT;
					rPath = HUMAN_EYE_2_RIGHT;
					type = Effect.NOTE;
				}
			}
			
			else if(score > 80.0f) {
				if(rndInt % 2 == 0) {
					lPath = HUMAN_EYE_4_LEFT;
					rPath = HUMAN_EYE_4_RIGHT;
				}
				else {
					lPath = HUMAN_EYE_5_LEFT;
					rPath = HUMAN_EYE_5_RIGHT;
				}
			}
			else if(score > 70.0f) {
				if(rndInt % 4 == 0) {
					lPath = HUMAN_EYE_17_LEFT;
					rPath = HUMAN_EYE_17_RIGHT;
				}
				else {
					lPath = HUMAN_EYE_7_LEFT;
					rPath = HUMAN_EYE_7_RIGHT;
				}
			}
			else if(score > 60.0f) {
				if(rndInt % 3 == 0) {
					lPath = HUMAN_EYE_3_LEFT;
					rPath = HUMAN_EYE_3_RIGHT;
				}
				else {
					lPath = HUMAN_EYE_6_LEFT;
					rPath = HUMAN_EYE_6_RIGHT;
				}
			}
			
			else if(score > 50.0f) {
				lPath = HUMAN_EYE_8_LEFT;
				rPath = HUMAN_EYE_8_RIGHT;
			}
			else if(score > 40.0f) {
				if(rndInt % 2 == 0) {
					lPath = HUMAN_EYE_11_LEFT;
					rPath = HUMAN_EYE_11_RIGHT;
					type = Effect.LIGHTING;
				}
				else {
					lPath = HUMAN_EYE_10_LEFT;
					rPath = HUMAN_EYE_10_RIGHT;
				}
			}
			else if(score > 30.0f) {
				lPath = HUMAN_EYE_18_LEFT;
				rPath = HUMAN_EYE_18_RIGHT;
			}
			else if(score > 20.0f) {
				lPath = HUMAN_EYE_9_LEFT;
				rPath = HUMAN_EYE_9_RIGHT;
			}
			else {
				// Score 20 or below, including unset scores: a coin flip between eyes 12 with the
				// GAHIGASHI effect and eyes 14 with none.
				if(rndInt % 2 == 0) {
					lPath = HUMAN_EYE_12_LEFT;
					rPath = HUMAN_EYE_12_RIGHT;
					type = Effect.GAHIGASHI;
				}
				else {
					lPath = HUMAN_EYE_14_LEFT;
					rPath = HUMAN_EYE_14_RIGHT;
				}
				
			}
		}
		
		// Perfect dolls always show the 1 eyes, but the effect kind picked above is kept.
		if(perfect) {
			lPath = HUMAN_EYE_1_LEFT;
			rPath = HUMAN_EYE_1_RIGHT;
		}
		
		// Starts the blink loop one second later; from then on, closeEyes and openEyes reschedule
		// each other.
		if (wink) {
			schedule("closeEyes", 1f);
		}
		
		Log.d("SenseDoll", "updateEyes . doll(effect)=" + dollEffect.hashCode() + "  effect=" + effect);
		
		// With effect on, the node is started even when hidden, with repeatCount set before start.
		// Perfect dolls have effect off, so their effect stays hidden.
		if(effect) {
			if (type != null && type != Effect.NONE) {
				Log.d("SenseDoll", "type : " + type.toString());
				dollEffect.switchEffect(type);
				dollEffect.setVisible(true);
			}
			else {
				dollEffect.setVisible(false);
			}
			dollEffect.repeatCount = 2;
			dollEffect.start();
		}
		else {
			dollEffect.setVisible(false);
		}
		
		
		// Both eye textures come through the shared cache, like the head texture.
		CCTexture2D lTexture = CCTextureCache.sharedTextureCache().addImage(lPath);
		CCTexture2D rTexture = CCTextureCache.sharedTextureCache().addImage(rPath);
		
		lEye.setTexture(lTexture);
		rEye.setTexture(rTexture);
	}

	
	/**
	 * Blink close step run by the scheduler. It unschedules itself so it fires once, shows the 2
	 * eyes flipped vertically, then schedules openEyes 0.2 s later. The scheduler finds these
	 * methods by name, so the strings and the method names must match.
	 */
	public void closeEyes(float dt) {
		
		unschedule("closeEyes");
		
		CCTexture2D lTexture = CCTextureCache.sharedTextureCache().addImage(HUMAN_EYE_2_LEFT);
		CCTexture2D rTexture = CCTextureCache.sharedTextureCache().addImage(HUMAN_EYE_2_RIGHT);
		
		lEye.setTexture(lTexture);
		rEye.setTexture(rTexture);
		
		lEye.setFlipY(true);
		rEye.setFlipY(true);
		
		schedule("openEyes", 0.2f);
	}
	
	/**
	 * Restores the 1 eyes unflipped and schedules the next close after 1.5 s up to just under 4.5
	 * s. nextFloat gives 0 to under 1, plus 0.5, plus 1 to 3 from nextInt(3) + 1; for example, 0.3
	 * + 0.5 + 2 = 2.8 s.
	 */
	public void openEyes(float dt) {
		unschedule("openEyes");
		
		CCTexture2D lTexture = CCTextureCache.sharedTextureCache().addImage(HUMAN_EYE_1_LEFT);
		CCTexture2D rTexture = CCTextureCache.sharedTextureCache().addImage(HUMAN_EYE_1_RIGHT);
		
		lEye.setTexture(lTexture);
		rEye.setTexture(rTexture);
		
		lEye.setFlipY(false);
		rEye.setFlipY(false);

		float nextDT = (new Random().nextFloat() + 0.5f) + (new Random().nextInt(3) + 1);

		schedule("closeEyes", nextDT);
	}
	
	/**
	 * Applies the opacity to every sprite child and, for the effect node, to its first child,
	 * which is assumed to be a sprite; other child kinds are skipped.
	 */
	public void setOpacity(int anOpacity) {
		for (int i = 0; i < getChildren().size(); i++) {
			CCNode child = getChildren().get(i);
			
			if (child instanceof CCSprite) {
				CCSprite sprite = (CCSprite) child;
				sprite.setOpacity(anOpacity);
			} else if (child instanceof DollEffect) {
				CCSprite tmpSprite = (CCSprite) child.getChildren().get(0);
				tmpSprite.setOpacity(anOpacity);
			}
		}
	}
	
	/**
	 * Runs a separate copy of the action on each sprite child and on the effect's first child, so
	 * no action instance is shared between nodes. The action passed in is returned but never run,
	 * and the doll node itself is not moved by it.
	 */
	public CCAction runActionChildren(CCAction action) {
		
		Log.d("SenseDoll", "===== runActionChildren \u3092\u958b\u59cb\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01 =====");
		
		for(int i = 0; i < getChildren().size(); i++) {
			CCNode child = getChildren().get(i);
			
			if(child instanceof CCSprite) {
				child.runAction(action.copy());
			}
			else if(child instanceof DollEffect) {
				CCNode tmpSprite = child.getChildren().get(0);
				tmpSprite.runAction(action.copy());
			}
		}
		
		return action;
	}
	
	/**
	 * Drops the references to all parts and the effect when the node leaves the scene, then lets
	 * the superclass finish. Setters and updates use these fields, so the doll is not used again
	 * after this.
	 */
	@Override
	public void onExit() {
		
		head = null;
		rEye = null;
		lEye = null;
		body = null;
		bottom = null;
		rArm = null;
		lArm = null;
		rHand = null;
		lHand = null;
		rLeg = null;
		lLeg = null;
		rFoot = null;
		lFoot = null;
		
		guideHead = null;
		guideBody = null;
		guideLeg = null;
		guideLArm = null;
		guideRArm = null;
		
		type = null;
		dollEffect = null;
		
		super.onExit();
	}
	
	/**
	 * Stops the effect animation and cancels both blink callbacks; the null check lets it run even
	 * after onExit has cleared dollEffect.
	 */
	public void dollAnimationOff() {
		if (dollEffect != null) {
			Log.d("SenseDoll", "onExit() --  dollEffect=" + dollEffect.hashCode() + "  /  this=" + hashCode());
			dollEffect.stop();
		}
		unschedule("openEyes");
		unschedule("closeEyes");
	}


}
