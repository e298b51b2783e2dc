/*
 * Copies non-null property values from one object to another through reflection, one field at a
 * time. It walks the fields declared directly on the source's class. For each field whose declared
 * type is Integer, Long, String, Boolean, Date, Float, Short or Double, it calls the source's
 * public getX getter. If the result is non-null, it passes it to the destination's public setX
 * setter that takes that same type. A failure is logged and affects only that field, so copying
 * continues with the next one.
 */
package com.drarinor.applib.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

public class BeanCopier {
    public static void copyProperties(Object src, Object dst) {
        // getDeclaredFields returns only the class's own fields, so properties declared in a
        // superclass are not copied.
        Field[] ff = src.getClass().getDeclaredFields();
        for (int i = 0; i < ff.length; i++) {
            Field varaible = ff[i];
            varaible.setAccessible(true);
            try {
                String name = varaible.getName();
                // Upper-cases the first letter to build accessor names, e.g. field "userId" gives
                // getUserId and setUserId; a Boolean field therefore needs a getX getter, not isX.
                name = name.substring(0, 1).toUpperCase() + name.substring(1);
                // A primitive field yields plain text such as "int", and a generic one such as
                // List<String> yields other text, so neither matches any branch below and both are
                // skipped.
                String type = varaible.getGenericType().toString();
                if (type.equals("class java.lang.Integer")) {
                    Method m1 = src.getClass().getMethod("get" + name);
                    Integer p = (Integer) m1.invoke(src);
                    // A null source value leaves the destination's current value unchanged rather
                    // than clearing it.
                    if (p != null) {
                        Method m2 = dst.getClass().getMethod("set" + name, Integer.class);
                        m2.invoke(dst, p);
                    }
                }
                if (type.equals("class java.lang.Long")) {
                    Method m1 = src.getClass().getMethod("get" + name);
                    Long p = (Long) m1.invoke(src);
                    if (p != null) {
                        Method m2 = dst.getClass().getMethod("set" + name, Long.class);
                        m2.invoke(dst, p);
                    }
                }
                if (type.equals("class java.lang.String")) {
                    Method m1 = src.getClass().getMethod("get" + name);
                    String p = (String) m1.invoke(src);
                    if (p != null) {
                        Method m2 = dst.getClass().getMethod("set" + name, String.class);
                        m2.invoke(dst, p);
                    }
                }
                if (type.equals("class java.lang.Boolean")) {
                    Method m1 = src.getClass().getMethod("get" + name);
                    Boolean p = (Boolean) m1.invoke(src);
                    if (p != null) {
                        Method m2 = dst.getClass().getMethod("set" + name, Boolean.class);
                        m2.invoke(dst, p);
                    }
                }
                if (type.equals("class java.util.Date")) {
                    Method m1 = src.getClass().getMethod("get" + name);
                    Date p = (Date) m1.invoke(src);
                    if (p != null) {
                        Method m2 = dst.getClass().getMethod("set" + name, Date.class);
                        m2.invoke(dst, p);
                    }
                }
                if (type.equals("class java.lang.Float")) {
                    Method m1 = src.getClass().getMethod("get" + name);
                    Float p = (Float) m1.invoke(src);
                    if (p != null) {
                        Method m2 = dst.getClass().getMethod("set" + name, Float.class);
                        m2.invoke(dst, p);
                    }
                }
                if (type.equals("class java.lang.Short")) {
                    Method m1 = src.getClass().getMethod("get" + name);
                    Short p = (Short) m1.invoke(src);
                    if (p != null) {
                        Method m2 = dst.getClass().getMethod("set" + name, Short.class);
                        m2.invoke(dst, p);
                    }
                }
                if (type.equals("class java.lang.Double")) {
                    Method m1 = src.getClass().getMethod("get" + name);
                    Double p = (Double) m1.invoke(src);
                    if (p != null) {
                        Method m2 = dst.getClass().getMethod("set" + name, Double.class);
                        m2.invoke(dst, p);
                    }
                }

            } catch (Exception ex) {
                // Reached when a getter or setter is missing, a setter takes a different parameter
                // type, or an accessor throws; that field is skipped and the loop moves on.
                LogUtils.logErrorTagged(BeanCopier.class.getSimpleName(), ex.getMessage(), ex);
            }
        }
    }
}
