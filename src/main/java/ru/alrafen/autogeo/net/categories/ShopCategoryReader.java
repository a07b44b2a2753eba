package ru.alrafen.autogeo.net.categories;

import com.lid.android.commons.net.json.JsonReader;

/**
 * Ридер JSON-ответа в объект типа ShopCategoryResponse.
 */
public class ShopCategoryReader extends JsonReader<ShopCategoryResponse> {
}
