/*
 * Builds a profile table from category header rows and field rows, each inflated from a layout and
 * then inserted at a given index or appended. Categories are matched by NamedKey.key against the
 * row's value, and fields by StringResourceHolder.text against the row's headline, so rows added
 * through these methods never repeat a key or headline. A field's content is compared with
 * field.tag to decide whether an existing row must be rewritten. The rows of a category sit after
 * its header up to the next header, and removeCategory relies on that order to drop them together.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

import im.twogo.gomatch.R;

import app.core2.AppUtils2;
import app.core2.NamedKey;
import app.core2.StringResourceHolder;

public class GoProfileTable extends TableLayout
{
    /**
     * Inflater taken from the context and used for both row layouts; each row is inflated with
     * this table as parent but not attached, then added with addView.
     */
    public LayoutInflater li;

    public GoProfileTable(final Context context)
    {
        this(context, null);
    }

    public GoProfileTable(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addCategory(final NamedKey category)
    {
        // Appends the category after all current children.
        addCategory(category, getChildCount());
    }

    public void addCategory(final NamedKey category, final int index)
    {
        // A category with the same key is left as it is, so adding it twice inserts only one row.
        if (!categoryExists(category))
        {
            final CategoryRow categoryRow = (CategoryRow) li.inflate(R.layout.profile_view_category, this, false);
            categoryRow.setCategory(category);
            addView(categoryRow, index);
        }
    }

    /**
     * add a new field or update an existing field
     * 
     * @param field
     * @return true, if a new field is added
     */
    public boolean addNewField(final StringResourceHolder field)
    {
        // Returns true only when no row has this headline, which tells the caller to inflate a new
        // row; an existing row is rewritten in place only when its content differs from field.tag,
        // and both of those cases return false.
        if (fieldExists(field))
        {
            if (fieldHasNewContent(field))
            {
                for (int i = 0; i < getChildCount(); i++)
                {
                    final View childAt = getChildAt(i);
                    if (childAt instanceof FieldRow)
                    {
                        final FieldRow tableRow = (FieldRow) childAt;
                        if (field.text.equals(tableRow.getHeadline()))
                        {
                            tableRow.setField(field);
                            return false;
                        }
                    }
                }
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    public boolean categoryExists(final NamedKey category)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            final View childAt = getChildAt(i);
            if (childAt instanceof CategoryRow)
            {
                final CategoryRow tableRow = (CategoryRow) childAt;
                if (category.key.equals(tableRow.getValue()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean fieldExists(final StringResourceHolder field)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            final View childAt = getChildAt(i);
            if (childAt instanceof FieldRow)
            {
                final FieldRow tableRow = (FieldRow) childAt;
                if (field.text.equals(tableRow.getHeadline()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean fieldHasNewContent(final StringResourceHolder field)
    {
        // Precondition: a row with this headline exists, as addNewField checks first;
        // getTableFieldContent returns null when no row matches.
        return !getTableFieldContent(field).equals(field.tag);
    }

    public Object getTableFieldContent(final StringResourceHolder field)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            final View childAt = getChildAt(i);
            if (childAt instanceof FieldRow)
            {
                final FieldRow tableRow = (FieldRow) childAt;
                if (field.text.equals(tableRow.getHeadline()))
                {
                    // The first row whose headline matches wins.
                    return tableRow.getContent();
                }
            }
        }
        return null;
    }

    public boolean removeCategory(final NamedKey category)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            final View childAt = getChildAt(i);
            if (childAt instanceof CategoryRow)
            {
                final CategoryRow tableRow = (CategoryRow) childAt;
                if (category.key.equals(tableRow.getValue()))
                {
                    // Example: for children [A header, a1, a2, B header], removing A takes index
                    // 0; then a1 and a2 each shift to index 0 and are removed, and the loop stops
                    // once B header reaches index 0.
                    removeViewAt(i);
                    // Remove the category's rows up to the next category; the following rows shift to index i
                    while (true)
                    {
                        // Past the end, getChildAt yields no CategoryRow, so the count check ends
                        // the loop when this category was the last one.
                        if ((getChildAt(i) instanceof CategoryRow) || i >= getChildCount())
                        {
                            break;
                        }
                        removeViewAt(i);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean removeField(final StringResourceHolder field)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            final View childAt = getChildAt(i);
            if (childAt instanceof FieldRow)
            {
                final FieldRow tableRow = (FieldRow) childAt;
                if (field.text.equals(tableRow.getHeadline()))
                {
                    // Only the first row with a matching headline is removed.
                    removeViewAt(i);
                    return true;
                }
            }
        }
        return false;
    }

    public void updateFieldText(final StringResourceHolder field)
    {
        updateFieldText(field, getChildCount());
    }

    public void updateFieldText(final StringResourceHolder field, final int index)
    {
        // A null, empty or "-1" tag becomes an empty string before any comparison or display, so
        // an unset value shows as blank; the result is written back into the caller's field
        // object.
        if (field.tag == null)
        {
            field.tag = "";
        }
        else if (!AppUtils2.isNotEmpty(field.tag.toString()))
        {
            field.tag = "";
        }
        else if (field.tag.toString().equals("-1"))
        {
            field.tag = "";
        }

        // addNewField updates an existing row itself, so a new text row is inflated at index only
        // for a headline not yet in the table.
        if (addNewField(field))
        {
            final TextFieldRow fieldRow = (TextFieldRow) li.inflate(R.layout.profile_view_field, this, false);
            fieldRow.setField(field);
            addView(fieldRow, index);
        }
    }
}
