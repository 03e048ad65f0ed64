// Stand-in for AndroidTagView (co.lujun.androidtagview.TagView): one tag of a TagContainerLayout, a
// rounded label whose background tells the selected state apart, reporting clicks and long clicks
// with its position and text.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /**
         * Nothing in this stub calls onTagCrossClick, because its tags draw no cross; in
         * AndroidTagView it reports a tap on a tag's cross when the cross is enabled.
         */
        void onTagCrossClick(int position);
    }

    TagView(Context context, final TagContainerLayout container, final int position, final String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setText(text);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int horizontal = (int) (10 * density);
        int vertical = (int) (6 * density);
        setPadding(horizontal, vertical, horizontal, vertical);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, roundRect(0xFF3366CC, 0xFF3366CC, density));
        background.addState(new int[]{}, roundRect(0xFFF2F2F2, 0xFFBBBBBB, density));
        setBackground(background);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTagClickListener listener = container.getOnTagClickListener();
                if (listener != null) {
                    listener.onTagClick(position, text);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OnTagClickListener listener = container.getOnTagClickListener();
                if (listener != null) {
                    listener.onTagLongClick(position, text);
                }
                return true;
            }
        });
    }

    private static GradientDrawable roundRect(int fill, int border, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke((int) Math.max(1, density), border);
        drawable.setCornerRadius(15 * density);
        return drawable;
    }

    public void setTagTextColor(int color) {
        setTextColor(color);
    }
}
