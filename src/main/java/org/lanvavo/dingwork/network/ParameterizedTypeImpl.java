package org.lanvavo.dingwork.network;

import java.lang.reflect.Type;

/**
 * A generic type built at run time (raw class with type arguments, no owner), so that Gson can
 * parse into e.g. BaseResult_New<List<T>>.
 */
public class ParameterizedTypeImpl implements MyParameterizedType {
	private final Class raw;
	private final Type[] args;

	public ParameterizedTypeImpl(Class raw, Type[] args) {
		this.raw = raw;
		this.args = args != null ? args : new Type[0];
	}

	@Override
	public Type[] getActualTypeArguments() {
		return args;
	}

	@Override
	public Type getRawType() {
		return raw;
	}

	@Override
	public Type getOwnerType() {
		return null;
	}
}
