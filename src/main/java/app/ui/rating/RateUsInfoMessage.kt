/*
 * Launches the rate-us dialog activity from a host activity, passing the tag, message text, rating
 * threshold and title as intent extras. Two instances are equal when all four fields match.
 */
package app.ui.rating

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import app.core2.ActivityAction
import im.twogo.godroid.activities.GoDialogActivity
import im.twogo.godroid.ui.rating.RateUsDialogActivity

class RateUsInfoMessage(
    val tag: String,
    val title: String,
    val message: String,
    val threshold: Int
) : ActivityAction() {

    override fun launch(hostActivity: Activity) {
        // check throws IllegalStateException before any intent is built if the threshold is
        // outside 1..5 (for example 0 or 6) or if the title or message is empty. The tag is not
        // checked.
        check(threshold in 1..5)
        check(!TextUtils.isEmpty(title))
        check(!TextUtils.isEmpty(message))

        val intent = Intent(hostActivity, RateUsDialogActivity::class.java)
        intent.putExtra("intent_extra_tag", tag)
        intent.putExtra("intent_extra_message_text", message)
        intent.putExtra("intent_extra_rating_threshold", threshold)
        GoDialogActivity.setGoDialogIntentExtras(intent, title)

        hostActivity.startActivity(intent)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RateUsInfoMessage

        if (tag != other.tag) return false
        if (title != other.title) return false
        if (message != other.message) return false

        return threshold == other.threshold
    }

    override fun hashCode(): Int {
        // Combines the same four fields as equals with the multiplier 31, so equal messages get
        // the same hash.
        var result = tag.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + threshold
        return result
    }
}
