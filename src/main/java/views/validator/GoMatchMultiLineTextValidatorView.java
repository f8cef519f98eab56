/*
 * Changes three hooks of the single-line validator: the layout it inflates, the hint handling
 * after the parent's init, and the title visibility.
 */
package views.validator;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import im.twogo.gomatch.R;

import app.core2.AppUtils2;

/**
 * Multi-line variant of the single line validator view. The title is always shown and the hint
 * is applied to both the input and the content text views.
 */
public final class GoMatchMultiLineTextValidatorView extends GoMatchSingleLineTextValidatorView {
    public GoMatchMultiLineTextValidatorView(Context context) {
        super(context);
    }

    public GoMatchMultiLineTextValidatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoMatchMultiLineTextValidatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GoMatchMultiLineTextValidatorView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The parent setup runs first; the hint is then applied only when non-empty, so an empty
        // hint leaves hints from the layout in place.
        super.init(context, attrs, defStyleAttr, defStyleRes);

        if (AppUtils2.isNotEmpty(hint)) {
            getInputEditTextView().setHint(hint);
            getContentTextView().setHint(hint);
        }
    }

    @Override
    public void setTitleViewVisibility(int visibility) {
        // The argument is ignored, so whatever a caller passes, including the parent's own setup,
        // the title stays visible.
        getTitleTextView().setVisibility(View.VISIBLE);
    }

    @Override
    public int provideLayout() {
        // Supplies the multi-line layout in place of the parent's.
        return R.layout.view_gomatch_multi_line_text_validator;
    }
}
