/*
 * Shows a login screen with an auto-advancing, snapping carousel of four slides and a Facebook
 * login button, and sends the user onward as the shared FacebookLoginModel reports login states.
 * The companion builders copy deep-link extras (chat, profile request, tab) into this activity's
 * intent, and loginComplete copies them again into MainActivity's intent, so those extras carry
 * through the whole login. A lifecycle-bound listener is added in onResume and removed in onPause;
 * when a one-second splash is requested, onCreate also posts a delayed registration, and onState
 * ignores the token-needed state until that runs. The carousel timer runs only while the activity
 * is resumed and the splash has either faded out or was never waited on.
 */
package im.twogo.godroid.activities.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.google.android.material.button.MaterialButton

import app.commands.CommandSender
import app.commands.EventLogger
import app.connection.ConnectionManager
import app.core.GoApplication

import app.core2.AppPrefs
import app.core2.AppUtils2
import app.core2.BackgroundExecutor
import app.core2.PriorityFutureTask

import app.login.LoginState

import im.twogo.godroid.activities.FacebookLoginCanceledFeedbackActivity
import im.twogo.godroid.activities.MainActivity
import im.twogo.godroid.activities.SplashActivity
import im.twogo.godroid.activities.WebViewActivity
import im.twogo.gomatch.R

import java.util.concurrent.ScheduledFuture

import models.login.FacebookLoginModel

class FacebookLoginActivity : SplashActivity() {

    companion object {

        /**
         * Tag passed to GoApplication's pause and resume hooks.
         */
        private val LOG_TAG: String = FacebookLoginActivity::class.java.simpleName

        @JvmStatic
        fun startActivity(context: Context, showOneSecondSplash: Boolean = true) {
            // With no source intent, no deep-link extras are copied; the flags default to
            // FLAG_ACTIVITY_CLEAR_TOP.
            startActivity(context, null, showOneSecondSplash)
        }

        @JvmStatic
        fun startActivity(context: Context, launchIntent: Intent?, showOneSecondSplash: Boolean = true) {
            // Defaults the flags to FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing
            // instance in the task are cleared.
            startActivity(context, Intent.FLAG_ACTIVITY_CLEAR_TOP, launchIntent, showOneSecondSplash)
        }

        @JvmStatic
        fun startActivity(context: Context, flags: Int, launchIntent: Intent?, showOneSecondSplash: Boolean = true) {
            val intent = Intent(context, FacebookLoginActivity::class.java)
            // Only non-empty string extras and tab indexes of 0 or more are copied; for example, a
            // missing launch_with_tab reads as -1 and is dropped, while 0 is kept.
            if (launchIntent != null) {
                launchIntent.getStringExtra("launch_chat").let {
                    if (AppUtils2.isNotEmpty(it)) {
                        intent.putExtra("launch_chat", it)
                    }
                }
                launchIntent.getStringExtra("launch_request_profile").let {
                    if (AppUtils2.isNotEmpty(it)) {
                        intent.putExtra("launch_request_profile", it)
                    }
                }
                launchIntent.getIntExtra("launch_with_tab", -1).let { tabIndex ->
                    if (tabIndex >= 0) {
                        intent.putExtra("launch_with_tab", tabIndex)
                    }
                }
            }
            // Read back in onCreate, where a missing value defaults to true.
            intent.putExtra("show_one_second_splash", showOneSecondSplash)
            // addFlags ORs onto any flags already set, so passing 0 adds nothing.
            intent.addFlags(flags)
            context.startActivity(intent)
        }

    }

    /**
     * Views are nullable because they are found only in onCreate; later callbacks reach them
     * through safe calls.
     */
    private var slideView: RecyclerView? = null
    private var slideDotsView: LinearLayout? = null
    /**
     * The repeating slider task runs on the background executor and posts each slide move here,
     * because RecyclerView must be touched on the main thread.
     */
    private val animationHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null exactly while the slider timer is scheduled; startSliderAnimation uses it as a
     * guard against scheduling twice.
     */
    private var sliderAnimationFuture: ScheduledFuture<*>? = null
    private var slidesAdapter = LoginSlidesAdapter()
    private var facebookLoginButton: MaterialButton? = null
    private var termsOfServiceTextView: TextView? = null
    private var privacyPolicyTextView: TextView? = null

