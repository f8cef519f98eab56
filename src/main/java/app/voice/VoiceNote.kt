/*
 * Holds one voice recording as an immutable value: a local id plus optional server id, hash,
 * duration, file path and waveform amplitudes. The init block rejects blank strings and empty
 * arrays, so absence is expressed only as null. Equality and hashing cover every field, comparing
 * arrays by content.
 */
package app.voice

import app.core2.AppUtils2
import java.io.Serializable
import java.util.UUID

/**
 * Omitting localId generates a new random UUID-based id on every construction.
 */
class VoiceNote(
    val localId: LocalId = LocalId(UUID.randomUUID().toString()),
    @field:JvmField val fileId: String? = null,
    @field:JvmField val hash: String? = null,
    @field:JvmField val durationMillis: Long? = null,
    @field:JvmField val filePath: String? = null,
    @field:JvmField val amplitudes: IntArray? = null
) : Serializable {
    // Java callers read these both as fields and through getters.
    fun getFileId(): String? = fileId
    fun getHash(): String? = hash
    fun getFilePath(): String? = filePath
    fun getAmplitudes(): IntArray? = amplitudes

    /**
     * Exposed to Java as getDurationMillis. Null maps to 0L; any other value, including -1, passes
     * through unchanged.
     */
    val _durationMillis: Long @JvmName("getDurationMillis") get() = durationMillis ?: 0L
    /**
     * Throws NullPointerException when the duration is null.
     */
    fun requireDurationMillis(): Long {
        return durationMillis!!
    }

    init {
        // Strings are trimmed before the emptiness check, so values that are only whitespace are
        // rejected too.
        if (fileId != null && !AppUtils2.isNotEmpty(fileId.trim())) {
            throw IllegalStateException("Favour null properties instead of ambiguously blank string values.")
        }
        if (hash != null && !AppUtils2.isNotEmpty(hash.trim())) {
            throw IllegalStateException("Favour null properties instead of ambiguously blank string values.")
        }
        if (filePath != null && !AppUtils2.isNotEmpty(filePath.trim())) {
            throw IllegalStateException("Favour null properties instead of ambiguously blank string values.")
        }
        // A null array passes, because null?.size is null rather than 0.
        if (amplitudes?.size == 0) {
            throw IllegalStateException("Favour a null a array property instead of an ambiguously empty array.")
        }
    }

    /**
     * Compares only localId, so two notes with one local id but different files still match. A
     * null argument returns false.
     */
    fun matchesLocalId(that: VoiceNote?): Boolean {
        return that?.localId == localId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VoiceNote) return false

        if (localId != other.localId) return false
        if (fileId != other.fileId) return false
        if (hash != other.hash) return false
        if (durationMillis != other.durationMillis) return false
        if (filePath != other.filePath) return false
        // contentEquals treats two null arrays as equal.
        if (!amplitudes.contentEquals(other.amplitudes)) return false

        return true
    }

    /**
     * Mirrors equals field for field, using contentHashCode for the array.
     */
    override fun hashCode(): Int {
        var result = localId.hashCode()
        result = 31 * result + (fileId?.hashCode() ?: 0)
        result = 31 * result + (hash?.hashCode() ?: 0)
        result = 31 * result + (durationMillis?.hashCode() ?: 0)
        result = 31 * result + (filePath?.hashCode() ?: 0)
        result = 31 * result + (amplitudes?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VoiceNote(localId=$localId, fileId=$fileId, hashCode=$hash, durationMillis=$durationMillis, filePath=$filePath, amplitudes=${amplitudes?.contentToString()})"
    }
}
