package ru.ellenia.in.net.order_proxy;

import com.lid.android.commons.net.json.JsonReader;

/**
 * Reads the JSON reply of the order proxy into an OrderProxyResponse.
 */
public class OrderProxyReader extends JsonReader<OrderProxyResponse> {
}
