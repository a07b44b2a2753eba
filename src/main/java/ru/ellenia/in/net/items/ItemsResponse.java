package ru.ellenia.in.net.items;

import java.io.Serializable;

/**
 * <code><pre>
 * CLASS:
 *  Ответ сервера со страницей товаров магазина.
 *
 * RESPONSIBILITIES:
 *  Хранит загруженные товары, общее число товаров на сервере (total, и total_merge вместе с
 *  товарами объединённого каталога) и заголовок списка.
 * </pre></code>
 */
public class ItemsResponse implements Serializable {

	private Item[] items;
	private int total;
	private int total_merge;
	private String title;

	public Item[] getItems() {
		return items;
	}

	public int getTotal() {
		return total;
	}

	public int getTotal_merge() {
		return total_merge;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Appends the next page's items after the loaded ones; the totals are taken from the page.
	 */
	public void append(ItemsResponse page) {
		Item[] joined = new Item[items.length + page.items.length];
		System.arraycopy(items, 0, joined, 0, items.length);
		System.arraycopy(page.items, 0, joined, items.length, page.items.length);
		items = joined;
		total = page.total;
		total_merge = page.total_merge;
	}

	/** One item of the shop's catalogue. Prices are decimal strings; points for loyalty items. */
	public static class Item implements Serializable {

		private String id;
		private String name;
		private String price;
		private String discount_price;
		private int is_loyalty_product;
		private int allow_order;
		private boolean merge;
		private Photo[] photos;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		/** null when the item has no discount. */
		public String getDiscount_price() {
			return discount_price;
		}

		public int getIs_loyalty_product() {
			return is_loyalty_product;
		}

		/** 0 when the item can't be ordered. */
		public int getAllow_order() {
			return allow_order;
		}

		/** true for an item of the merged catalogue. */
		public boolean isMerge() {
			return merge;
		}

		public Photo[] getPhotos() {
			return photos;
		}
	}

	/** A photo of an item: a small image for the tiles and a thumbnail for the basket. */
	public static class Photo implements Serializable {

		private String small_url;
		private String thumbnail_url;

		public String getSmall_url() {
			return small_url;
		}

		public String getThumbnail_url() {
			return thumbnail_url;
		}
	}
}
