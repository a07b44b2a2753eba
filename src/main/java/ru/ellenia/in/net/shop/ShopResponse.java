/*
 * Shop data as read from the server: an update stamp, a minimum app version, three mode flags, the
 * shop's info and its loyalty settings, with nested classes that mirror the JSON tree. No field
 * has a setter, so values arrive only through parsing, such as fromJsonString here. getJsonString
 * and fromJsonString round-trip the whole tree through Gson for the cache. Every nested class is
 * Serializable, which Java serialization of the whole object requires.
 */
package ru.ellenia.in.net.shop;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * <code><pre>
 * CLASS:
 *  Ответ сервера с данными магазина.
 *
 * RESPONSIBILITIES:
 *  Хранит данные магазина; сохраняется в кэш и читается из него как JSON.
 * </pre></code>
 */
public class ShopResponse implements Serializable {

    /**
     * Field names are the JSON keys verbatim, because Gson matches by field name; renaming one
     * drops its value when cached JSON is read back.
     */
    private long last_update;
    private int min_app_version;
    private boolean merge_payable;
    private boolean base_mode;
    private boolean use_proxy;
    private ShopInfo info;
    private Loyalty loyalty;

    public long getLast_update() {
        return last_update;
    }

    /** The lowest app version code the shop's data needs. */
    public int getMin_app_version() {
        return min_app_version;
    }

    public boolean isMergePayable() {
        return merge_payable;
    }

    public boolean isBaseMode() {
        return base_mode;
    }

    public boolean isUseProxy() {
        return use_proxy;
    }

    public ShopInfo getInfo() {
        return info;
    }

    public Loyalty getLoyalty() {
        return loyalty;
    }

    /**
     * Serializes every field, nested objects included; by Gson's defaults a null info or loyalty
     * is left out of the output.
     */
    public String getJsonString() {
        return new Gson().toJson(this);
    }

    /**
     * Ignores this instance and returns a new object, leaving this one unchanged, so the result
     * must be used. Malformed JSON makes Gson throw JsonSyntaxException, and null input returns
     * null.
     */
    public ShopResponse fromJsonString(String json) {
        return new Gson().fromJson(json, ShopResponse.class);
    }

    public static class Loyalty implements Serializable {

        /**
         * A sum held as text, so callers must parse it before doing arithmetic.
         */
        private String loyalty_max_items_summ;

        public String getLoyalty_max_items_summ() {
            return loyalty_max_items_summ;
        }
    }

    public static class ShopInfo implements Serializable {

        /**
         * id and shop_id are separate keys, and neither is derived from the other here.
         */
        private int id;
        private int shop_id;
        private String sid;
        private String company_name;
        private String company_url;
        private String logotype_thumbnail;
        private String logotype_url;
        private String contact_city;
        private String scope;
        private String contact_address;
        private String contact_email;
        private String contact_phone;
        /**
         * One entry per order-form field. OrderTask.buildOrder sends each field chosen on the form
         * by its id. When the chosen value is one of the field's OrderTemplateParam options, it
         * sends the option's name as the value, its value as the price, and its type.
         */
        private OrderTemplate[] order_template;
        private About about;
        private ShopParams params;

        public int getId() {
            return id;
        }

        public int getShop_id() {
            return shop_id;
        }

        public String getSid() {
            return sid;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getCompany_url() {
            return company_url;
        }

        public String getLogotype_thumbnail() {
            return logotype_thumbnail;
        }

        public String getLogotype_url() {
            return logotype_url;
        }

        public String getContact_city() {
            return contact_city;
        }

        public String getScope() {
            return scope;
        }

        public String getContact_address() {
            return contact_address;
        }

        public String getContact_email() {
            return contact_email;
        }

        public String getContact_phone() {
            return contact_phone;
        }

        public OrderTemplate[] getOrder_template() {
            return order_template;
        }

        public About getAbout() {
            return about;
        }

        public ShopParams getParams() {
            return params;
        }

        public static class ShopParams implements Serializable {

            private String button_color;
            /**
             * An int used as a flag, so the JSON must hold a number here; a true or false would
             * make Gson's int parse fail.
             */
            private int do_not_display_prices;
            /**
             * Whole numbers only; a fractional minimum in the JSON makes Gson's int parse fail.
             */
            private int minimal_order;
            private String currency;

            public String getButton_color() {
                return button_color;
            }

            public int getDo_not_display_prices() {
                return do_not_display_prices;
            }

            public int getMinimal_order() {
                return minimal_order;
            }

            public String getCurrency() {
                return currency;
            }
        }

        public static class OrderTemplate implements Serializable {

            private int id;
            private String type;
            private String title;
            private int sort;
            private boolean required;
            private OrderTemplateParam[] params;

            public int getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public int getSort() {
                return sort;
            }

            public boolean isRequired() {
                return required;
            }

            public OrderTemplateParam[] getParams() {
                return params;
            }
        }

        public static class OrderTemplateParam implements Serializable {

            private String name;
            /**
             * Despite its name, this is sent as the option's price, while name goes out as the
             * field value.
             */
            private String value;
            /**
             * OrderTask.isCardPayment compares this with "card_payment" to set the order's
             * card_payment flag.
             */
            private String type;
            private int sort;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }

            public String getType() {
                return type;
            }

            public int getSort() {
                return sort;
            }
        }

        public static class About implements Serializable {

            private String logourl;
            private String text;
            private String textlink1;
            private String urllink1;
            private String textlink2;
            private String urllink2;

            public String getLogourl() {
                return logourl;
            }

            public String getText() {
                return text;
            }

            public String getTextlink1() {
                return textlink1;
            }

            public String getUrllink1() {
                return urllink1;
            }

            public String getTextlink2() {
                return textlink2;
            }

            public String getUrllink2() {
                return urllink2;
            }
        }
    }
}
