/*
 * Both overrides only hand the stream or string to JsonReader, so parsing is left to the library;
 * the class only fixes the result type as ItemsResponse.
 */
package ru.ellenia.in.net.items;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the JSON reply of the items request into an ItemsResponse.
 */
public class ItemsReader extends JsonReader<ItemsResponse> {

	@Override
	public ItemsResponse read(@NotNull InputStream stream, @NotNull Type type) throws ResponseErrorException {
		return super.read(stream, type);
	}

	@Override
	public ItemsResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
		return super.read(src, type);
	}
}
