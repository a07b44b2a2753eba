package ru.alrafen.autogeo.net.about;

import com.lid.android.commons.net.json.JsonReader;

/**
 * Ридер JSON-ответа в объект типа AboutResponse.
 */
public class AboutReader extends JsonReader<AboutResponse> {
}
