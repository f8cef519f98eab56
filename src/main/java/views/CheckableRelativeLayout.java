/*
 * Lets a RelativeLayout act as a Checkable by forwarding isChecked, setChecked and toggle to a
 * CheckedTextView among its direct children, found once inflation finishes.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    public CheckedTextView checkbox;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        // Reports unchecked when no CheckedTextView was found.
        return checkbox != null ? checkbox.isChecked() : false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        final int count = getChildCount();
        // Only direct children are scanned, and if several are CheckedTextViews the last one wins.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child instanceof CheckedTextView) {
                checkbox = (CheckedTextView) child;
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Before inflation finishes, or without a CheckedTextView child, setChecked and toggle do
        // nothing.
        if (checkbox != null) {
            checkbox.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        if (checkbox != null) {
            checkbox.toggle();
        }
    }
}
