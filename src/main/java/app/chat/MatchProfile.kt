package app.chat

import android.database.Cursor
import app.core2.Jid
import app.voice.VoiceNote
import f.e.b.c.e.p.r.c_2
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
    val voiceIntroCanPlay: Boolean?,
    val distance: String?,
    val superLiked: Boolean?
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
     * Not a constructor parameter, so fromCursor always leaves it false; copy() keeps whatever
     * value is set.
     */
    var hidden: Boolean = false

    // Deep copy through a Java serialization round trip.
    fun copy(): MatchProfile {
        // Every reachable field (Jid, AlbumImage, VoiceNote, the CharSequence values) must be
        // Serializable, or writeObject throws NotSerializableException. The result shares no
        // objects with this one.
        return ByteArrayOutputStream().also {
            with(ObjectOutputStream(it)) {
                writeObject(this@MatchProfile)
                // Closing flushes the object stream so toByteArray sees the whole object graph.
                close()
            }
        }.let {
            // readObject returns the runtime class written, so a subclass instance comes back as
            // that subclass and the cast holds.
            ObjectInputStream(ByteArrayInputStream(it.toByteArray())).readObject()
        } as MatchProfile
    }

    open fun isEditable(): Boolean {
        return false
    }

    companion object {
        @JvmStatic
        fun fromCursor(
            cursor: Cursor
        ): MatchProfile {
            // jid is the only required column; a null here throws at the !! and no profile is
            // built.
            val jid: Jid = Jid(c_2.H(cursor, "jid", "")!!)
            val imageId: String? = c_2.H(cursor, "imageId", "")
            val albumImages: List<AlbumImage> =
                AlbumImage.AlbumImageParser.parse(
                    c_2.H(
                        cursor,
                        "albumImageIds",
                        ""
                    )
                )
            val bio: String? = c_2.H(cursor, "bio", "")
            val displayName: String? = c_2.H(cursor, "displayName", "")
            val age: String? = c_2.H(cursor, "age", "")
            val gender: String? = c_2.H(cursor, "gender", "")
            val jobTitle: String? = c_2.H(cursor, "jobTitle", "")
            val jobName: String? = c_2.H(cursor, "jobName", "")
            val education: String? = c_2.H(cursor, "education", "")
            val graduationYear: String? =
                c_2.H(cursor, "graduationYear", "")
            val location: String? = c_2.H(cursor, "location", "")
            val hometown: String? = c_2.H(cursor, "hometown", "")
            val lookingForStatus: String? =
                c_2.H(cursor, "lookingForStatus", "")
            val distance: String? = c_2.H(cursor, "distance", "")
            val superLiked: Boolean = c_2.I(cursor, "superLiked", false)
            val fileId: String? = c_2.H(cursor, "fileId", null)
            val hash: String? = c_2.H(cursor, "hash", null)
            val length: Long = c_2.G(cursor, "length", -1L)
            val filePath: String? = c_2.H(cursor, "filePath", null)

            // VoiceNote's init throws on blank fileId, hash or filePath, so a note is built only
            // when both ids have text; otherwise the profile simply has no voice note. A blank
            // filePath with valid ids would still throw.
            val voiceNote: VoiceNote? = if (fileId != null && !fileId.isBlank()
                && hash != null && !hash.isBlank()
            ) {
                VoiceNote(
                    fileId = fileId,
                    hash = hash,
                    durationMillis = length,
                    filePath = filePath
                )
            } else {
                null
            }

            // Read as non-null here although the constructor parameter allows null.
            val voiceIntroCanPlay: Boolean = c_2.I(
                cursor,
                "voiceIntroCanPlay",
                false
            )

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
