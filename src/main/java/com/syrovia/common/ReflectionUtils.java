package com.syrovia.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads hidden framework fields and methods; every failure gives null (or false).
 */
public final class ReflectionUtils {

    /** The field's value, looked up through the class and its superclasses. */
    public static Object getFieldValue(Object object, String name) {
        // getDeclaredField sees only fields declared by that exact class, so inherited ones are
        // found by climbing to each superclass.
        for (Class<?> cls = object.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                // Any other failure, such as denied access, ends the search with null instead of
                // trying a superclass.
                return null;
            }
        }
        return null;
    }

    public static boolean getBooleanField(Object object, String name) {
        // A missing field, a null value and a non-Boolean value all read as false.
        return Boolean.TRUE.equals(getFieldValue(object, name));
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>[] parameterTypes) {
        try {
            Method method = cls.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            return null;
        }
    }
}
