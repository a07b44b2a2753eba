package ru.ellenia.in.other;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

import ru.ellenia.in.net.items.ItemsResponse;

public class BasketDataTest {

    private static ItemsResponse.Item item(String json) {
        return new Gson().fromJson(json, ItemsResponse.Item.class);
    }

    @Test
    public void totalsSeparateMoneyFromPointsAndUseDiscountPrices() {
        BasketData basket = new BasketData();
        assertEquals("0", basket.getTotalPrice());
        assertEquals("0", basket.getTotalPoints());
        assertEquals("0", basket.getTotalCount());

        basket.getGoodItems().add(basket.new GoodItem("1", item("{id:'1',price:'99.9'}"), 3));
        basket.getGoodItems().add(basket.new GoodItem("2", item("{id:'2',price:'230',discount_price:'199.50'}"), 2));
        basket.getGoodItems().add(basket.new GoodItem("3", item("{id:'3',price:''}"), 1));
        basket.getGoodItems().add(basket.new GoodItem("4", item("{id:'4',price:'50',is_loyalty_product:1}"), 2));

        assertEquals("698.7", basket.getTotalPrice());
        assertEquals("100", basket.getTotalPoints());
        assertEquals("8", basket.getTotalCount());
        assertEquals(2, basket.getGoodItemById("2").getCount());
        assertEquals(false, basket.exists("5"));
    }
}
