/*
 * Holds one album as its id, name, cover photo id, photo count and cover URL, with value equality
 * over all five fields so that list diffing can compare albums. Only id is final; the others are
 * public and mutable, and changing any of them changes equals and hashCode.
 */
package app.facebook.albums;

import app.util.MessageBuilder;

import kotlin.jvm.internal.Intrinsics;

public final class Album {
    public final String id;
    public String name;
    public String coverPhotoId;
    public String photoCount;
    public String coverPhotoUrl;

    /**
     * id and name must be non-null or the checks throw; coverPhotoId and photoCount may be null.
     */
    public Album(String id, String name, String coverPhotoId, String photoCount, String coverPhotoUrl, int i) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
        this.coverPhotoId = coverPhotoId;
        this.photoCount = photoCount;
        // The cover photo URL is filled in later by AlbumCoverCallback.
        this.coverPhotoUrl = null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Album)) return false;
        Album album = (Album) other;
        // Compares all five fields null-safely, so two albums that differ only in cover URL are
        // unequal.
        if (!Intrinsics.areEqual(id, album.id)) return false;
        if (!Intrinsics.areEqual(name, album.name)) return false;
        if (!Intrinsics.areEqual(coverPhotoId, album.coverPhotoId)) return false;
        if (!Intrinsics.areEqual(photoCount, album.photoCount)) return false;
        if (!Intrinsics.areEqual(coverPhotoUrl, album.coverPhotoUrl)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from id's hash times 31 and folds name in through MessageBuilder.addHash; each of
        // the three nullable fields then adds in with a factor of 31, a null counting as 0.
        int hash = MessageBuilder.addHash(name, id.hashCode() * 31, 31);
        return ((hash + (coverPhotoId == null ? 0 : coverPhotoId.hashCode())) * 31 + (photoCount == null ? 0 : photoCount.hashCode())) * 31 + (coverPhotoUrl == null ? 0 : coverPhotoUrl.hashCode());
    }

    @Override
    public String toString() {
        // Prints nulls as the text null, for example Album(id=1, name=Trip, coverPhotoId=null,
        // photoCount=3, coverPhotoUrl=null).
        StringBuilder sb = MessageBuilder.newBuilder("Album(id=").append(id).append(", name=").append(name).append(", coverPhotoId=");
        sb.append(coverPhotoId).append(", photoCount=").append(photoCount).append(", coverPhotoUrl=").append(coverPhotoUrl).append(')');
        return sb.toString();
    }
}
