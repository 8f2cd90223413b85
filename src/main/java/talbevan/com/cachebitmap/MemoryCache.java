package talbevan.com.cachebitmap;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public synchronized Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	// whether a picture was stored
	public synchronized boolean putBitmap(String key, Bitmap bitmap) {
		if (bitmap == null)
			return false;
		cache.put(key, bitmap);
		return true;
	}
}
