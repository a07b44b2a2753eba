package ru.alrafen.autogeo.net.notify;

import com.lid.android.commons.net.json.JsonReader;

/**
 * Ридер JSON-ответа в объект типа NotifyResponse.
 */
public class NotifyReader extends JsonReader<NotifyResponse> {
}
