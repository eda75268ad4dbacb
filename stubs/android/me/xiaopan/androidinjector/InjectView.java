// Stand-in for the me.xiaopan androidinjector library, which no registry serves: only the members this app calls.
package me.xiaopan.androidinjector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field gets the view with this id from the content view (null when absent).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
    int value();
}
