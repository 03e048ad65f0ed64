/*
 * Package-private reflection helpers that turn failures into null results or silent no-ops, so
 * callers check for null instead of catching exceptions. Field lookup sees only fields declared
 * directly on the given class, while method lookup matches by name among public methods, inherited
 * ones included.
 */
package com.renladex.bike.globalization;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    /**
     * getDeclaredField ignores superclass fields, so a name declared only on a parent yields null;
     * setAccessible lets getValue and setValue reach private fields afterwards.
     */
    static Field getField(Class klass, String name) {
        try {
            Field field = klass.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ignored) {
            return null;
        }
    }

    static Object getValue(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    static void setValue(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException ignored) {
        }
    }

    /**
     * Returns the first public method whose name matches, ignoring parameter types, so with
     * overloads the choice depends on getMethods order, which is unspecified.
     */
    static Method getMethod(Class klass, String name) {
        for (Method method : klass.getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    static void invokeMethod(Object instance, Method method, Object... args) {
        // A null method is a no-op, so a failed getMethod result can be passed straight in;
        // reflection failures are logged at debug level and swallowed.
        if (method == null) return;
        try {
            method.invoke(instance, args);
        } catch (IllegalAccessException e) {
            Log.d(TAG, "Can't invoke method using reflection", e);
        } catch (InvocationTargetException e) {
            Log.d(TAG, "Can't invoke method using reflection", e);
        }
    }
}
