// Stand-in for the Weex engine entry: a registry of component classes by name, and what the engine's
// DOM does with them (createComponent: constructor, host view, events, layout, @WXComponentProp
// attributes; invokeMethod: a @JSMethod called by name).
package com.taobao.weex;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXException;
import com.taobao.weex.dom.CSSConstants;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXViewUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();

    public static void registerComponent(String type, Class<?> clazz) throws WXException {
        if (type == null || type.isEmpty()) {
            throw new WXException("component type is empty");
        }
        if (clazz == null || !WXComponent.class.isAssignableFrom(clazz)) {
            throw new WXException("component " + type + ": " + clazz + " is not a WXComponent");
        }
        sComponents.put(type, clazz.asSubclass(WXComponent.class));
    }

    /** The class registered under that name, or null. */
    public static Class<? extends WXComponent> getComponentClass(String type) {
        return type == null ? null : sComponents.get(type);
    }

    /**
     * Makes a component of a registered type as the engine does from its DOM: constructor
     * (instance, root container, node data), host view, events, layout at the screen width with an
     * undefined height, then each attribute through its @WXComponentProp setter.
     */
    public static WXComponent createComponent(String type, WXSDKInstance instance, String ref,
                                              Map<String, Object> attrs, Collection<String> events) {
        Class<? extends WXComponent> clazz = getComponentClass(type);
        if (clazz == null) {
            throw new IllegalArgumentException("component " + type + " is not registered");
        }
        if (instance.mRoot == null) {
            instance.mRoot = new WXVContainer(instance, null, new BasicComponentData("_root", "div"));
        }
        WXComponent component;
        try {
            Constructor<? extends WXComponent> constructor = clazz.getConstructor(WXSDKInstance.class,
                    WXVContainer.class, BasicComponentData.class);
            component = constructor.newInstance(instance, instance.mRoot, new BasicComponentData(ref, type));
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("component " + type + " cannot be made", e);
        }
        component.createView();
        if (events != null) {
            for (String event : events) {
                component.addEvent(event);
            }
        }
        component.measure(WXViewUtils.getScreenWidth(instance.getContext()), CSSConstants.UNDEFINED);
        if (attrs != null) {
            for (Map.Entry<String, Object> attr : attrs.entrySet()) {
                Method setter = findProp(clazz, attr.getKey());
                if (setter != null) {
                    call(component, setter, new Object[]{attr.getValue()});
                }
            }
        }
        return component;
    }

    /** Calls the component's @JSMethod of that name; args are converted to its parameter types. */
    public static Object invokeMethod(WXComponent component, String method, Object... args) {
        for (Method m : component.getClass().getMethods()) {
            if (m.isAnnotationPresent(JSMethod.class) && m.getName().equals(method)) {
                return call(component, m, args == null ? new Object[0] : args);
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + method + " on " + component.getClass().getName());
    }

    private static Method findProp(Class<?> clazz, String name) {
        for (Method m : clazz.getMethods()) {
            WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(name) && m.getParameterTypes().length == 1) {
                return m;
            }
        }
        return null;
    }

    /** Missing args are null (0 / false for primitives), extra args are ignored. */
    private static Object call(Object target, Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(i < args.length ? args[i] : null, types[i]);
        }
        try {
            return m.invoke(target, values);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            if (value == null || value instanceof String) {
                return value;
            }
            if (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray) {
                return value.toString();
            }
            if (value instanceof Map || value instanceof Collection || value.getClass().isArray()) {
                return JSON.toJSONString(value);
            }
            return String.valueOf(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value == null) {
                return type == boolean.class ? Boolean.FALSE : null;
            }
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                return ((Number) value).doubleValue() != 0;
            }
            return "true".equalsIgnoreCase(String.valueOf(value).trim());
        }
        if (type == int.class || type == Integer.class) {
            Double d = toNumber(value);
            return d == null ? (type == int.class ? Integer.valueOf(0) : null) : Integer.valueOf(d.intValue());
        }
        if (type == long.class || type == Long.class) {
            Double d = toNumber(value);
            return d == null ? (type == long.class ? Long.valueOf(0) : null) : Long.valueOf(d.longValue());
        }
        if (type == float.class || type == Float.class) {
            Double d = toNumber(value);
            return d == null ? (type == float.class ? Float.valueOf(0) : null) : Float.valueOf(d.floatValue());
        }
        if (type == double.class || type == Double.class) {
            Double d = toNumber(value);
            return d == null && type == double.class ? Double.valueOf(0) : d;
        }
        return value;
    }

    /** A number, or numeric text such as "12", "12.5" or "12px"; null when there is none. */
    private static Double toNumber(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value == null) {
            return null;
        }
        String text = String.valueOf(value).trim();
        if (text.endsWith("px")) {
            text = text.substring(0, text.length() - 2).trim();
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        throw new RuntimeException(cause);
    }
}
