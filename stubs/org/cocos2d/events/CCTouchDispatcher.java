// Stand-in for the cocos2d-android engine: routes each touch event of the view. Menus come first: a
// gesture that starts on the topmost menu item under the finger belongs to that item, which is
// activated if the finger is lifted inside it. Other gestures go to the registered layers.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCTouchDispatcher {
	private static class Entry {
		final CCLayer layer;
		final int priority;
		final boolean swallows;

		Entry(CCLayer layer, int priority, boolean swallows) {
			this.layer = layer;
			this.priority = priority;
			this.swallows = swallows;
		}
	}

	private static CCTouchDispatcher shared;
	private final ArrayList<Entry> entries = new ArrayList<>();
	private CCMenuItemImage item;

	public static CCTouchDispatcher sharedDispatcher() {
		if (shared == null) {
			shared = new CCTouchDispatcher();
		}
		return shared;
	}

	/** Registers a layer once; layers get events by priority (lowest first), then in registration order. */
	public void addTargetedDelegate(CCLayer layer, int priority, boolean swallowsTouches) {
		int i = 0;
		for (Entry e : entries) {
			if (e.layer == layer) {
				return;
			}
			if (e.priority <= priority) {
				i++;
			}
		}
		entries.add(i, new Entry(layer, priority, swallowsTouches));
	}

	public void removeDelegate(CCLayer layer) {
		entries.removeIf(e -> e.layer == layer);
	}

	public void removeAllDelegates() {
		entries.clear();
		item = null;
	}

	public void onTouchEvent(MotionEvent event) {
		int a = event.getActionMasked();
		CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
		if (a == MotionEvent.ACTION_DOWN) {
			List<CCMenuItemImage> items = new ArrayList<>();
			collect(CCDirector.sharedDirector().getRunningScene(), items);
			item = null;
			for (int i = items.size() - 1; i >= 0 && item == null; i--) {
				if (contains(items.get(i), p)) {
					item = items.get(i);
				}
			}
		}
		if (item != null) {
			CCMenuItemImage it = item;
			if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) {
				item = null;
			}
			if (a == MotionEvent.ACTION_UP && contains(it, p)) {
				it.activate();
			}
			return;
		}
		if (a != MotionEvent.ACTION_DOWN && a != MotionEvent.ACTION_MOVE && a != MotionEvent.ACTION_UP) {
			return;
		}
		for (Entry e : new ArrayList<>(entries)) {
			CCLayer l = e.layer;
			if (l.isRunning() && l.isTouchEnabled()) {
				boolean claimed = a == MotionEvent.ACTION_DOWN ? l.ccTouchesBegan(event)
						: a == MotionEvent.ACTION_MOVE ? l.ccTouchesMoved(event) : l.ccTouchesEnded(event);
				if (claimed && e.swallows) {
					return;
				}
			}
		}
	}

	/** The items of visible, touch-enabled menus, in drawing order. */
	private static void collect(CCNode n, List<CCMenuItemImage> out) {
		if (n == null || !n.getVisible()) {
			return;
		}
		if (n instanceof CCMenuItemImage && n.getParent() instanceof CCMenu && ((CCMenu)n.getParent()).isTouchEnabled()) {
			out.add((CCMenuItemImage)n);
		}
		for (CCNode c : n.getChildren()) {
			collect(c, out);
		}
	}

	private static boolean contains(CCNode n, CGPoint p) {
		CGSize s = n.getContentSize();
		CGPoint a = n.convertToWorldSpace(0, 0), b = n.convertToWorldSpace(s.width, s.height);
		return p.x >= Math.min(a.x, b.x) && p.x <= Math.max(a.x, b.x) && p.y >= Math.min(a.y, b.y) && p.y <= Math.max(a.y, b.y);
	}
}
