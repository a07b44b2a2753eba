package ru.ellenia.in.net.basket;

import com.lid.android.commons.net.json.JsonReader;

/**
 * Reads the JSON reply of the basket request into a BasketResponse.
 */
public class BasketReader extends JsonReader<BasketResponse> {
}
