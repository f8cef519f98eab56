package app.voice

import java.io.Serializable
import java.util.UUID

/**
 * Identifies one recording on this device, whatever its server file id or local path become.
 */
data class LocalId(val id: String) : Serializable {
    companion object {
        @JvmStatic
        fun newLocalId(): LocalId = LocalId(UUID.randomUUID().toString())
    }
}
