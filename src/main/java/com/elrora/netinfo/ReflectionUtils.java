/*
 * Wraps Java reflection so that callers can name classes and members by string: the class is
 * loaded, a constructor, method or field declared on it is looked up, made accessible and then
 * used. Every lookup uses the getDeclared methods on the exact runtime class, so members inherited
 * from a superclass are not found. Every reflection failure reaches the caller as a checked
 * exception.
 */
package com.elrora.netinfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches hidden Android classes and members by name, non-public ones too.
 */
class ReflectionUtils
{
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object enumValueOf(String className, String constantName) throws ClassNotFoundException
    {
        // The raw cast lets Enum.valueOf take a class known only by name; a class that is not an
        // enum, or an unknown constant name, throws IllegalArgumentException at run time.
        return Enum.valueOf((Class<? extends Enum>) Class.forName(className), constantName);
    }

    static Object invokeMethod(Object target, String methodName, String[] parameterClassNames, Object[] args)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        // Parameter types are loaded through Class.forName, which cannot resolve primitive names
        // such as int, so only methods with object parameters can be reached this way.
        Class<?>[] parameterTypes = new Class<?>[parameterClassNames.length];
        for (int i = 0; i < parameterClassNames.length; i++)
        {
            parameterTypes[i] = Class.forName(parameterClassNames[i]);
        }
        Method method = target.getClass().getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        // An exception thrown by the method itself arrives wrapped in InvocationTargetException,
        // and its getCause is the original exception.
        return method.invoke(target, args);
    }

    static Object newInstance(String className)
            throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException,
            InvocationTargetException
    {
        // Empty type and argument arrays select the no-argument constructor.
        return newInstanceWithArgs(className, new Class<?>[0], new Object[0]);
    }

    static Object newInstanceWithArgs(String className, Class<?>[] parameterTypes, Object[] args)
            throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException,
            InvocationTargetException
    {
        // The types are given as Class objects and must match the declared constructor exactly,
        // so, unlike invokeMethod, primitive types such as int.class can be passed here.
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(parameterTypes);
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    static void setField(Object target, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException
    {
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }

    static <T> T getField(Object target, String fieldName, Class<T> type) throws NoSuchFieldException, IllegalAccessException
    {
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        // field.get returns primitive values boxed, so for a primitive field pass the wrapper
        // class, such as Integer.class; type.cast throws ClassCastException for a value of another
        // type and passes a null value through.
        return type.cast(field.get(target));
    }
}
