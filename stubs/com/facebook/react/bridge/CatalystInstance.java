// Stand-in for React Native's CatalystInstance, doing the JS bridge's part with no JS engine: it
// creates every package's modules and view managers, lets a caller (as JS would) call a module's
// @ReactMethod by name, create a view and set its @ReactProp props, and keeps every call made to a
// JS module (the events JS would receive).
package com.facebook.react.bridge;

import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CatalystInstance {
    /** One call from native code to a JS module, such as an emitted event. */
    public static final class JSCall {
        public final Class<?> module;
        public final String method;
        public final List<Object> args;

        JSCall(Class<?> module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? new ArrayList<>() : Arrays.asList(args);
        }
    }

    private final ReactApplicationContext context;
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private final Map<View, ViewManager> createdViews = new WeakHashMap<>();
    private final List<JSCall> jsCalls = new CopyOnWriteArrayList<>();
    private int nextTag = 1;

    public CatalystInstance(ReactApplicationContext context, List<ReactPackage> packages) {
        this.context = context;
        context.initializeWithInstance(this);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                // A later module with the same name replaces the earlier one, where React Native
                // throws unless the module may override it.
                nativeModules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
    }

    public NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    public Collection<NativeModule> getNativeModules() {
        return nativeModules.values();
    }

    public ViewManager getViewManager(String name) {
        return viewManagers.get(name);
    }

    /**
     * Calls moduleName.methodName as JS would: maps and lists arrive as ReadableMap and
     * ReadableArray, numbers take the parameter's type, and a trailing Promise parameter gets a
     * PromiseImpl, which is returned (null for a method without one).
     */
    public PromiseImpl callFunction(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = nativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        // The first matching overload found wins; React Native refuses overloaded @ReactMethod
        // names.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                PromiseImpl promise = null;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Promise.class && i == types.length - 1) {
                        promise = new PromiseImpl();
                        values[i] = promise;
                    } else {
                        values[i] = fromJS(types[i], args[i]);
                    }
                }
                method.invoke(module, values);
                return promise;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName);
    }

    /** Creates a view of the named manager, with a new tag as its id, as the UI manager would. */
    public View createView(String viewManagerName, ThemedReactContext themedContext) {
        ViewManager manager = viewManagers.get(viewManagerName);
        View view = manager.createView(nextTag++, themedContext);
        createdViews.put(view, manager);
        return view;
    }

    public ThemedReactContext createThemedContext() {
        return new ThemedReactContext(context, context.getCurrentActivity() != null ? context.getCurrentActivity() : context);
    }

    /** Sets a prop on a view made by createView, through its manager's @ReactProp setter. */
    public void setProperty(View view, String propName, Object value) throws Exception {
        ViewManager manager = createdViews.get(view);
        for (Method method : manager.getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(propName)) {
                // A null value reaches the setter as it is, failing for a primitive; React Native
                // passes the @ReactProp default instead.
                method.invoke(manager, view, fromJS(method.getParameterTypes()[1], value));
                return;
            }
        }
        throw new IllegalArgumentException("no @ReactProp " + propName);
    }

    void recordJSCall(Class<?> module, String method, Object[] args) {
        jsCalls.add(new JSCall(module, method, args));
    }

    public List<JSCall> getJSCalls() {
        return jsCalls;
    }

    @SuppressWarnings("unchecked")
    private static Object fromJS(Class<?> type, Object value) {
        if (value instanceof Map) {
            return new JavaOnlyMap((Map<String, ?>) value);
        }
        if (value instanceof List) {
            return new JavaOnlyArray((List<?>) value);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        return value;
    }
}
