package ru.alrafen.autogeo.net.categories;

import com.lid.android.commons.net.json.JsonReader;

/**
 * Ридер JSON-ответа в объект типа ShopSearchCategoryResponse.
 */
public class ShopSearchCategoryReader extends JsonReader<ShopSearchCategoryResponse> {
}
