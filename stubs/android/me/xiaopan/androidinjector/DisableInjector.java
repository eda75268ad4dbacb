// Stand-in for the me.xiaopan androidinjector library, which no registry serves: only the members this app calls.
package me.xiaopan.androidinjector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The class asks for no injection at all.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DisableInjector {
}
