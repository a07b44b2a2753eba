/*
 * A cache whose entries hold bitmaps only weakly, so the garbage collector may reclaim them.
 */
package ru.alrafen.autogeo.adapters;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public class ImageCache<K extends String, V extends Bitmap> extends Cache<K, V>
{
	@Override
	protected WeakReference<V> createReference(V value)
	{
		return new WeakReference<V>(value);
	}

}
