package jp.ok.pdc.sense;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2d.nodes.CCDirector;

/**
 * Screen capture through a file, for the device models listed in SenseActivity.isDeviceSumsung.
 */
public class CaptureHelper {

	/**
	 * Draws the window as it shows now into a screen-sized bitmap and writes it to a temporary PNG.
	 * The file is returned even when writing failed; it then decodes to nothing.
	 */
	public static File startCapture(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Screen-sized ARGB_8888 takes 4 bytes a pixel, so a 480x800 screen needs about 1.5 MB.
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		CCDirector.sharedDirector().getActivity().getWindow().getDecorView().draw(new Canvas(bitmap));
		// Every capture writes the same cache file, so a File returned earlier then holds the
		// newest image.
		File file = new File(context.getCacheDir(), "capture.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality 100 is ignored.
			bitmap.compress(CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e("CaptureHelper", "capture failed: " + e);
		}
		// Recycled only after compress has read the pixels; the bitmap is unusable afterwards.
		bitmap.recycle();
		return file;
	}
}
