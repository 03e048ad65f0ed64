package com.bratarel.loginlib.event;

import com.bratarel.loginlib.util.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The library's own bus, apart from EventBus.getDefault().
 */
public class SDKEventBus extends EventBus {

    private static volatile SDKEventBus defaultInstance;

    public static SDKEventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (SDKEventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new SDKEventBus();
                }
            }
        }
        return defaultInstance;
    }

    @Override
    public void register(Object subscriber) {
        makeSubscriberMethodsAccessible(subscriber);
        super.register(subscriber);
    }

    @Override
    public void registerSticky(Object subscriber) {
        makeSubscriberMethodsAccessible(subscriber);
        super.registerSticky(subscriber);
    }

    /**
     * EventBus invokes onEvent methods by reflection without setAccessible, which fails for a public
     * method of a non-public class (an anonymous subscriber) in another package. The method finder
     * caches the methods it finds per class, so the ones made accessible here are the ones it invokes.
     */
    private void makeSubscriberMethodsAccessible(Object subscriber) {
        try {
            Field finderField = EventBus.class.getDeclaredField("subscriberMethodFinder");
            finderField.setAccessible(true);
            Object finder = finderField.get(this);
            Method find = finder.getClass().getDeclaredMethod("findSubscriberMethods", Class.class);
            find.setAccessible(true);
            List<?> subscriberMethods = (List<?>) find.invoke(finder, subscriber.getClass());
            for (Object subscriberMethod : subscriberMethods) {
                Field methodField = subscriberMethod.getClass().getDeclaredField("method");
                methodField.setAccessible(true);
                ((Method) methodField.get(subscriberMethod)).setAccessible(true);
            }
        } catch (InvocationTargetException e) {
            // The subscriber has no onEvent methods: register reports that itself.
        } catch (ReflectiveOperationException e) {
            DebugLog.w("SDKEventBus: " + e);
        }
    }
}
