package ru.ellenia.in.other;

import com.google.gson.Gson;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.ellenia.in.net.items.ItemsResponse;

/**
 * <code><pre>
 * CLASS:
 *  Корзина магазина.
 *
 * RESPONSIBILITIES:
 *  Хранит товары корзины с их количеством, считает суммы; сохраняется в настройки как JSON.
 * </pre></code>
 */
public class BasketData implements Serializable {

	private List<GoodItem> goodItems = new ArrayList<GoodItem>();

	public List<GoodItem> getGoodItems() {
		return goodItems;
	}

	public boolean exists(String id) {
		return getGoodItemById(id) != null;
	}

	/** The basket entry of the item with that id, or null. */
	public GoodItem getGoodItemById(String id) {
		for (GoodItem goodItem : goodItems) {
			if (goodItem.getGoodId().equals(id)) {
				return goodItem;
			}
		}
		return null;
	}

	/**
	 * The money total of the items that are not loyalty items, each at its discount price when it
	 * has one, as a plain decimal string ("0" for none, "199.9").
	 */
	public String getTotalPrice() {
		BigDecimal total = BigDecimal.ZERO;
		for (GoodItem goodItem : goodItems) {
			ItemsResponse.Item item = goodItem.getItem();
			if (item.getIs_loyalty_product() != 1) {
				String price = item.getDiscount_price() != null ? item.getDiscount_price() : item.getPrice();
				total = total.add(amount(price, goodItem.getCount()));
			}
		}
		return total.signum() == 0 ? "0" : total.stripTrailingZeros().toPlainString();
	}

	/** The points total of the loyalty items, whole points ("0" for none). */
	public String getTotalPoints() {
		BigDecimal total = BigDecimal.ZERO;
		for (GoodItem goodItem : goodItems) {
			if (goodItem.getItem().getIs_loyalty_product() == 1) {
				total = total.add(amount(goodItem.getItem().getPrice(), goodItem.getCount()));
			}
		}
		return "" + total.intValue();
	}

	/** The number of pieces in the basket, all items counted. */
	public String getTotalCount() {
		int count = 0;
		for (GoodItem goodItem : goodItems) {
			count += goodItem.getCount();
		}
		return "" + count;
	}

	/** A missing or empty price counts as 0. */
	private static BigDecimal amount(String price, int count) {
		if (price == null || price.isEmpty()) {
			return BigDecimal.ZERO;
		}
		return new BigDecimal(price).multiply(BigDecimal.valueOf(count));
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	/** The basket saved by toJson, or an empty one when json is null. */
	public static BasketData fromJson(String json) {
		return json == null ? new BasketData() : new Gson().fromJson(json, BasketData.class);
	}

	/** One item in the basket with its count. */
	public class GoodItem implements Serializable {

		private String goodId;
		private ItemsResponse.Item item;
		private int count;

		public GoodItem(String goodId, ItemsResponse.Item item, int count) {
			this.goodId = goodId;
			this.item = item;
			this.count = count;
		}

		public String getGoodId() {
			return goodId;
		}

		public ItemsResponse.Item getItem() {
			return item;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		/** Replaces the item's data, e.g. with the server's current data. */
		public void setItem(ItemsResponse.Item item) {
			this.item = item;
		}
	}

	/** Takes the item with that id out of the basket, if it is there. */
	public void removeItemById(String id) {
		GoodItem goodItem = getGoodItemById(id);
		if (goodItem != null) {
			goodItems.remove(goodItem);
		}
	}
}
