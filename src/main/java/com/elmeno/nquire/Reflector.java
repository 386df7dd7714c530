package com.elmeno.nquire;

import java.lang.reflect.Method;

/**
 * Calls methods by name through reflection: on a class name for static methods, or on an object
 * for its own methods. A failed lookup or call is rethrown as a RuntimeException.
 */
public class Reflector {
    private final Class<?> type;
    private final Object target;

    private Reflector(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static Reflector on(String className) {
        try {
            return new Reflector(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Reflector on(Object target) {
        return new Reflector(target.getClass(), target);
    }

    public Call method(String name, Class<?>... parameterTypes) {
        try {
            Method method = type.getMethod(name, parameterTypes);
            method.setAccessible(true);
            return new Call(method, target);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public static class Call {
        private final Method method;
        private final Object target;

        Call(Method method, Object target) {
            this.method = method;
            this.target = target;
        }

        @SuppressWarnings("unchecked")
        public <T> T call(Object... args) {
            try {
                return (T) method.invoke(target, args);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
