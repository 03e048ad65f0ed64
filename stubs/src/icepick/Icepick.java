// Stand-in for the icepick runtime (icepick.Icepick): saves and restores the @State fields of an
// object or view through its generated "<class name>$$Icepick" injector, found by class name.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import com.bratarel.loginlib.util.DebugLog;

import java.util.LinkedHashMap;
import java.util.Map;

public class Icepick {
    private static final String SUFFIX = "$$Icepick";
    private static final Injector.Object<Object> NO_OP_OBJECT = new Injector.Object<>();
    private static final Injector.View<Object> NO_OP_VIEW = new Injector.View<>();
    private static final Map<Class<?>, Injector> INJECTORS = new LinkedHashMap<>();

    public static <T> void restoreInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = getInjector(target.getClass(), NO_OP_OBJECT);
        injector.restore(target, state);
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = getInjector(target.getClass(), NO_OP_OBJECT);
        injector.save(target, state);
    }

    public static <T extends android.view.View> Parcelable restoreInstanceState(T target, Parcelable state) {
        Injector.View<T> injector = getInjector(target.getClass(), NO_OP_VIEW);
        return injector.restore(target, state);
    }

    public static <T extends android.view.View> Parcelable saveInstanceState(T target, Parcelable state) {
        Injector.View<T> injector = getInjector(target.getClass(), NO_OP_VIEW);
        return injector.save(target, state);
    }

    /**
     * Looks for "<class name>$$Icepick", walking up the superclasses until a framework class; a
     * class without one gets the no-op injector.
     */
    @SuppressWarnings("unchecked")
    private static synchronized <I extends Injector> I getInjector(Class<?> cls, Injector noOp) {
        Injector injector = INJECTORS.get(cls);
        if (injector != null) {
            return (I) injector;
        }
        String name = cls.getName();
        if (name.startsWith("android.") || name.startsWith("java.")) {
            return (I) noOp;
        }
        try {
            injector = (Injector) Class.forName(name + SUFFIX).newInstance();
        } catch (ClassNotFoundException e) {
            injector = getInjector(cls.getSuperclass(), noOp);
        } catch (Exception e) {
            throw new RuntimeException("Unable to create the state injector of " + name, e);
        }
        DebugLog.v("Icepick injector of " + name + ": " + injector.getClass().getName());
        INJECTORS.put(cls, injector);
        return (I) injector;
    }
}
