/*
 * Table row for one NamedKey. setCategory stores the key, colours archived ones, gives the row
 * full width with a top margin, and writes the key into a child TextView that it looks up once.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import im.twogo.gomatch.R;

import app.core2.NamedKey;

public class CategoryRow extends TableRow {

    public TextView categoryName;

    public NamedKey category;

    public CategoryRow(Context context) {
        this(context, null);
    }
    public CategoryRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Throws NullPointerException if called before setCategory.
     */
    public String getValue() {
        return category.key;
    }

    public void setCategory(NamedKey category) {

        this.category = category;

        // The background is set here but never cleared, so a reused row keeps the archived colour.
        if (category.archived) {
            this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        // The 20 is in raw pixels, not dp.
        lp.setMargins(0, 20, 0, 0);

        this.setLayoutParams(lp);

        // A child with id category_name must already be in this row, or categoryName stays null
        // and setText throws.
        if (categoryName == null) {
            categoryName = (TextView) findViewById(R.id.category_name);
        }

        categoryName.setText(category.key);

    }
}
