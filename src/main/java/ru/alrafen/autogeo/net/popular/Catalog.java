/*
 * Holds one catalogue company as plain fields with getters and setters. PopularResponse finds a
 * company by sid. HomeFragment and CatalogListFragment use its sid to open the shop and its name
 * as the row text. It is Serializable, so a list of these can go into a fragment's arguments
 * bundle, as CatalogListFragment.newInstance does. The contact, city and scope fields have setters
 * but no getters in this class.
 */
package ru.alrafen.autogeo.net.popular;

import java.io.Serializable;

/**
 * Компания каталога: элемент истории, избранного и списков компаний.
 */
public class Catalog implements Serializable {

    /**
     * The key compared by PopularResponse.getCatalogById and passed on to HomeFragment.open when a
     * listed shop is tapped.
     */
    private String sid;
    private int shop_id;
    /**
     * The text of each row in CatalogListFragment; a null name gives a row with no readable title.
     */
    private String company_name;
    private String company_url;
    private String logotype_thumbnail;
    private String logotype_url;
    private String contact_city;
    private String scope;
    private String contact_address;
    private String contact_email;
    private String contact_phone;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_url() {
        return company_url;
    }

    public void setCompany_url(String company_url) {
        this.company_url = company_url;
    }

    public String getLogotype_thumbnail() {
        return logotype_thumbnail;
    }

    public void setLogotype_thumbnail(String logotype_thumbnail) {
        this.logotype_thumbnail = logotype_thumbnail;
    }

    public String getLogotype_url() {
        return logotype_url;
    }

    public void setLogotype_url(String logotype_url) {
        this.logotype_url = logotype_url;
    }

    public void setContact_city(String contact_city) {
        this.contact_city = contact_city;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setContact_address(String contact_address) {
        this.contact_address = contact_address;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }
}
