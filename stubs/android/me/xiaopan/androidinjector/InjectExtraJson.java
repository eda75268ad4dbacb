// Stand-in for the me.xiaopan androidinjector library, which no registry serves: only the members this app calls.
package me.xiaopan.androidinjector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field gets the String extra with this key, parsed with Gson into the field's type.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectExtraJson {
    String value();
}
