package app.facebook.albums;

import m.l.d.h_2;

/**
 * Items are the same and unchanged only when the strings are equal.
 */
public final class StringDiffCallback extends e.v.d.m_2.d_2 {
    @Override
    public boolean a(Object obj, Object obj2) {
        String oldItem = (String) obj;
        String newItem = (String) obj2;
        h_2.e(oldItem, "oldItem");
        h_2.e(newItem, "newItem");
        return h_2.a(oldItem, newItem);
    }

    @Override
    public boolean b(Object obj, Object obj2) {
        String oldItem = (String) obj;
        String newItem = (String) obj2;
        h_2.e(oldItem, "oldItem");
        h_2.e(newItem, "newItem");
        return h_2.a(oldItem, newItem);
    }
}
