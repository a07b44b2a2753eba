package ru.alrafen.autogeo.adapters;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Test
    public void bitmapsComeBackWhileReferencedAndDroppedOnesReadAsAbsent() throws Exception {
        ImageCache<String, Bitmap> cache = new ImageCache<>();
        Bitmap kept = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cache.put("kept", kept);
        cache.put("dropped", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50 && cache.get("dropped") != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertSame(kept, cache.get("kept"));
        assertNull(cache.get("dropped"));
        assertNull(cache.get("never put"));
    }
}
