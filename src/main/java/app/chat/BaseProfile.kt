package app.chat

import app.core2.Jid
import app.voice.VoiceNote
import java.io.Serializable

abstract class BaseProfile(
    var jid: Jid,
    var imageId: String?,
    var albumImages: List<AlbumImage>,
    var bio: CharSequence?,
    var displayName: CharSequence?,
    var age: CharSequence?,
    var gender: CharSequence?,
    var jobTitle: CharSequence?,
    var jobName: CharSequence?,
    var education: CharSequence?,
    var graduationYear: CharSequence?,
    var location: CharSequence?,
    var hometown: CharSequence?,
    var lookingForStatus: String?,
    var voiceNote: VoiceNote?
) : Serializable {

    /**
     * Two profiles are equal when they have the same class and the same jid; every other field is
     * ignored, so edited copies still match in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BaseProfile

        if (jid != other.jid) return false

        return true
    }


    /**
     * Must stay consistent with equals, so it hashes jid alone.
     */
    override fun hashCode(): Int {
        return jid.hashCode()
    }

    /**
     * A null displayName gives the text "null" here, not an empty string.
     */
    override fun toString(): String {
        return displayName.toString()
    }
}
