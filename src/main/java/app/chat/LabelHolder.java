/*
 * A class whose constructor takes an id, a label and a hint, and keeps none of them.
 */
package app.chat;

public class LabelHolder {
    public LabelHolder(long id, String label, String hint) {
    }
}
