/*
 * Holds two reflection helpers: a by-name method lookup that matches the runtime classes of the
 * arguments, and a multicaster proxy that forwards interface calls to a list of receivers.
 * findMethod checks each class's declared methods, starting at the given class and moving up the
 * superclass chain, until one class yields a match. addReceiver and removeReceiver reach the
 * Multicaster handler through the proxy, so they work only on proxies built by createMulticaster.
 */
package com.telteno.common.lang.reflect;

import com.telteno.common.lang.AssertUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MethodUtils {

    public static Method findMethod(Class<?> aClass, String methodName, Object... args) throws IllegalArgumentException {
        Method foundMethod = findDeclaredMethod(aClass, methodName, args);
        // Interfaces are not searched, only the superclass chain, and a match in a subclass hides
        // any method of the same name higher up.
        while (foundMethod == null && aClass.getSuperclass() != null) {
            aClass = aClass.getSuperclass();
            foundMethod = findDeclaredMethod(aClass, methodName, args);
        }
        if (foundMethod == null) {
            throw new IllegalArgumentException("cannot find method '" + methodName + "' " + getArgClasses(args) + " of class " + aClass);
        }
        return foundMethod;
    }


    /**
     * Throws instead of picking the most specific overload: with foo(Object) and foo(String) both
     * declared, a String argument matches both and is reported as ambiguous. Synthetic methods are
     * skipped.
     */
    private static Method findDeclaredMethod(Class<?> aClass, String methodName, Object[] args) {
        Method[] allMethods = aClass.getDeclaredMethods();
        Method foundMethod = null;
        for (Method method : allMethods) {
            if (!method.isSynthetic() && method.getName().equals(methodName) && isArgsListCompatible(method, args)) {
                if (foundMethod != null) {
                    throw new IllegalArgumentException("ambiguous method reference: two methods '" + methodName + "' of class "
                            + aClass + " found: " + foundMethod + " and " + method);
                }
                foundMethod = method;
            }
        }
        return foundMethod;
    }


    private static boolean isArgsListCompatible(Method method, Object[] args) {
        List<Class<?>> argClasses = getArgClasses(args);
        Class<?>[] parameterTypes = method.getParameterTypes();

        if (parameterTypes.length != args.length) {
            return false;
        }

        for (int i = 0; i < parameterTypes.length; i++) {
            Class<?> paramType = parameterTypes[i];
            Class<?> argClass = argClasses.get(i);
            if (!isParamTypeCompatibleWithArg(paramType, argClass)) {
                return false;
            }
        }
        return true;
    }


    /**
     * A null argument fits any reference parameter but no primitive one. A wrapper fits only its
     * own primitive, with no widening: an Integer matches int but not long, because int.class is
     * assignable only to itself.
     */
    private static boolean isParamTypeCompatibleWithArg(Class<?> paramType, Class<?> argType) {
        if (argType == null) {
            return !paramType.isPrimitive();
        } else if (paramType.isAssignableFrom(argType)) {
            return true;
        } else {
            Class<?> primitiveArgType = getWrappedPrimitiveType(argType);
            return primitiveArgType == null ? false : paramType.isAssignableFrom(primitiveArgType);
        }
    }


    private static Class<?> getWrappedPrimitiveType(Class<?> type) {
        if (type == Boolean.class) {
            return Boolean.TYPE;
        } else if (type == Character.class) {
            return Character.TYPE;
        } else if (type == Byte.class) {
            return Byte.TYPE;
        } else if (type == Short.class) {
            return Short.TYPE;
        } else if (type == Integer.class) {
            return Integer.TYPE;
        } else if (type == Long.class) {
            return Long.TYPE;
        } else if (type == Float.class) {
            return Float.TYPE;
        } else if (type == Double.class) {
            return Double.TYPE;
        } else {
            return null;
        }
    }


    private static List<Class<?>> getArgClasses(Object[] args) {
        List<Class<?>> argClasses = new ArrayList<Class<?>>();
        for (Object arg : args) {
            if (arg == null) {
                argClasses.add(null);
            } else {
                argClasses.add(arg.getClass());
            }
        }
        return argClasses;
    }


    public static <T> T createMulticaster(Class<T> iface) {
        return iface.cast(createMulticaster(new Class<?>[] {iface}));
    }


    /**
     * Receivers are added in the given order, which is also the order they are called in.
     */
    @SafeVarargs
    public static <T> T createMulticaster(Class<T> iface, T... receivers) {
        T multicaster = createMulticaster(iface);
        for (T receiver : receivers) {
            addReceiver(multicaster, receiver);
        }
        return multicaster;
    }


    /**
     * The proxy is defined in the first interface's class loader, so every interface must be
     * visible from it, and the array must not be empty.
     */
    public static Object createMulticaster(Class<?>[] interfaces) {
        AssertUtils.checkParamIsNotEmpty(interfaces);
        return Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, new Multicaster(interfaces));
    }


    public static <T> void addReceiver(T multicaster, T receiver) {
        // Rejects the proxy as its own receiver, which would make every call re-enter it.
        AssertUtils.checkParam(multicaster != receiver);
        ((Multicaster) Proxy.getInvocationHandler(multicaster)).addReceiver(receiver);
    }


    /**
     * List.remove drops only the first equal entry, so a receiver added twice is still called
     * once.
     */
    public static <T> void removeReceiver(T multicaster, T receiver) {
        ((Multicaster) Proxy.getInvocationHandler(multicaster)).removeReceiver(receiver);
    }

    private static final class Multicaster implements InvocationHandler {

        private final Class<?>[] interfaces;

        /**
         * Copy-on-write lets receivers be added or removed during a broadcast; each broadcast
         * iterates a snapshot.
         */
        private final List<Object> receivers = new CopyOnWriteArrayList<>();


        private Multicaster(Class<?>[] interfaces) {
            this.interfaces = interfaces.clone();
        }


        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods such as equals, hashCode and toString run on the handler itself
            // rather than on the receivers.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, replaceProxiesWithInvocationHandlers(args));
            } else {
                // Each receiver is called in order and return values are dropped; an exception
                // from one receiver propagates, and later receivers are not called.
                for (Object receiver : receivers) {
                    method.invoke(receiver, args);
                }
            }
            return null;
        }


        /**
         * Lets equals between two multicaster proxies compare their handlers: each such proxy
         * argument is swapped for its handler, and the array is cloned on the first swap so the
         * caller's array is untouched.
         */
        private Object[] replaceProxiesWithInvocationHandlers(Object[] args) {
            Object[] newArgs = args;
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    Object arg = args[i];
                    if (arg != null && Proxy.isProxyClass(arg.getClass())) {
                        InvocationHandler handler = Proxy.getInvocationHandler(arg);
                        if (handler.getClass() == getClass()) {
                            if (newArgs == args) {
                                newArgs = args.clone();
                            }
                            newArgs[i] = handler;
                        }
                    }
                }
            }
            return newArgs;
        }


        void addReceiver(Object obj) {
            // A receiver must implement every proxied interface, or method.invoke on it would
            // fail.
            for (Class<?> anInterface : interfaces) {
                AssertUtils.checkParam(anInterface.isInstance(obj));
            }
            receivers.add(obj);
        }


        void removeReceiver(Object obj) {
            receivers.remove(obj);
        }

    }

}
