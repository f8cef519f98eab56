package app.chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AlbumImage implements Serializable {
    public final String imageId;
    public final String imageHash;

    public AlbumImage(String imageId, String imageHash) {
        Intrinsics.checkNotNullParameter(imageId, "");
        Intrinsics.checkNotNullParameter(imageHash, "hash");
        this.imageId = imageId;
        this.imageHash = imageHash;
    }

    public static final List<AlbumImage> parseList(String value) {
        return AlbumImageParser.parse(value);
    }

    public boolean equals(Object other) {
        AlbumImage otherAlbumImage;
        if (other instanceof AlbumImage) {
            otherAlbumImage = (AlbumImage) other;
        } else {
            otherAlbumImage = null;
        }
        String otherId = otherAlbumImage != null ? otherAlbumImage.imageId : null;
        return Intrinsics.areEqual(otherId, imageId);
    }

    public int hashCode() {
        return imageId.hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("AlbumImage(id=")
                .append(imageId)
                .append(", hash=").append(imageHash)
                .append(')');
        return sb.toString();
    }

    public static final class AlbumImageParser {

        public static final List<AlbumImage> parse(String value) {
            try {
                List<AlbumImage> emptyList;
                boolean valueBlank;
                Iterable values = null;
                String valueWithoutControl;
                if (value == null) {
                    valueWithoutControl = null;
                } else {
                    // Drops the STX and ETX control characters before the blank check.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < value.length(); i++) {
                        char ch = value.charAt(i);
                        if (!CollectionsKt.listOf(new Character[]{'\u0002', '\u0003'}).contains(ch)) {
                            builder.append(ch);
                        }
                    }
                    valueWithoutControl = builder.toString();
                }
                valueBlank = valueWithoutControl == null || StringsKt.isBlank(valueWithoutControl);
                if (valueBlank) {
                    emptyList = new ArrayList<>();
                } else {
                    List<String> parts;
                    if (value == null) {
                        parts = null;
                    } else {
                        parts = StringsKt.split(value, new char[]{'\u0002'}, false, 0);
                    }
                    if (parts != null) {
                        Collection<AlbumImage> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
                        for (String entry : parts) {
                            List<String> entryParts = StringsKt.split(entry, new char[]{'\u0003'}, false, 0);
                            items.add(new AlbumImage(
                                    entryParts.get(0),
                                    entryParts.get(1)));
                        }
                        values = CollectionsKt.toMutableList(items);
                    }
                    if (values != null) {
                        emptyList = (List<AlbumImage>) values;
                    } else {
                        emptyList = new ArrayList<>();
                    }
                }
                return emptyList;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
