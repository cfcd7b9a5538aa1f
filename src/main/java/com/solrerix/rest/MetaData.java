/*
 * Per-type metadata registry: the first lookup for a type builds and caches a list holding an
 * instance of its @Meta provider and any object the injected UI provider returns, and AddFor
 * appends more. GetFor returns the first list entry of the requested kind, or null. The cache is
 * static, so all instances share it and nothing removes entries.
 */
package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;

@Singleton
public final class MetaData
{
	private static final HashMap<Class<?>, ArrayList<Object>> _cache = new HashMap<Class<?>, ArrayList<Object>>();
	
	@Inject
	IUIMetaProvider _UIMeta;
	
	//#region Methods
	
	@SuppressWarnings("unchecked")
	public <T> T GetFor(Class<?> type, Class<T> metaDataType)
	{
		EnsureInitialMetaCheckFor(type);
		ArrayList<Object> data = _cache.get(type);
		// The first match wins, so the annotation provider, added first, takes precedence over UI
		// metadata and later AddFor entries of the same kind.
		for (Object item : data) {
			if (item != null && metaDataType.isInstance(item))
			{
				return (T)item;
			}
		}
		
		return null;
	}
	
	public <T> void AddFor(Class<?> type, T meta)
	{
		EnsureInitialMetaCheckFor(type);
		ArrayList<Object> data = _cache.get(type);
		data.add(meta);
	}
	
	private void EnsureInitialMetaCheckFor(Class<?> type)
	{
		if (!_cache.containsKey(type))
		{
			ArrayList<Object> metaList = new ArrayList<Object>();
			Object initialMeta = PullMetaFor(type);
			if (initialMeta != null) {
				metaList.add(initialMeta);
			}
			Object uiMeta = _UIMeta.getForType(type);
			if (uiMeta != null)
			{
				metaList.add(uiMeta);
			}
			_cache.put(type, metaList);
		}
	}
	
	private Object PullMetaFor(Class<?> type)
	{
		Object meta = null;
		for (Annotation annotation : type.getAnnotations()) {
			if (annotation instanceof Meta) {
				Meta metaAnnotation = (Meta)annotation;
				try {
					meta = metaAnnotation.provider().getConstructor().newInstance();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				break;
			}
		}
		
		return meta;
	}
	
	//#endregion
}
