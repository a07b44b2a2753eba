package ru.alrafen.autogeo.net.init;

import com.lid.android.commons.net.json.JsonReader;

/**
 * Ридер JSON-ответа в объект типа InitResponse.
 */
public class InitReader extends JsonReader<InitResponse> {
}
