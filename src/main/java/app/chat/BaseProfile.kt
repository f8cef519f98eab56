/*
 * Defines the shared, serializable profile data for a chat contact: a jid plus optional picture,
 * album, text fields, looking-for status and voice note, all mutable. Equality, hashing and string
 * form are reduced to a single field each.
 */
package app.chat

import app.core2.Jid
import app.voice.VoiceNote
import java.io.Serializable

abstract class BaseProfile(
    @JvmField var jid: Jid,
    @JvmField var imageId: String?,
    @JvmField var albumImages: List<AlbumImage>,
    @JvmField var bio: CharSequence?,
    @JvmField var displayName: CharSequence?,
    @JvmField var age: CharSequence?,
    @JvmField var gender: CharSequence?,
    @JvmField var jobTitle: CharSequence?,
    @JvmField var jobName: CharSequence?,
    @JvmField var education: CharSequence?,
    @JvmField var graduationYear: CharSequence?,
    @JvmField var location: CharSequence?,
    @JvmField var hometown: CharSequence?,
    @JvmField var lookingForStatus: String?,
    @JvmField var voiceNote: VoiceNote?
) : Serializable {

    /**
     * Two profiles are equal only when they have the exact same runtime class and equal jid; every
     * other field is ignored, so profiles with different names but one jid compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BaseProfile

        if (jid != other.jid) return false

        return true
    }


    /**
     * Uses only jid, matching equals, so equal profiles always hash alike.
     */
    override fun hashCode(): Int {
        return jid.hashCode()
    }

    /**
     * A null displayName prints as the text "null", not an empty string.
     */
    override fun toString(): String {
        return displayName.toString()
    }
}
