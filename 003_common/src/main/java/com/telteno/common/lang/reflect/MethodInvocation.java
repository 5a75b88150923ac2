/*
 * Captures a call for later: the method is resolved once from the target's runtime class and the
 * argument types, made accessible, and invoked with its own copy of the arguments.
 */
package com.telteno.common.lang.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class MethodInvocation {

    private final Object target;
    private final Method method;
    private final Object[] args;


    public MethodInvocation(Object target, String methodName, Object... args) {
        this.target = target;
        this.method = MethodUtils.findMethod(target.getClass(), methodName, args);
        // The copy keeps later changes to the caller's array out of the call.
        this.args = args.clone();
        this.method.setAccessible(true);
    }


    public Object invoke() throws IllegalAccessException, InvocationTargetException {
        return method.invoke(target, args);
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() + " [target=" + target + "method=" + method + "args=" + Arrays.asList(args) + "]";
    }

}
