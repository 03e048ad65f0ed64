/*
 * Keeps an ordered list of transformers, each paired with the View class it handles, and runs
 * every matching one on a given view. default4Bike supplies a manager preloaded with
 * TextViewTransformer; transform is package-private, so only code in this package can apply the
 * chain.
 */
package com.renladex.bike.globalization;

import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewTransformerManager {

    private List<Pair<Class<? extends View>, Transformer>> transformers;

    public ViewTransformerManager() {
        transformers = new ArrayList<>();
    }

    public void registerTransformer(Transformer transformer) {
        // The view type is read once, at registration; registering the same transformer twice
        // makes it run twice on matching views.
        transformers.add(new Pair<Class<? extends View>, Transformer>(transformer.getViewType(), transformer));
    }

    public static ViewTransformerManager default4Bike() {
        ViewTransformerManager viewTransformerManager = new ViewTransformerManager();
        viewTransformerManager.registerTransformer(new TextViewTransformer());
        return viewTransformerManager;
    }

    View transform(View v, AttributeSet attrs) {
        // A null view passes through as null, so transformers never receive one.
        if (v == null) {
            return null;
        }
        View result = v;
        for (Pair<Class<? extends View>, Transformer> pair : transformers) {
            // Matching tests the original view v, not the running result, so a transformer that
            // returns a different view does not change which later transformers run; each one
            // still receives the previous one's output.
            if (pair.first.isInstance(v)) {
                result = pair.second.transform(result, attrs);
            }
        }
        return result;
    }

    interface Transformer {
        Class<? extends View> getViewType();

        View transform(View v, AttributeSet attrs);
    }
}
