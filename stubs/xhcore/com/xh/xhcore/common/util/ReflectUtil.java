/**
 * Stand-in for the xhcore framework's ReflectUtil: sets a field, private or inherited, by name
 * through Java reflection.
 */
package com.xh.xhcore.common.util;

import java.lang.reflect.Field;

public class ReflectUtil {
    private ReflectUtil() {
    }

    /** Throws NoSuchFieldException when neither the object's class nor a superclass declares it. */
    public static void setField(Object target, String fieldName, Object value) throws Exception {
        if (target == null) {
            throw new IllegalArgumentException("target is null");
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            Field field;
            try {
                field = type.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                continue;
            }
            field.setAccessible(true);
            field.set(target, value);
            return;
        }
        throw new NoSuchFieldException(fieldName + " in " + target.getClass().getName());
    }
}
