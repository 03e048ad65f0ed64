/*
 * Routes inflated views through ViewTransformerManager.transform by three paths: factories set on
 * the inflater are wrapped in WrapperFactory or WrapperFactory2, views named without a package are
 * transformed in onCreateView, and cloneInContext hands the same manager on. The instanceof checks
 * keep a factory from being wrapped twice when inflaters are cloned from one another.
 */
package com.renladex.bike.globalization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflater that hands every view it or its factories create to the ViewTransformerManager, so the
 * online string resources reach inflated text views.
 */
public class RestringLayoutInflater extends LayoutInflater {
    /**
     * Tried in this order for bare tag names; the superclass covers what none of them resolve.
     */
    private static final String[] CLASS_PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    private final ViewTransformerManager viewTransformerManager;

    /**
     * cloned is true when the factories copied from original already transform their views, or
     * should be left as they are; false wraps them now.
     */
    public RestringLayoutInflater(LayoutInflater original, Context newContext,
                                  ViewTransformerManager viewTransformerManager, boolean cloned) {
        super(original, newContext);
        this.viewTransformerManager = viewTransformerManager;
        // Factories copied from original would bypass the manager; setting them again through the
        // overridden setters wraps them.
        if (!cloned) {
            if (getFactory2() != null && !(getFactory2() instanceof WrapperFactory2)) {
                setFactory2(getFactory2());
            } else if (getFactory() != null && !(getFactory() instanceof WrapperFactory)) {
                setFactory(getFactory());
            }
        }
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        // Passes true because any factory on this inflater already went through the wrapping
        // setters.
        return new RestringLayoutInflater(this, newContext, viewTransformerManager, true);
    }

    @Override
    public void setFactory(Factory factory) {
        // An already wrapped factory is passed through unchanged, so transform is not applied
        // twice per view.
        if (!(factory instanceof WrapperFactory)) {
            super.setFactory(new WrapperFactory(factory, viewTransformerManager));
        } else {
            super.setFactory(factory);
        }
    }

    @Override
    public void setFactory2(Factory2 factory) {
        if (!(factory instanceof WrapperFactory2)) {
            super.setFactory2(new WrapperFactory2(factory, viewTransformerManager));
        } else {
            super.setFactory2(factory);
        }
    }

    /**
     * Views named without a package: tries the framework packages in turn, as the phone's own
     * inflater does.
     */
    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        View view = null;
        // createView throws ClassNotFoundException for a missing class, caught to try the next
        // prefix; a class found under none of them falls to the superclass, whose exception
        // reaches the caller.
        for (String prefix : CLASS_PREFIXES) {
            try {
                view = createView(name, prefix, attrs);
                if (view != null) {
                    break;
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (view == null) {
            view = super.onCreateView(name, attrs);
        }
        // A factory that returns null leaves the view to this method, so transforming here covers
        // the views no factory made.
        return viewTransformerManager.transform(view, attrs);
    }

    private static class WrapperFactory implements Factory {
        private final Factory factory;
        private final ViewTransformerManager viewTransformerManager;

        WrapperFactory(Factory factory, ViewTransformerManager viewTransformerManager) {
            this.factory = factory;
            this.viewTransformerManager = viewTransformerManager;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // The wrapped factory may return null to leave the view to the inflater; the result is
            // handed to transform either way.
            return viewTransformerManager.transform(factory.onCreateView(name, context, attrs), attrs);
        }
    }

    private static class WrapperFactory2 implements Factory2 {
        private final Factory2 factory2;
        private final ViewTransformerManager viewTransformerManager;

        WrapperFactory2(Factory2 factory2, ViewTransformerManager viewTransformerManager) {
            this.factory2 = factory2;
            this.viewTransformerManager = viewTransformerManager;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            return viewTransformerManager.transform(factory2.onCreateView(parent, name, context, attrs), attrs);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return viewTransformerManager.transform(factory2.onCreateView(name, context, attrs), attrs);
        }
    }
}
