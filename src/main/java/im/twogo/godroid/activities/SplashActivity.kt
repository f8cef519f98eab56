/*
 * A base activity whose layout holds a loading splash, a static splash and a content container.
 * Subclasses inflate their screen into the container, and the methods here switch which part is
 * shown. Each show method makes one splash visible and hides the content. fadeOutSplashScreen
 * later animates away whichever splash is showing, reveals the content and then calls the
 * onSplashScreenFadedOut hook. App receivers are registered in onCreate, and the returned list is
 * unregistered in onDestroy.
 */
package im.twogo.godroid.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.core2.AppUtils2
import im.twogo.gomatch.R

/**
 * Displays a splash screen
 * or shows a loading message.
 */
abstract class SplashActivity : GoActivity() {

    private var loadingSplashLayout: ViewGroup? = null
    private var staticSplashLayout: ViewGroup? = null
    private var contentLayout: ViewGroup? = null
    private var broadcastReceivers: List<BroadcastReceiver?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(R.style.Theme_GoMatch_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        loadingSplashLayout =
            findViewById<View>(R.id.splash_layout_loading) as ViewGroup?
        staticSplashLayout =
            findViewById<View>(R.id.splash_layout_static) as ViewGroup?
        contentLayout = findViewById<View>(R.id.content_container) as ViewGroup?

        broadcastReceivers = AppUtils2.registerAppReceivers(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the receivers registered in onCreate. Nothing happens if no list was stored.
        broadcastReceivers?.let { AppUtils2.unregisterAppReceivers(this, it) }
    }

    /**
     * Handler for presses on the debug image; does nothing by default.
     */
    @Suppress("UNUSED_PARAMETER")
    open fun debugMethodImagePressed(view: View) {}

    /**
     * Sets the layout for this class's users' content-view
     * @param resId ID of layout for main content view
     * @return layout's root view
     */
    fun setScreenContent(resId: Int): View {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is attached to the content container only if that container was found, but it
        // is returned either way.
        val view = inflater.inflate(resId, null)
        contentLayout?.addView(view)
        return view
    }

    /**
     * Fades out the splash screen to reveal this activity's loaded
     * content.
     */
    fun fadeOutSplashScreen() {
        val animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
        // If both splashes are visible, the loading splash is the one animated; only one splash is
        // ever hidden here.
        if (loadingSplashLayout?.visibility == View.VISIBLE) {
            loadingSplashLayout?.startAnimation(animation)
            loadingSplashLayout?.visibility = View.GONE
        } else if (staticSplashLayout?.visibility == View.VISIBLE) {
            staticSplashLayout?.startAnimation(animation)
            staticSplashLayout?.visibility = View.GONE
        }
        contentLayout?.visibility = View.VISIBLE
        // If neither splash was visible, the animation never starts, so onSplashScreenFadedOut is
        // not called.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                onSplashScreenFadedOut()
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        })
    }

    open fun onSplashScreenFadedOut() {}

    fun isSplashScreenVisible(): Boolean {
        // A splash layout that was not found counts as not visible.
        return loadingSplashLayout?.visibility == View.VISIBLE ||
                staticSplashLayout?.visibility == View.VISIBLE
    }

    fun showStaticSplashScreen() {
        loadingSplashLayout?.visibility = View.GONE
        staticSplashLayout?.visibility = View.VISIBLE
        contentLayout?.visibility = View.GONE
    }

    fun showLoadingSplashScreen() {
        loadingSplashLayout?.visibility = View.VISIBLE
        staticSplashLayout?.visibility = View.GONE
        contentLayout?.visibility = View.GONE
    }
}
