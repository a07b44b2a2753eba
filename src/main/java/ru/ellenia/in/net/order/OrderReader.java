package ru.ellenia.in.net.order;

import com.lid.android.commons.net.json.JsonReader;

/**
 * Reads the JSON reply of an order into an OrderResponse.
 */
public class OrderReader extends JsonReader<OrderResponse> {
}
