/*
 * Base scene for game screens: sized to the window, it adds one background bar sprite stretched
 * across the top and one across the bottom, and passes back-button presses to a single listener.
 * onExit removes all children unless RankingScene.fromfinishScene is set, in which case the nodes
 * are kept. outputlog and treeLog print the node tree with hash codes for debugging.
 */
package jp.ok.pdc.sense;

import android.util.Log;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

public class SenseScene extends CCScene {

	//バックボタンイベント
	public class BackButtonEvent extends EventObject{
		public BackButtonEvent(Object source){
			super(source);
		}
	}
	//Listenerインターフェース
	public interface BackButtonListener extends EventListener{
		public void backPressed(BackButtonEvent event);
	}
	private BackButtonListener _eventListener = null;

	int totalChild = 0;	// for debug
	protected SenseScene()
	{
		// assign the size to the new scene
		CGSize s = CCDirector.sharedDirector().winSize();
		setRelativeAnchorPoint(false);
		setAnchorPoint(0.5f,0.5f);
		setContentSize(s);
		float offsetHeigthUp = (SenseUtil.OFFSET_Y + 40.0f);
		// Each bar's Y scale is its offset height divided by barHeight; setScaleY runs after
		// setScale, so only X keeps OPTIMIZED_SCALE.
		float barHeight = 50.0f / SenseUtil.POINT_SCALE;
		CCSprite bg_UpBar = CCSprite.sprite("etc/background_bar.jpg");
		bg_UpBar.setScale(SenseUtil.OPTIMIZED_SCALE);
		bg_UpBar.setScaleY(offsetHeigthUp / barHeight);
		bg_UpBar.setAnchorPoint(0.0f, 0.0f);
		// Anchored at its bottom-left, the top bar starts offsetHeigthUp below the display top,
		// while the bottom bar starts at the origin.
		bg_UpBar.setPosition(0.0f, (SenseUtil.DISP_SIZE.height - offsetHeigthUp));
		this.addChild(bg_UpBar);
		
		float offsetHeigthDown = (SenseUtil.OFFSET_Y + 130.0f);
		CCSprite bg_DownBar = CCSprite.sprite("etc/background_bar.jpg");
		bg_DownBar.setScale(SenseUtil.OPTIMIZED_SCALE);
		bg_DownBar.setScaleY(offsetHeigthDown / barHeight);
		bg_DownBar.setAnchorPoint(0.0f, 0.0f);
		bg_DownBar.setPosition(0.0f, 0.0f);
		this.addChild(bg_DownBar);

	}

	/**
	 * Helper method for the static scene method.
	 * @return the new scene.
	 */
	public static SenseScene scene()
	{
		return new SenseScene();
	}

    @Override
    public void onExit() {
        if(RankingScene.fromfinishScene) {
            // if scene return to FinishScene, don't remove children
            super.onExit();
        } else {
			// remove children
			removeAllChildren(true);
			super.onExit();
		}
    }

	//OnKeyUp back
	public void backButtonPressed(){
		if(_eventListener != null){
			// Only one listener is held: setOnBackButton replaces any earlier one, and with none
			// set the press is ignored.
			_eventListener.backPressed(new BackButtonEvent(this));
		}
	}

	//listener
	public void setOnBackButton(BackButtonListener event){
		_eventListener = event;
	}
	//listener Cleanup
	public void removeOnBackButton(){
		_eventListener = null;
	}

	// for test code
	public void outputlog() {
		// Reset here because treeLog only adds to it; it ends as the count of all descendants.
		totalChild = 0;
		Log.d("SenseScene", "<<" + node_name(SenseScene.this) + ">>------------------------");
		treeLog(SenseScene.this, 0);
		Log.d("SenseScene", "<<total child:" + totalChild + ">>---------------------------------------------------");
	}
	private void treeLog(CCNode node, int level) {
		List<CCNode> childen = node.getChildren();
		if (childen == null || childen.size() == 0)
			return;
		else {
			// Depth grows by one only for a node with children, giving one space of indent per
			// level.
			level += 1;
		}
		totalChild += childen.size();
		Iterator<CCNode> iterator = childen.iterator();
		while (iterator.hasNext()) {
			CCNode child = iterator.next();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < level; i++) {
				buf.append(" ");
			}
			buf.append("+'");
			buf.append(node_name(child));
			buf.append("'- hash:");
			buf.append(child.hashCode());
			Log.d("SenseScene", buf.toString());
			treeLog(child, level);
		}
	}
	/**
	 * lastIndexOf gives -1 for a name without a period, so substring(0) keeps the whole name;
	 * nested classes keep their Outer$Inner form.
	 */
	private String node_name(CCNode node) {
		String className = node.getClass().getName();
		//文字列の最後のピリオド位置
		int startIndex = className.lastIndexOf(".");
		//最後のピリオド以降を抽出
		return className.substring(startIndex + 1);
	}
	// !!for test code

}
