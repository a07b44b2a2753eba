package ru.ellenia.in.net.basket;

import java.io.Serializable;

import ru.ellenia.in.net.items.ItemsResponse;

/**
 * The current data of the basket's items; an item the shop no longer has is left out.
 */
public class BasketResponse implements Serializable {

	private ItemsResponse.Item[] items;

	public ItemsResponse.Item[] getItems() {
		return items;
	}
}
