/*
 * Stand-in for the Firebase Realtime Database library's DataSnapshot: a key and a value of the in-process
 * tree at one moment. getValue(Class) maps as the library does: into Boolean, String and number types, or
 * into a class with a no-argument constructor, by the properties that its public getters, setters and fields
 * name (getX, isX and setX give "x"); values of other names are left out.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    /** Shared with the tree, which never changes it in place. */
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    /** A HashMap for a node, else String, Long, Double or Boolean; null when nothing is there. */
    public Object getValue() {
        // Unlike the library, which can turn a node whose keys are array indexes into a List, this
        // stub always gives a HashMap for a node.
        return copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return convert(value, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : FirebaseDatabase.children(value).entrySet())
            children.add(new DataSnapshot(child.getKey(), child.getValue()));
        return children;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> child : FirebaseDatabase.children(node).entrySet())
            copy.put(child.getKey(), copy(child.getValue()));
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object value, Class<T> type) {
        Object result;
        // Numbers are narrowed to int here with no range check, where the library throws for a
        // value outside 32 bits, and a failed conversion throws IllegalArgumentException rather
        // than the library's DatabaseException.
        if (value == null || type == Object.class || Map.class.isAssignableFrom(type) && value instanceof Map)
            result = copy(value);
        else if (type == String.class && value instanceof String)
            result = value;
        else if ((type == Boolean.class || type == boolean.class) && value instanceof Boolean)
            result = value;
        else if ((type == Long.class || type == long.class) && value instanceof Number)
            result = ((Number) value).longValue();
        else if ((type == Integer.class || type == int.class) && value instanceof Number)
            result = ((Number) value).intValue();
        else if ((type == Double.class || type == double.class) && value instanceof Number)
            result = ((Number) value).doubleValue();
        else if ((type == Float.class || type == float.class) && value instanceof Number)
            result = ((Number) value).floatValue();
        else if (value instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java."))
            result = toBean(FirebaseDatabase.children(value), type);
        else
            throw new IllegalArgumentException("Can't convert a value of type " + value.getClass().getName()
                    + " to type " + type.getName());
        return (T) result;
    }

    private static Object toBean(Map<String, Object> values, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                String name = entry.getKey();
                // Unknown keys are skipped silently, where the library logs a warning, and this
                // stub reads no @PropertyName or @Exclude annotations.
                if (!isProperty(type, name))
                    continue;
                Method setter = setter(type, name);
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, convert(entry.getValue(), setter.getParameterTypes()[0]));
                } else {
                    Field field = field(type, name);
                    if (field != null) {
                        field.setAccessible(true);
                        field.set(bean, convert(entry.getValue(), field.getType()));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't make a " + type.getName() + " from the database", e);
        }
    }

    /** A property is named by a public getter, setter or field; private setters and fields then serve it. */
    private static boolean isProperty(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            int parameters = method.getParameterTypes().length;
            String methodName = method.getName();
            if (isInstance(method) && name.equals(propertyName(methodName)) && (parameters == 1
                    ? methodName.startsWith("set") : parameters == 0 && !methodName.startsWith("set")))
                return true;
        }
        for (Field field : type.getFields()) {
            if (isInstance(field) && field.getName().equals(name))
                return true;
        }
        return false;
    }

    private static Method setter(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (isInstance(method) && method.getName().startsWith("set") && method.getParameterTypes().length == 1
                        && name.equals(propertyName(method.getName())))
                    return method;
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isInstance(field) && field.getName().equals(name))
                    return field;
            }
        }
        return null;
    }

    private static boolean isInstance(Member member) {
        return !Modifier.isStatic(member.getModifiers());
    }

    /** "getNum_cam" gives "num_cam", "isURL" gives "url"; null when the name is no getter or setter. */
    private static String propertyName(String methodName) {
        String rest;
        if (methodName.startsWith("get") || methodName.startsWith("set"))
            rest = methodName.substring(3);
        else if (methodName.startsWith("is"))
            rest = methodName.substring(2);
        else
            return null;
        char[] chars = rest.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++)
            chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }
}
