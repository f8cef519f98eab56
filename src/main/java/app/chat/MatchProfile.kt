/*
 * Builds match profiles from database cursor rows and adds match-only data (voice intro
 * playability, distance, super-like flag, a hidden flag) on top of the shared profile. fromCursor
 * reads each column with an explicit default, assembles a VoiceNote only when the row carries
 * usable voice identifiers, then passes everything to the constructor in positional order. copy
 * clones the whole object graph through Java serialization, so every object it references must be
 * Serializable or writeObject throws.
 */
package app.chat

import android.database.Cursor
import app.core2.ChatDatabase
import app.core2.Jid
import app.voice.VoiceNote
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

open class MatchProfile(
    jid: Jid,
    imageId: String?,
    albumImages: List<AlbumImage>,
    bio: CharSequence?,
    displayName: CharSequence?,
    age: CharSequence?,
    gender: CharSequence?,
    jobTitle: CharSequence?,
    jobName: CharSequence?,
    education: CharSequence?,
    graduationYear: CharSequence?,
    location: CharSequence?,
    hometown: CharSequence?,
    lookingForStatus: String?,
    voiceNote: VoiceNote?,
    @JvmField val voiceIntroCanPlay: Boolean?,
    @JvmField val distance: String?,
    @JvmField val superLiked: Boolean?
) : BaseProfile(
    jid,
    imageId,
    albumImages,
    bio,
    displayName,
    age,
    gender,
    jobTitle,
    jobName,
    education,
    graduationYear,
    location,
    hometown,
    lookingForStatus,
    voiceNote
), Serializable {

    /**
     * Not a constructor parameter, so fromCursor always starts it at false. Being a plain
     * non-transient field, copy carries its current value over.
     */
    @JvmField var hidden: Boolean = false

    // Deep copy through a Java serialization round trip.
    fun copy(): MatchProfile {
        return ByteArrayOutputStream().also {
            // close flushes the object stream's buffer; reading the byte array before that could
            // miss written data.
            with(ObjectOutputStream(it)) {
                writeObject(this@MatchProfile)
                close()
            }
        }.let {
            // The stream records the runtime class, so copying a subclass instance returns that
            // subclass, and the cast to MatchProfile still holds.
            ObjectInputStream(ByteArrayInputStream(it.toByteArray())).readObject()
        } as MatchProfile
    }

    /**
     * Defaults for a plain match; subclasses may override both.
     */
    open fun isEditable(): Boolean {
        return false
    }

    open fun isVerified(): Boolean {
        return false
    }

    companion object {
        @JvmStatic
        fun fromCursor(
            cursor: Cursor
        ): MatchProfile {
            // The result is forced non-null with !!, so a null from the lookup throws
            // NullPointerException before any profile is built.
            val jid: Jid = Jid(ChatDatabase.getStringOrDefault(cursor, "jid", "")!!)
            // Profile text columns pass "" as the default. The voice-note columns below pass null,
            // which the presence test further down relies on.
            val imageId: String? = ChatDatabase.getStringOrDefault(cursor, "imageId", "")
            val albumImages: List<AlbumImage> =
                AlbumImage.AlbumImageParser.parse(
                    ChatDatabase.getStringOrDefault(
                        cursor,
                        "albumImageIds",
                        ""
                    )
                )
            val bio: String? = ChatDatabase.getStringOrDefault(cursor, "bio", "")
            val displayName: String? = ChatDatabase.getStringOrDefault(cursor, "displayName", "")
            val age: String? = ChatDatabase.getStringOrDefault(cursor, "age", "")
            val gender: String? = ChatDatabase.getStringOrDefault(cursor, "gender", "")
            val jobTitle: String? = ChatDatabase.getStringOrDefault(cursor, "jobTitle", "")
            val jobName: String? = ChatDatabase.getStringOrDefault(cursor, "jobName", "")
            val education: String? = ChatDatabase.getStringOrDefault(cursor, "education", "")
            val graduationYear: String? =
                ChatDatabase.getStringOrDefault(cursor, "graduationYear", "")
            val location: String? = ChatDatabase.getStringOrDefault(cursor, "location", "")
            val hometown: String? = ChatDatabase.getStringOrDefault(cursor, "hometown", "")
            val lookingForStatus: String? =
                ChatDatabase.getStringOrDefault(cursor, "lookingForStatus", "")
            val distance: String? = ChatDatabase.getStringOrDefault(cursor, "distance", "")
            val superLiked: Boolean = ChatDatabase.getBooleanOrDefault(cursor, "superLiked", false)
            val fileId: String? = ChatDatabase.getStringOrDefault(cursor, "fileId", null)
            val hash: String? = ChatDatabase.getStringOrDefault(cursor, "hash", null)
            // A missing length becomes -1, not null. The resulting VoiceNote then reports -1 from
            // getDurationMillis, since only a null duration maps to 0.
            val length: Long = ChatDatabase.getLongOrDefault(cursor, "length", -1L)
            val filePath: String? = ChatDatabase.getStringOrDefault(cursor, "filePath", null)

            // Both fileId and hash must be non-null and non-blank. For example, fileId "a1" with
            // hash "  " yields no voice note instead of the IllegalStateException VoiceNote's init
            // would raise for a blank hash.
            val voiceNote: VoiceNote? = if (fileId != null && !fileId.isBlank()
                && hash != null && !hash.isBlank()
            ) {
                // localId is left to its default, so each fromCursor call creates a fresh random
                // id. Two reads of the same row give notes that are unequal and fail
                // matchesLocalId.
                VoiceNote(
                    fileId = fileId,
                    hash = hash,
                    durationMillis = length,
                    filePath = filePath
                )
            } else {
                null
            }

            // Missing or unset values default to false, so the nullable constructor parameter is
            // never null from this path.
            val voiceIntroCanPlay: Boolean = ChatDatabase.getBooleanOrDefault(
                cursor,
                "voiceIntroCanPlay",
                false
            )

            // Arguments are positional. voiceIntroCanPlay precedes distance and superLiked here,
            // unlike the order they are read above.
            return MatchProfile(
                jid,
                imageId,
                albumImages,
                bio,
                displayName,
                age,
                gender,
                jobTitle,
                jobName,
                education,
                graduationYear,
                location,
                hometown,
                lookingForStatus,
                voiceNote,
                voiceIntroCanPlay,
                distance,
                superLiked
            )
        }
    }
}
