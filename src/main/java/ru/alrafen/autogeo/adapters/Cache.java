package ru.alrafen.autogeo.adapters;

import java.lang.ref.Reference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps values under keys through the references {@link #createReference} makes. A value whose
 * reference has been cleared reads as absent.
 */
public abstract class Cache<K, V> {

	private final Map<K, Reference<V>> values = new HashMap<K, Reference<V>>();

	protected abstract Reference<V> createReference(V value);

	public synchronized void put(K key, V value) {
		values.put(key, createReference(value));
	}

	/**
	 * Returns null when nothing was put under key or its value has been collected.
	 */
	public synchronized V get(K key) {
		Reference<V> reference = values.get(key);
		V value = reference == null ? null : reference.get();
		if (value == null) {
			values.remove(key);
		}
		return value;
	}
}
