/*
 * Works out, per observer class, how lifecycle events reach it, caching a call type of 1 or 2 in
 * adapterCache. Type 2 always comes with an infoCache entry: either a one-element list holding the
 * constructor of a generated adapter class, or the combined lists of the class's observer
 * superclass and interfaces. Type 1 covers classes with no canonical name, classes with their own
 * OnLifecycleEvent methods (registered with ClassInfoCache), classes with no observer supertypes,
 * and classes with any type-1 observer supertype. Both caches are static HashMaps keyed by class,
 * and this code never removes entries.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class ObserverInfoResolver {

    public static final HashMap adapterCache = new HashMap();
    public static final HashMap infoCache = new HashMap();

    /**
     * Checked reflective failures are rethrown wrapped in RuntimeException; exceptions thrown
     * inside the constructor arrive as InvocationTargetException.
     */
    public static void invokeAdapterConstructor(Constructor ctor, Object arg) {
        try {
            ctor.newInstance(arg).getClass();
            // the created instance is never of the expected adapter type
            throw new ClassCastException();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public static int resolveCallType(Class klass) {
        Integer type = (Integer) adapterCache.get(klass);
        if (type != null) {
            return type;
        } else if (klass.getCanonicalName() == null) {
            adapterCache.put(klass, 1);
            return 1;
        } else {
            Constructor ctor = null;

            try {
                Package p = klass.getPackage();
                // Builds the adapter name from the package-relative canonical name, e.g.
                // a.b.Outer.Inner gives a.b.Outer_Inner_LifecycleAdapter; in the default package
                // there is no prefix.
                String name = klass.getCanonicalName();
                String fullPackage = p != null ? p.getName() : "";
                if (fullPackage.length() != 0) {
                    name = name.substring(fullPackage.length() + 1);
                }
                String adapterName = StringHelper.replace(name, ".", "_").concat("_LifecycleAdapter");
                if (fullPackage.length() != 0) {
                    adapterName = fullPackage + "." + adapterName;
                }

                Class aClass = Class.forName(adapterName);
                // The adapter must declare a constructor taking exactly the observed class.
                ctor = aClass.getDeclaredConstructor(klass);
                if (!ctor.isAccessible()) {
                    ctor.setAccessible(true);
                }
            } catch (ClassNotFoundException e) {
                // no generated adapter for this class
            } catch (NoSuchMethodException e) {
                // 0 is returned only if the helper returns instead of throwing.
                ExceptionHelper.rethrow(e);
                return 0;
            }
            if (ctor != null) {
                infoCache.put(klass, AppLogger.singletonList(ctor));
                adapterCache.put(klass, 2);
                return 2;
            } else {
                ClassInfoCache classInfoCache = ClassInfoCache.sInstance;
                Boolean hasLifecycleMethods = (Boolean) classInfoCache.mHasLifecycleMethods.get(klass);
                boolean hasMethods;
                if (hasLifecycleMethods == null) {
                    Method[] methods;
                    try {
                        methods = klass.getDeclaredMethods();
                    } catch (NoClassDefFoundError e) {
                        throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.", e);
                    }

                    hasMethods = false;

                    for (int index = 0; index < methods.length; ++index) {
                        Method method = methods[index];
                        // The first annotated method is enough: createInfo receives all declared
                        // methods and the scan stops. Only a negative result is recorded in
                        // mHasLifecycleMethods here.
                        OnLifecycleEvent annotation = (OnLifecycleEvent) method.getAnnotation(OnLifecycleEvent.class);
                        if (annotation != null) {
                            classInfoCache.createInfo(klass, methods);
                            hasMethods = true;
                            break;
                        }
                    }

                    if (!hasMethods) {
                        classInfoCache.mHasLifecycleMethods.put(klass, Boolean.FALSE);
                    }
                } else {
                    hasMethods = hasLifecycleMethods;
                }

                // Classes with their own annotated methods skip the supertype search and end as
                // type 1 below.
                if (!hasMethods) {
                    Class superclass = klass.getSuperclass();
                    List iface = null;
                    // The superclass is resolved recursively. A type-1 superclass makes this class
                    // type 1; otherwise its cached list is copied as the starting point.
                    if (superclass != null && LifecycleObserver.class.isAssignableFrom(superclass)) {
                        superclass.getClass();
                        if (resolveCallType(superclass) == 1) {
                            adapterCache.put(klass, 1);
                            return 1;
                        }

                        iface = new ArrayList((Collection) infoCache.get(superclass));
                    }

                    Class[] interfaces = klass.getInterfaces();
                    interfaces.getClass();

                    for (int index = 0; index < interfaces.length; index = index + 1) {
                        Class intrface;
                        try {
                            intrface = interfaces[index];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            String message = e.getMessage();
                            throw new NoSuchElementException(message);
                        }

                        if (intrface != null && LifecycleObserver.class.isAssignableFrom(intrface)) {
                            intrface.getClass();
                            // Each observer interface is handled like the superclass, and its list
                            // is appended to the combined one.
                            if (resolveCallType(intrface) == 1) {
                                adapterCache.put(klass, 1);
                                return 1;
                            }

                            if (iface == null) {
                                iface = new ArrayList();
                            }

                            ((List) iface).addAll((Collection) infoCache.get(intrface));
                        }
                    }

                    // A non-null list means at least one observer supertype was found and every
                    // one of them was type 2.
                    if (iface != null) {
                        infoCache.put(klass, iface);
                        adapterCache.put(klass, 2);
                        return 2;
                    }
                }

                adapterCache.put(klass, 1);
                return 1;
            }
        }

    }

}
