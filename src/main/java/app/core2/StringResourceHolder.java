package app.core2;

import androidx.annotation.StringRes;

import app.core.GoApplication;

/**
 * @brief Holds the text of a string resource together with an arbitrary tag.
 *
 * Equality and hash code depend only on the text.
 */
public class StringResourceHolder{

    /**
     * The text is resolved once, at construction, from the application context; a later locale
     * change does not update it.
     */
    public StringResourceHolder(@StringRes int strId, Object tag){
        this.text = GoApplication.getInstance().getString(strId);
        this.tag = tag;
    }

    public final String text;
    public Object tag;

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;

        // An exact class match is required, so a subclass instance never equals a
        // StringResourceHolder.
        if(obj == null || StringResourceHolder.class != obj.getClass()) return false;

        StringResourceHolder that = (StringResourceHolder) obj;

        // The tag is ignored, so two holders with the same text but different tags are equal.
        return text.equals(that.text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
