// Stand-in for the Sophix hot-fix SDK (com.taobao.sophix, not served here): only the members this app calls.
// No patch is ever fetched or applied here.
package com.taobao.sophix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on a class nested in the SophixApplication subclass; names the app's real Application class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SophixEntry {

	Class<?> value();
}
