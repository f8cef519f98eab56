/*
 * FieldRow whose content is a TextView from its layout. setField looks up and sets up that view on
 * its first call, then shows the field's tag as text, and getContent returns that text.
 */
package views;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import im.twogo.gomatch.R;

import app.core2.AppUtils2;
import app.core2.StringResourceHolder;

public class TextFieldRow extends FieldRow
{
    public TextView contentView;

    public TextFieldRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TextFieldRow(Context context)
    {
        super(context);
    }

    @Override
    public Object getContent()
    {
        // setField must have run first, as contentView is assigned only there.
        return contentView.getText();
    }

    @Override
    public void setField(StringResourceHolder field)
    {
        super.setField(field);

        // Lookup and layout setup happen only on the first call; later calls reuse the same view.
        if(contentView == null)
        {
            // -2 is WRAP_CONTENT for both width and height, with a column weight of 0.80.
            TableRow.LayoutParams params = new TableRow.LayoutParams(-2, -2, .80f);
            params.setMargins(0, 0, AppUtils2.dpToPx(14.7), 0);
            contentView = findViewById(R.id.profile_view_field_detail);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setLayoutParams(params);
        }

        // A CharSequence tag is set as is, so any spans survive and links stay clickable through
        // LinkMovementMethod; other tags show their toString.
        if(field.tag instanceof CharSequence)
            contentView.setText((CharSequence)field.tag);
        else
            contentView.setText(field.tag.toString());
    }
}
