/*
 * Binds a target object, a method found by name and arguments, and those arguments, so the call
 * can be made later through invoke.
 */
package com.telteno.common.lang.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

@SuppressWarnings("restriction")
public final class MethodInvocation {

  private final Object target;
  private final Method method;
  private final Object[] args;

  /**
   * A null target throws from getClass. The args array is cloned, though not its elements, so
   * later changes to the caller's array do not affect the call. setAccessible lets non-public
   * methods be invoked.
   */
  public MethodInvocation(Object target, String methodName, Object... args) {
    this.target = target;
    method = MethodUtils.findMethod(target.getClass(), methodName, args);
    this.args = args.clone();
    method.setAccessible(true);
  }

  public Object invoke() throws IllegalAccessException, InvocationTargetException {
    return method.invoke(target, args);
  }

  @Override
  public String toString() {
    return new StringBuilder()
        .append(getClass().getSimpleName())
        .append(" [")
        .append("target=").append(target)
        .append("method=").append(method)
        .append("args=").append(Arrays.asList(args))
        .append("]")
        .toString();
  }
}
