/*
 * An entry activity that saves any incoming dynamic link as a pending campaign id. On every resume
 * it routes to the login screen or the main screen and then finishes itself. The link lookup
 * starts in onCreate and completes asynchronously. Routing happens in onResume and depends on the
 * stored credentials and the connection's login state.
 */
package im.twogo.godroid.activities

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.chat.CampaignListenerRegistry
import app.chat.MessageDispatcher
import app.connection.ConnectionManager
import app.core.GoApplication
import app.core2.AppPrefs
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import im.twogo.godroid.activities.login.FacebookLoginActivity
import im.twogo.gomatch.R

class GoMatchStartActivity : FragmentActivity() {

    companion object {
        private val LOG_TAG = GoMatchStartActivity::class.java.simpleName
    }

    private fun onDynamicLink(data: PendingDynamicLinkData?) {
        // A null result means the intent carried no dynamic link, so any existing pending id is
        // left unchanged.
        if (data != null) {
            CampaignListenerRegistry.INSTANCE.pendingCampaignId = data.link.toString()
        }
    }

    private fun startNextActivity() {
        if (AppPrefs.getCredentials() == null) {
            FacebookLoginActivity.startActivity(this)
        } else {
            // Go straight to the main screen once the login state is far enough along
            if (ConnectionManager.INSTANCE.loginState.ordinal >= 3) {
                MainActivityBuildFlavourBase.startActivity(this)
            } else {
                FacebookLoginActivity.startActivity(this)
            }
        }
        // Finishing removes this activity from the back stack, so going back from the next screen
        // does not return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_GoMatch_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_activity)

        // Handle initial and incoming deep links if any:
        val dynamicLink = FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
        dynamicLink.addOnSuccessListener(this) {
            onDynamicLink(it)
        }
    }

    override fun onPause() {
        super.onPause()
        GoApplication.onAnyActivityPaused(LOG_TAG)
    }

    override fun onResume() {
        super.onResume()
        GoApplication.onAnyActivityResumed(LOG_TAG, true)
        MessageDispatcher.instance.setLauncher(null)
        startNextActivity()
    }
}
