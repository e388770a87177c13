// Stand-in for the cocos2d-android engine: caches textures by asset path. A texture only knows the
// image's size, read from the app's assets.
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
	private static CCTextureCache shared;
	private final HashMap<String, CCTexture2D> textures = new HashMap<>();

	public static CCTextureCache sharedTextureCache() {
		if (shared == null) {
			shared = new CCTextureCache();
		}
		return shared;
	}

	public CCTexture2D addImage(String path) {
		CCTexture2D t = textures.get(path);
		if (t == null) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(path)) {
				BitmapFactory.decodeStream(in, null, o);
			} catch (IOException e) {
				throw new RuntimeException("image asset not found: " + path, e);
			}
			t = new CCTexture2D(o.outWidth, o.outHeight);
			textures.put(path, t);
		}
		return t;
	}

	public void removeAllTextures() {
		textures.clear();
	}

	/**
	 * Clears every cached texture, including ones still in use, whereas the engine's method drops
	 * only textures that nothing uses any more.
	 */
	public void removeUnusedTextures() {
		textures.clear();
	}
}
