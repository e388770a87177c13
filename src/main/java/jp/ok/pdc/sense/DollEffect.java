/*
 * Shows a single sprite and, on a timer, cycles its texture through the frames of the chosen
 * Effect. A full cycle repeats repeatCount times, then the timer stops. The factory methods pass 0
 * for unset values, which the constructor turns into a 0.5 s interval and one repeat. start and
 * stop add and remove the animationLoop timer. switchEffect stops the timer, swaps in the new
 * frames, and restarts only if it was running. start, stop and onExit log the parent's hash, so
 * the node must have a parent when they run.
 */
package jp.ok.pdc.sense;

import android.util.Log;

import java.util.ArrayList;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

/*
 * エフェクトの処理の部分のみを別クラスに分離 特定エフェクトを番号とかでスイッチさせたりして使う
 */
public class DollEffect extends CCNode {

	enum Effect {
		NONE, // no effect

		GAHIGASHI, // 両手グーでガッシガシ

		LIGHTING, // お魔力ガチャンガチャンする奴

		NOTE, // 音符が飛ぶ

		STAR, // キレイな星エフェクト

		SWEAT; // 汗がワーっと描かれるの

		/*
		 * このEffect毎に持つべきテクスチャのリストを返す 一枚だけの場合もリストにしている
		 */
		public ArrayList<CCTexture2D> getTextures() {
			// Builds a fresh list from the shared texture cache on every call; animationLoop calls
			// this up to three times per tick.
			ArrayList<CCTexture2D> textures = new ArrayList<CCTexture2D>();
			switch (this) {
			case NONE:
				textures.add(CCTextureCache.sharedTextureCache().addImage(
						"effect/effect_none.png"));
				break;
			case SWEAT:

				// sweat_3 から sweat_2、sweat_1 の順に表示する
				textures.add(CCTextureCache.sharedTextureCache().addImage(
						"effect/effect_sweat_3.png"));
				textures.add(CCTextureCache.sharedTextureCache().addImage(
						"effect/effect_sweat_2.png"));
				textures.add(CCTextureCache.sharedTextureCache().addImage(
						"effect/effect_sweat_1.png"));
				break;
			case GAHIGASHI:
				textures.add(CCTextureCache.sharedTextureCache().addImage(
						"effect/effect_gashigashi.png"));
				break;
			case LIGHTING:
				textures.add(CCTextureCache.sharedTextureCache().addImage(
						"effect/effect_lighting_1.png"));
				textures.add(CCTextureCache.sharedTextureCache().addImage(
						"effect/effect_lighting_2.png"));
				break;
			case STAR:
				textures.add(CCTextureCache.sharedTextureCache().addImage(
						"effect/effect_star_1.png"));
				textures.add(CCTextureCache.sharedTextureCache().addImage(
						"effect/effect_star_2.png"));
				break;
			case NOTE:
				textures.add(CCTextureCache.sharedTextureCache().addImage(
						"effect/effect_note_1.png"));
				textures.add(CCTextureCache.sharedTextureCache().addImage(
						"effect/effect_note_2.png"));
				textures.add(CCTextureCache.sharedTextureCache().addImage(
						"effect/effect_note_3.png"));
				break;
			}
			return textures;
		}
	};

	CCSprite sprite;
	float interval_ = 0.5f;
	/**
	 * cnt is the index of the next frame to show; repeatCnt counts finished cycles.
	 */
	private int cnt = 0;
	public int repeatCount = 1;
	private int repeatCnt = 0;
	private boolean isAnimating = false;
	Effect effect;

	public boolean isAnimating() {
		return isAnimating;
	}

	public static DollEffect node(Effect effect) {
		DollEffect doll = new DollEffect(effect, 0, 0);
		return doll;
	}

	public static DollEffect node(Effect effect, float interval) {
		DollEffect doll = new DollEffect(effect, 0, interval);
		return doll;
	}

	public static DollEffect node(Effect effect, int repeatCount,
			float interval_) {
		DollEffect doll = new DollEffect(effect, repeatCount, interval_);
		return doll;
	}

	// constructor
	public DollEffect(Effect effect, int repeatCount, float interval_) {
		if (effect != null) {
			this.effect = effect;
		} else {
			this.effect = Effect.NONE;
		}
		// The sprite starts on the first frame, because cnt is still 0 here.
		sprite = CCSprite.sprite(this.effect.getTextures().get(cnt));
		if (sprite != null) {
			addChild(sprite);
		}
		if (interval_ != 0) {
			this.interval_ = interval_;
		}
		// Zero means one pass. A negative count also stops after the first pass, because repeatCnt
		// is at least 0.
		if (repeatCount == 0) {
			this.repeatCount = 1;
		} else {
			this.repeatCount = repeatCount;
		}
	}

	public void switchEffect(Effect effect) {
		// Saved first, because stop clears isAnimating.
		boolean istmp = isAnimating;

		if (isAnimating) {
			stop();
		}

		// A null effect keeps the current frames and position.
		if (effect != null) {
			this.effect = effect;
			cnt = 0;
			repeatCnt = 0;
		}

		if (istmp) {
			Log.d("DollEffect", "----- switchEffect() ---- this="+hashCode());
			start();
		}
	}

	public void start() {
		// The guard stops a second start from adding the same timer twice.
		if (!isAnimating) {
			Log.d("DollEffect", "-----start():Animationをスタートします-----  this=" + this.hashCode() + "  parent.hash=" + this.getParent().hashCode());

			schedule("animationLoop", interval_);
			isAnimating = true;
		} else {
			Log.d("DollEffect", "-----start()-----  this=" + this.hashCode() + "  parent.hash=" + this.getParent().hashCode());
		}
	}

	public void animationLoop(float dt) {
		// リストのテクスチャを一巡したら、repeatCount 回に達するまで繰り返し、達したら停止する
		if (cnt >= this.effect.getTextures().size()) {
			cnt = 0;
			repeatCnt ++;
			if(repeatCnt >= repeatCount){
				repeatCnt = 0;
				stop();
				return ;
			}
		}
		// エフェクトのカウントに応じてテクスチャを変える
		if ((sprite != null) && (this.effect.getTextures().size() >= 0)) {
			CCTexture2D texture = this.effect.getTextures().get(cnt);
			if (texture != null) {
				sprite.setTexture(texture);
			}
		}

		 Log.d("dollecffect", " animationloop  this.hash=" + this.hashCode());
		cnt++;
	}

	public void stop() {
		Log.d("DollEffect", "-----Animationをストップします-----  this=" + this.hashCode() + "  parent.hash=" + this.getParent().hashCode());

		// Removes only animationLoop, so any other timers on this node keep running.
		unschedule("animationLoop");
		// スケジュールを全ユニスケジュールしてしまうと引数でメソッドを渡さない限りstop()できないので個別に！
		isAnimating = false;
	}

	@Override
	public void onExit() {
		Log.d("DollEffect", "---- onExit() -----  this=" + this.hashCode() + "  parent.hash=" + this.getParent().hashCode());

		// The timer is stopped before the sprite and effect are dropped, since animationLoop reads
		// both.
		this.stop();
		sprite = null;
		effect = null;
		super.onExit();

	}

}
