package ru.alrafen.autogeo.net.categories;

import java.util.ArrayList;

/**
 * Ответ сервера: разделы верхнего уровня (с подразделами).
 */
public class CategoriesResponse extends ArrayList<Category> {
}
