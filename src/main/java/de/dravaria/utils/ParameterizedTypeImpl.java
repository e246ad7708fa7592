package de.dravaria.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The type List&lt;T&gt;, so that Gson reads a JSON array into a list of T.
 */
public class ParameterizedTypeImpl<T> implements ParameterizedType {
    private final Class<T> mClass;

    public ParameterizedTypeImpl(Class<T> tClass) {
        mClass = tClass;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{mClass};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
