// Stand-in for the cocos2d-android engine: a node of the scene tree. It draws nothing; while it is
// running, the director's frames step its actions and call its scheduled methods.
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCNode {
	private final CGPoint position = CGPoint.zero(), anchor = CGPoint.zero();
	private final CGSize size = CGSize.zero();
	private boolean relativeAnchor = true, visible = true, running;
	private float scaleX = 1, scaleY = 1, rotation;
	private int tag = -1, z, opacity = 255;
	private ccColor3B color = new ccColor3B(255, 255, 255);
	private CCNode parent;
	private final List<CCNode> children = new ArrayList<>();
	private final List<CCAction> actions = new ArrayList<>();
	/** scheduled method name -> {interval, elapsed} */
	private final LinkedHashMap<String, float[]> timers = new LinkedHashMap<>();

	public static CCNode node() {
		return new CCNode();
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		position.x = x;
		position.y = y;
	}

	public CGPoint getPosition() {
		return CGPoint.make(position.x, position.y);
	}

	public void setAnchorPoint(CGPoint p) {
		setAnchorPoint(p.x, p.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchor.x = x;
		anchor.y = y;
	}

	public void setRelativeAnchorPoint(boolean b) {
		relativeAnchor = b;
	}

	public void setScale(float s) {
		scaleX = scaleY = s;
	}

	public float getScale() {
		return scaleX;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setRotation(float r) {
		rotation = r;
	}

	public float getRotation() {
		return rotation;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setTag(int t) {
		tag = t;
	}

	public int getTag() {
		return tag;
	}

	public void setContentSize(CGSize s) {
		setContentSize(s.width, s.height);
	}

	public void setContentSize(float w, float h) {
		size.width = w;
		size.height = h;
	}

	public CGSize getContentSize() {
		return CGSize.make(size.width, size.height);
	}

	public void setOpacity(int o) {
		opacity = o;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setColor(ccColor3B c) {
		color = c;
	}

	/** Children are kept in z order, then in the order they were added. */
	public void addChild(CCNode child) {
		addChild(child, 0);
	}

	public void addChild(CCNode child, int zOrder) {
		int i = children.size();
		while (i > 0 && children.get(i - 1).z > zOrder) {
			i--;
		}
		child.z = zOrder;
		child.parent = this;
		children.add(i, child);
		if (running) {
			child.onEnter();
		}
	}

	public List<CCNode> getChildren() {
		return children;
	}

	public CCNode getChildByTag(int t) {
		for (CCNode c : children) {
			if (c.tag == t) {
				return c;
			}
		}
		return null;
	}

	public CCNode getParent() {
		return parent;
	}

	/** The child's onExit runs while its parent is still set. */
	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || child.parent != this) {
			return;
		}
		if (child.running) {
			child.onExit();
		}
		if (cleanup) {
			child.cleanup();
		}
		children.remove(child);
		child.parent = null;
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode c : new ArrayList<>(children)) {
			removeChild(c, cleanup);
		}
	}

	public void removeSelf() {
		if (parent != null) {
			parent.removeChild(this, true);
		}
	}

	public void onEnter() {
		running = true;
		for (CCNode c : new ArrayList<>(children)) {
			if (c.parent == this && !c.running) {
				c.onEnter();
			}
		}
	}

	public void onExit() {
		running = false;
		for (CCNode c : new ArrayList<>(children)) {
			if (c.parent == this && c.running) {
				c.onExit();
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	/** Stops the actions and schedules of this node and its descendants. */
	public void cleanup() {
		actions.clear();
		timers.clear();
		for (CCNode c : new ArrayList<>(children)) {
			c.cleanup();
		}
	}

	public CCAction runAction(CCAction action) {
		actions.add(action);
		action.startWithTarget(this);
		return action;
	}

	public void stopAllActions() {
		actions.clear();
	}

	/** Calls public void name(float dt) every frame. */
	public void schedule(String name) {
		schedule(name, 0);
	}

	/** Calls public void name(float dt) each time interval seconds have passed; a second call changes the interval. */
	public void schedule(String name, float interval) {
		float[] t = timers.get(name);
		if (t == null) {
			timers.put(name, new float[] {interval, 0});
		} else {
			t[0] = interval;
		}
	}

	public void unschedule(String name) {
		timers.remove(name);
	}

	/** One frame: steps the actions, then the schedules, then the children. */
	void tick(float dt) {
		for (CCAction a : new ArrayList<>(actions)) {
			if (running && actions.contains(a)) {
				a.step(dt);
				if (a.isDone()) {
					actions.remove(a);
				}
			}
		}
		for (String name : new ArrayList<>(timers.keySet())) {
			float[] t = timers.get(name);
			if (running && t != null && (t[1] += dt) >= t[0] - 1e-4f) {
				float e = t[1];
				t[1] = 0;
				invoke(this, name, float.class, e);
			}
		}
		for (CCNode c : new ArrayList<>(children)) {
			if (c.parent == this && c.running) {
				c.tick(dt);
			}
		}
	}

	/** Nothing is drawn. */
	public void visit(GL10 gl) {
	}

	/** A point of this node's space in the scene's space (rotation is ignored). */
	public CGPoint convertToWorldSpace(float x, float y) {
		for (CCNode n = this; n != null; n = n.parent) {
			float ax = n.anchor.x * n.size.width, ay = n.anchor.y * n.size.height;
			x = n.position.x + (n.relativeAnchor ? 0 : ax) + n.scaleX * (x - ax);
			y = n.position.y + (n.relativeAnchor ? 0 : ay) + n.scaleY * (y - ay);
		}
		return CGPoint.make(x, y);
	}

	/** Calls the public method selector on target, with one argument of type argType or none if argType is null. */
	public static void invoke(Object target, String selector, Class<?> argType, Object arg) {
		try {
			Class<?>[] types = argType == null ? new Class<?>[0] : new Class<?>[] {argType};
			Method m = target.getClass().getMethod(selector, types);
			m.setAccessible(true);
			m.invoke(target, argType == null ? new Object[0] : new Object[] {arg});
		} catch (InvocationTargetException e) {
			Throwable c = e.getCause();
			if (c instanceof RuntimeException) {
				throw (RuntimeException)c;
			}
			if (c instanceof Error) {
				throw (Error)c;
			}
			throw new RuntimeException(c);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
