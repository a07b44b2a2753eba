package ru.alrafen.autogeo.net.order_update;

import com.lid.android.commons.net.json.JsonReader;

/**
 * Reads the JSON reply of an order update into an OrderUpdateResponse.
 */
public class OrderUpdateReader extends JsonReader<OrderUpdateResponse> {
}
