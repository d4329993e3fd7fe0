package com.bravivio.androidsdk.floatballwidget.serviceagency.utils;

import com.bravivio.androidsdk.floatballwidget.serviceagency.exception.AgencyException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The type Reflect util.
 */
public class ReflectUtil {

    /**
     * New instance t.
     *
     * @param <T>   the type parameter
     * @param clazz the clazz
     * @return the t
     */
    public static <T> T newInstance(Class<T> clazz) {
        // Any failure other than a constructor throwing is printed and ends in a null return, so
        // callers must check for null.
        try {
            Constructor<T> declaredConstructor = clazz.getDeclaredConstructor();
            // Lets a private no-argument constructor be used as well as a public one.
            declaredConstructor.setAccessible(true);
            return declaredConstructor.newInstance();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            // An exception thrown inside the constructor is rethrown as AgencyException instead of
            // returning null.
            throw new AgencyException("Do not do strange operation in the constructor.");
        }
        return null;
    }

    /**
     * Invoke method object.
     *
     * @param targetObject   the target object
     * @param methodName     the method name
     * @param methodParams   the method params
     * @param parameterTypes the parameter types
     * @return the object
     */
    public static Object invokeMethod(Object targetObject, String methodName, Object[] methodParams, Class[] parameterTypes) {
        Class targetClass;
        Method method = null;
        Object result = null;

        // A null target or a null or empty method name returns null without any lookup.
        if (targetObject == null || methodName == null || methodName.isEmpty()) {
            return null;
        }
        targetClass = targetObject.getClass();
        //find method
        while (targetClass != Object.class) {
            try {

                // Needs an exact match on parameterTypes; a miss on this class falls through to
                // the superclass.
                method = targetClass.getDeclaredMethod(methodName, parameterTypes);
                break;

            } catch (Exception e) {
            }
            targetClass = targetClass.getSuperclass();
        }
        if (method != null) {
            //private method
            method.setAccessible(true);
            try {
                // A failed call is printed and returns null, which looks the same as a method that
                // returned null.
                result = method.invoke(targetObject, methodParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }

}
