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

    /** Attribute values are Strings (JSON values as their text) or booleans, as the components take them. */
    private static Object convert(Object value, Class<?> type) {
        if (type == boolean.class) {
            return value instanceof Boolean ? value : "true".equalsIgnoreCase(String.valueOf(value));
        }
        if (value == null || value instanceof String) {
            return value;
        }
        // Only String and boolean parameters are served here. An int or float setter gets a
        // String, and Method.invoke throws IllegalArgumentException, whereas Weex converts the
        // value to the setter's type.
        return value instanceof Map || value instanceof Collection ? JSON.toJSONString(value) : value.toString();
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
