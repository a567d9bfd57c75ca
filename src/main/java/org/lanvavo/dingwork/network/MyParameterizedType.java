/*
 * Package-private extension of the reflection ParameterizedType that redeclares its three methods.
 */
package org.lanvavo.dingwork.network;

import java.lang.reflect.Type;

interface MyParameterizedType extends java.lang.reflect.ParameterizedType {
    Type getOwnerType();

    Type getRawType();

    Type[] getActualTypeArguments();
}
