/*
 * LinkedHashMap whose modifying methods synchronize on the instance and first empty an LRUMap side
 * cache. That cache is created only if GlobalContext.isStudio is set at construction; otherwise it
 * is null and clearing does nothing.
 */
package eu.ixmero.generic;

import eu.ixmero.context.GlobalContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link LinkedHashMap} with synchronized modifying methods. Every modification
 * clears an auxiliary cache, which only exists in studio mode.
 */
public final class LruCache<K,V> extends LinkedHashMap<K,V>{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so it is not serialized and is null after deserialization, a case clearCache
	 * already handles.
	 */
	private final transient org.apache.commons.collections4.map.LRUMap<Integer,Map.Entry<K,V>> cache= GlobalContext.isStudio ? new org.apache.commons.collections4.map.LRUMap<Integer,Map.Entry<K,V>>(1000) : null;
	
	private synchronized void clearCache() {
		if(cache!=null) cache.clear();
	}
	
	@Override
	public final synchronized void clear() {
		clearCache();
		super.clear();
	}
	
	@Override
	protected final synchronized boolean removeEldestEntry(Map.Entry<K,V> eldest)  {
		clearCache();
		return super.removeEldestEntry(eldest);
	}
	
	@Override
	public final synchronized V put(K key, V value) {
		clearCache();
		return super.put(key, value);
	}
	
	@Override
	public final synchronized void putAll(Map<? extends K, ? extends V> m) {
		clearCache();
		super.putAll(m);
	}
	
	@Override
	public final synchronized V remove(Object key) {
		clearCache();
		return super.remove(key);
	}
	
	@Override
	public final synchronized boolean remove(Object key,Object value) {
		clearCache();
		return super.remove(key,value);
	}
}
