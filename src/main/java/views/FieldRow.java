package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import im.twogo.gomatch.R;

import app.core2.StringResourceHolder;
import app.core2.AppUtils2;

/**
 * Base class for a single row in a profile field table.
 */
public abstract class FieldRow extends TableRow {
    /**
     * Used to store a reference to the context in which we were created.
     */
    public Context context;
    /**
     * Used to hold a reference to the headline view for this profile row.
     */
    public TextView headlineView;

    /**
     * Initializes a new object of this type given the specified context.
     *
     * Uses the default {@link android.util.AttributeSet}
     *
     * @param context The context to be used as part of initialization.
     */
    public FieldRow(Context context) {
        // A null AttributeSet means no XML attributes apply.
        this(context, null);
    }

    /**
     * Initializes a new object of this type given the specified context, and the specified {@link android.util.AttributeSet}
     *
     * @param context The context to be used as part of initialization.
     * @param attrs   The set of attributes to be used as part of initialization.
     */
    public FieldRow(Context context, AttributeSet attrs) {
        // The context is kept in a public field for subclasses.
        super(context, attrs);
        this.context = context;

        // Full width with a fixed row height.
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                AppUtils2.dpToPx(35.0));
        // The padding of 15 is in raw pixels, not dp, unlike the row height and margins.
        setPadding(0, 15, 0, 0);
        setLayoutParams(lp);
        // With a weight sum of 1, child weights act as fractions of the row width; the headline's
        // 0.2 takes one fifth.
        setWeightSum((float) 1);
    }

    /**
     * Gets content for this field. Implemented via subclasses.
     *
     * @return Some {@link java.lang.Object} representing the content.
     */
    public abstract Object getContent();

    /**
     * Gets the current text of the field's headline.
     *
     * @return A {@link java.lang.String} object representing th current text of the field.
     */
    public String getHeadline() {
        // This throws NullPointerException if setField() has not run yet.
        return this.headlineView.getText().toString();
    }

    /**
     * Sets the value of the field headline for this {@link views.FieldRow}, looking up and laying out
     * the headline view on first use.
     *
     * @param value The text resource for the field.
     */
    public void setField(StringResourceHolder value) {
        // The headline is looked up in the row's existing children, so a subclass must have
        // inflated R.id.profile_view_field_headline before the first call, or a
        // NullPointerException follows.
        if (headlineView == null) {
            // Const for our field ratio.
            TableRow.LayoutParams fieldParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT,
                    0.2f);
            // The 24 dp left margin applies only to the headline.
            fieldParams.setMargins(AppUtils2.dpToPx(24.0), 0, 0, 0);


            headlineView = (TextView) findViewById(R.id.profile_view_field_headline);
            headlineView.setLayoutParams(fieldParams);
            headlineView.setGravity(Gravity.CENTER_VERTICAL);
        }

        headlineView.setText(value.text);
    }
}
