package app.facebook.albums;

import m.l.d.h_2;

/**
 * Both checks compare whole albums, so a changed cover URL counts as a different item rather than
 * an updated one.
 */
public final class AlbumDiffCallback extends e.v.d.m_2.d_2 {
    @Override
    public boolean a(Object obj, Object obj2) {
        Album oldItem = (Album) obj;
        Album newItem = (Album) obj2;
        h_2.e(oldItem, "oldItem");
        h_2.e(newItem, "newItem");
        return h_2.a(oldItem, newItem);
    }

    @Override
    public boolean b(Object obj, Object obj2) {
        Album oldItem = (Album) obj;
        Album newItem = (Album) obj2;
        h_2.e(oldItem, "oldItem");
        h_2.e(newItem, "newItem");
        return h_2.a(oldItem, newItem);
    }
}
