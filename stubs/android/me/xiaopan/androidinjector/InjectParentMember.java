// Stand-in for the me.xiaopan androidinjector library, which no registry serves: only the members this app calls.
package me.xiaopan.androidinjector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The injector also fills the annotated fields of the superclass.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectParentMember {
}
