/*
 * Package-local Type that exposes type arguments, an owner type and a raw type.
 */
package org.lanvavo.dingwork.network;

import java.lang.reflect.Type;

public interface ParameterizedType extends Type {
    Type[] getActualTypeArguments();

    Type getOwnerType();

    Type getRawType();
}