    /**
     * Holds only the delayed one-second listener registration, which onState cancels with
     * removeCallbacksAndMessages.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True while the one-second splash is pending; during that time onState ignores
     * FB_SHORT_LIVED_TOKEN_NEEDED so the splash is not cut short.
     */
    private var waitOneSecond = false
    private var listener: FacebookLoginModel.LoginListener? = null
    /**
     * Set once the splash fade finishes, which lets onResume restart the slider.
     */
    private var splashScreenFadedOut = false

    /**
     * Opens MainActivity using the same extra-copying rules as the companion builder, reading from
     * the current intent, which onNewIntent keeps up to date.
     */
    private fun loginComplete() {
        val intent = Intent(this@FacebookLoginActivity, MainActivity::class.java)
        this.intent?.let { launchIntent ->
            launchIntent.getStringExtra("launch_chat").let {
                if (AppUtils2.isNotEmpty(it)) {
                    intent.putExtra("launch_chat", it)
                }
            }
            launchIntent.getStringExtra("launch_request_profile").let {
                if (AppUtils2.isNotEmpty(it)) {
                    intent.putExtra("launch_request_profile", it)
                }
            }
            launchIntent.getIntExtra("launch_with_tab", -1).let { tabIndex ->
                if (tabIndex >= 0) {
                    intent.putExtra("launch_with_tab", tabIndex)
                }
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        startActivity(intent)
        // Finishing removes the login screen, so pressing back from MainActivity does not return
        // here.
        finish()
    }

    /**
     * Every branch except UNDETERMINED and FB_SHORT_LIVED_TOKEN_NEEDED cancels the delayed
     * registration and shows the loading splash.
     */
    private fun onState(state: FacebookLoginModel.LoginState) {
        "state: ${state.state.name}"
        // States other than the four named ones fall into the else branch; of those, only
        // GO_LOGIN_DONE leaves this screen.
        when (state.state) {
            LoginState.UNDETERMINED -> return
            LoginState.FAST_TRACK_FACEBOOK_LOGIN -> {
                // Proceed with the Facebook login straight away.
                handler.removeCallbacksAndMessages(null)
                // Clearing the flag, along with the pending delayed registration, keeps the
                // one-second timer from acting after the fast track has taken over.
                waitOneSecond = false
                showLoadingSplashScreen()
                FacebookLoginModel.INSTANCE.startFacebookLogin(this, null)
            }
            LoginState.FB_TOKEN_FAILURE_GET_USER_FEEDBACK -> {
                handler.removeCallbacksAndMessages(null)
                waitOneSecond = false
                showLoadingSplashScreen()
                // The feedback screen is started on top, and this activity stays behind it showing
                // the loading splash.
                FacebookLoginCanceledFeedbackActivity.startActivity(this)
            }
            LoginState.FB_SHORT_LIVED_TOKEN_NEEDED -> {
                if (waitOneSecond) {
                    // The one second splash screen is still being shown.
                    return
                }
                fadeOutSplashScreen()
                // The login button is disabled in onCreate and enabled only here, once the model
                // asks for a fresh token.
                facebookLoginButton?.isEnabled = true
            }
            else -> {
                handler.removeCallbacksAndMessages(null)
                waitOneSecond = false
                showLoadingSplashScreen()
                if (state.state == LoginState.GO_LOGIN_DONE) {
                    // Logs the completed login before leaving the screen.
                    FacebookLoginModel.INSTANCE.logFacebookLogin(this)
                    loginComplete()
                }
            }
        }
    }

    private fun startSliderAnimation() {
        // This guard keeps onResume and onSplashScreenFadedOut from scheduling a second timer when
        // both fire.
        if (sliderAnimationFuture != null) {
            return
        }
        // The first move comes after 5 s, and then one every 5 s.
        sliderAnimationFuture = BackgroundExecutor.INSTANCE.scheduleRepeating({
            animationHandler.post {
                // The next position wraps by the slide count. With 4 slides, a first fully visible
                // item of 1 gives 2, and 3 gives 0; when no item is fully visible the read is -1,
                // which also gives 0.
                val count = slidesAdapter.itemCount
                val layoutManager = slideView?.layoutManager as LinearLayoutManager?
                val pos = ((layoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0) + 1) % count
                // When wrapping back, the view jumps rather than smooth scrolling across every
                // slide, and the dots are reset here directly because the scroll listener redraws
                // them only on scroll-state changes.
                if (pos == 0) {
                    slideView?.scrollToPosition(0)
                    slideDotsView?.let { setDots(it, slidesAdapter.itemCount, 0) }
                } else {
                    slideView?.smoothScrollToPosition(pos)
                }
            }
        }, 5000L, 5000L)
    }

    private fun stopSliderAnimation() {
        // cancel(true) stops future runs; a move already posted to animationHandler is dropped by
        // the next line.
        sliderAnimationFuture?.cancel(true)
        sliderAnimationFuture = null
        animationHandler.removeCallbacksAndMessages(null)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the views inflated afterwards.
        setTheme(R.style.Theme_GoMatch_NoActionBar)
        super.onCreate(savedInstanceState)
        setScreenContent(R.layout.activity_facebook_login)
        // Defaults to true when the activity is started without the extra.
        waitOneSecond = intent.getBooleanExtra("show_one_second_splash", true)

        // The listener is bound to this activity's lifecycle and only forwards each state to
        // onState.
        listener = object : FacebookLoginModel.LoginListener(lifecycle) {
            override fun onState(loginState: FacebookLoginModel.LoginState) {
                this@FacebookLoginActivity.onState(loginState)
            }
        }

        slideView = findViewById(R.id.facebookLogin_slideView)
        slideDotsView = findViewById(R.id.facebookLogin_dotsView)
        // A horizontal list; with PagerSnapHelper each fling settles on a single slide.
        val manager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        slideView!!.layoutManager = manager
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(slideView!!)
        slideView!!.adapter = slidesAdapter
        slidesAdapter.setData(arrayListOf(
            LoginSlidesAdapter.SlideItem(R.string.facebookLogin_slideTitle_one, R.drawable.login_slide_one),
            LoginSlidesAdapter.SlideItem(R.string.facebookLogin_slideTitle_two, R.drawable.login_slide_two),
            LoginSlidesAdapter.SlideItem(R.string.facebookLogin_slideTitle_three, R.drawable.login_slide_three),
            LoginSlidesAdapter.SlideItem(R.string.facebookLogin_slideTitle_four, R.drawable.login_slide_four)
        ))
        // Draws the initial dots with slide 0 selected.
        setDots(slideDotsView!!, slidesAdapter.itemCount, 0)
        slideView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Dots are redrawn on both SETTLING and IDLE, using the first visible item at that
                // moment, which may be only partly visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE ||
                    newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    val pos = manager.findFirstVisibleItemPosition()
                    slideDotsView?.let { dotsView ->
                        setDots(dotsView, slidesAdapter.itemCount, pos)
                    }
                }
            }
        })

        facebookLoginButton = findViewById(R.id.facebookLogin_facebookLoginButton)
        facebookLoginButton!!.setOnClickListener {
            // Logs the press locally and sends a command whose response is ignored, then starts
            // the login flow.
            EventLogger.logEvent(FacebookLoginModel.EVENT_LOGIN_BUTTON_PRESSED, null)
            CommandSender.send(ConnectionManager.LoginState.SIGNUP, CommandSender.ResponseMode.IGNORE, "FBLBP")
            FacebookLoginModel.INSTANCE.startFacebookLogin(this, null)
        }
        // The button stays disabled until onState sees FB_SHORT_LIVED_TOKEN_NEEDED.
        facebookLoginButton!!.isEnabled = false

        termsOfServiceTextView = findViewById(R.id.facebookLogin_termsOfServiceView)
        termsOfServiceTextView!!.setOnClickListener {
            WebViewActivity.launchWebViewActivity(this, "https://terms.datingapp.example")
        }
        privacyPolicyTextView = findViewById(R.id.facebookLogin_privacyPolicyView)
        privacyPolicyTextView!!.setOnClickListener {
            WebViewActivity.launchWebViewActivity(this, "https://privacy.datingapp.example")
        }

        // Set on every creation of this screen, before any login has finished.
        AppPrefs.putBoolean("logged_in_with_facebook", true)

        // With the one-second splash, registration waits 1000 ms. The flag is cleared just before
        // adding, so onState stops ignoring the token-needed state. If onState has already taken
        // another branch, that branch has removed this post.
        if (waitOneSecond) {
            handler.postDelayed({
                listener?.let {
                    waitOneSecond = false
                    FacebookLoginModel.INSTANCE.addListener(it)
                }
            }, 1000L)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes loginComplete forward the newest deep-link extras.
        setIntent(intent)
    }

    override fun onSplashScreenFadedOut() {
        splashScreenFadedOut = true
        // If the activity is paused when the fade ends, the slider waits for onResume, which
        // checks splashScreenFadedOut.
        if (isActivityResumed()) {
            startSliderAnimation()
        }
    }

    override fun onPause() {
        super.onPause()
        GoApplication.onAnyActivityPaused(LOG_TAG)
        listener?.let {
            // Removing the listener on pause means states delivered while the screen is hidden
            // trigger no navigation here.
            FacebookLoginModel.INSTANCE.removeListener(it)
        }
        stopSliderAnimation()
    }

    override fun onResume() {
        super.onResume()
        GoApplication.onAnyActivityResumed(LOG_TAG, true)
        listener?.let {
            FacebookLoginModel.INSTANCE.addListener(it)
        }
        // Starts now if the splash has faded or no one-second wait was requested; otherwise
        // onSplashScreenFadedOut starts it.
        if (splashScreenFadedOut || !waitOneSecond) {
            startSliderAnimation()
        }
    }

    override fun onBackPressed() {
        // A socket reconnect is queued on the background executor, at priority 10, only when the
        // connection state's ordinal is at least 4; back handling continues either way.
        if (ConnectionManager.INSTANCE.getConnectionState().ordinal >= 4) {
            val backgroundExecutor = BackgroundExecutor.INSTANCE
            val runnable = Runnable {
                GoApplication.getAppInstance().getServiceAsync { service ->
                    service.connectSocket()
                }
            }
            backgroundExecutor.executor.execute(PriorityFutureTask(backgroundExecutor, runnable, 10))
        }
        super.onBackPressed()
    }

    fun setDots(linear: LinearLayout, cnt: Int, sel: Int) {
        // Rebuilds every dot on each call. A sel outside 0 until cnt, such as -1, leaves all dots
        // unfilled.
        linear.removeAllViews()
        var i = 0
        while (i < cnt) {
            val dot = View(linear.context)
            // Each dot is a standard_8 square with a standard_2 margin on both sides.
            val params = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.standard_8),
                    resources.getDimensionPixelSize(R.dimen.standard_8))
            params.rightMargin = resources.getDimensionPixelSize(R.dimen.standard_2)
            params.leftMargin = resources.getDimensionPixelSize(R.dimen.standard_2)
            dot.layoutParams = params
            dot.setBackgroundResource(if (i == sel)
                R.drawable.drawable_slide_dot_filled
            else
                R.drawable.drawable_slide_dot_punctured)
            linear.addView(dot)
            i++
        }
    }

    override fun onSocketSendFailed() {
        "onSocketSendFailed: ${ConnectionManager.INSTANCE.getLoginState()},${ConnectionManager.INSTANCE.getConnectionState()}"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Hands the result to the pending login's callback manager, if a login is in progress,
        // before the base class sees it.
        FacebookLoginModel.INSTANCE.getPendingFacebookLogin()?.let {
            it.callbackManager.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
