/*
 * Transformer for TextView views: transform walks the inflation attributes and, for each text or
 * hint given as a resource reference, reloads it through the view context's Resources and sets it
 * again.
 */
package com.renladex.bike.globalization;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Sets a TextView's android:text and android:hint again through the view context's resources, so
 * a replacement text for that resource entry shows instead of the packaged one.
 */
public class TextViewTransformer implements ViewTransformerManager.Transformer {

    @Override
    public Class<? extends View> getViewType() {
        return TextView.class;
    }

    @Override
    public View transform(View view, AttributeSet attrs) {
        if (attrs == null) {
            return view;
        }
        // The cast relies on transform being called only with views of the type getViewType
        // reports.
        TextView textView = (TextView) view;
        Resources resources = view.getContext().getResources();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            int attr = attrs.getAttributeNameResource(i);
            if (attr != android.R.attr.text && attr != android.R.attr.hint) {
                continue;
            }
            // A literal string in the layout has no resource value and yields 0, so it stays as
            // inflated.
            int id = attrs.getAttributeResourceValue(i, 0);
            if (id == 0) {
                continue;
            }
            try {
                CharSequence text = resources.getText(id);
                if (attr == android.R.attr.text) {
                    textView.setText(text);
                } else {
                    textView.setHint(text);
                }
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return view;
    }
}
