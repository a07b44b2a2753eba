package ru.ellenia.in.net.history;

import java.io.Serializable;

/**
 * A client's earlier orders. Only the fields of an order are read: they refill the order form
 * when a previous order is repeated.
 */
public class HistoryResponse implements Serializable {

	public static class Order implements Serializable {

		/** One filled field of an order: the template id, its type and the value given. */
		public static class Field implements Serializable {

			private long id;
			private String type;
			private String description;

			public Field(long id, String type, String description) {
				this.id = id;
				this.type = type;
				this.description = description;
			}

			public long getId() {
				return id;
			}

			public String getType() {
				return type;
			}

			public String getDescription() {
				return description;
			}
		}
	}
}
