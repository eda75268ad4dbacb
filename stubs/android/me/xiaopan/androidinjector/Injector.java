// Stand-in for the me.xiaopan androidinjector library, which no registry serves: only the members this app calls.
package me.xiaopan.androidinjector;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the annotated fields of an activity or fragment.
 * The fields are the target class's own, and its superclass's too while the class
 * walked has @InjectParentMember (up to, not including, the android / java classes).
 */
public class Injector {
    private final Object target;
    private final List<Field> fields = new ArrayList<Field>();

    public Injector(Object target) {
        this.target = target;
        Class<?> current = target.getClass();
        while (current != null && !isFrameworkClass(current)) {
            for (Field field : current.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.add(field);
                }
            }
            if (!current.isAnnotationPresent(InjectParentMember.class)) {
                break;
            }
            current = current.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    /**
     * @InjectExtra and @InjectExtraJson fields from the bundle; fields whose key is absent keep their value.
     */
    public void injectExtraMembers(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (Field field : fields) {
            InjectExtra injectExtra = field.getAnnotation(InjectExtra.class);
            if (injectExtra != null && bundle.containsKey(injectExtra.value())) {
                Object value = bundle.get(injectExtra.value());
                if (value != null || !field.getType().isPrimitive()) {
                    setField(field, value);
                }
            }

            InjectExtraJson injectExtraJson = field.getAnnotation(InjectExtraJson.class);
            if (injectExtraJson != null) {
                String json = bundle.getString(injectExtraJson.value());
                if (json != null) {
                    setField(field, new Gson().fromJson(json, field.getGenericType()));
                }
            }
        }
    }

    /**
     * The app has no fields of this kind: nothing to fill.
     */
    public void injectKnowMembers(Context context) {
    }

    /**
     * The app has no preference fields: nothing to fill.
     */
    public void injectPreferenceMembers(Context context) {
    }

    /**
     * The app has no resource fields: nothing to fill.
     */
    public void injectResourceMembers(Context context) {
    }

    /**
     * @InjectView fields from the views under the given one; a field whose id is absent gets null.
     */
    public void injectViewMembers(View rootView) {
        if (rootView == null) {
            return;
        }
        for (Field field : fields) {
            InjectView injectView = field.getAnnotation(InjectView.class);
            if (injectView != null) {
                setField(field, rootView.findViewById(injectView.value()));
            }
        }
    }

    private void setField(Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can't inject " + field, e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Can't inject " + value + " into " + field, e);
        }
    }
}
