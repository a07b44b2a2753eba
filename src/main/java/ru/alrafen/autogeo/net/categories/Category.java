package ru.alrafen.autogeo.net.categories;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Раздел каталога: название, картинка, порядок компаний раздела (sort) и подразделы.
 */
public class Category implements Serializable {

    private String id;
    private String title;
    private String image;
    private String sort;
    private List<Category> children;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    /** Ключ сортировки компаний раздела, который сервер применяет первым. */
    public String getSort() {
        return sort;
    }

    /** Подразделы; у конечного раздела список пуст. */
    public List<Category> getChildren() {
        return children != null ? children : new ArrayList<Category>();
    }
}
