/*
 * Serves as a base activity that delivers a single onCoordinatedResume to subclasses only once
 * both a resume and any expected callback have arrived, in either order. Two latch objects each
 * count resumes against callbacks. startActivityForResult (for request codes of 0 or more) and
 * requestPermissionsInternal arm their latch. onActivityResult and onRequestPermissionsResult feed
 * the callback side, and onResumeFragments feeds the resume side, preferring the permission latch.
 * A release goes through onCoordinatedResumeInternal, which runs the stored post-permission action
 * for permission releases before calling the subclass. Separately, lifecycle methods keep the
 * resumed and fragment flags current and report them through onResumeStatusChanged.
 */
package im.twogo.godroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.core.GoApplication;

import app.core2.PermissionTask;

/*
 * Coordinates onResume with the onRequestPermissionsResult and
 * onActivityResult callbacks, which may or may not arrive before the
 * activity resumes.
 *
 * The sequences handled:
 *
 *  1. onActivityResult -> onResume
 *  2. onRequestPermission -> onResume
 *  3. onResume
 *  (none of above)
 */
public abstract class CoordinatedResumeActivity
    extends AppCompatActivity
{
    /**
     * After every release the two counters are equal. Trace with the latch armed: onActivityResult
     * gives results 1 and resumes 0, so nothing fires; the following onResume gives resumes 1,
     * which equals results, and releases with the stored code and true. In the reverse order, the
     * first onResume matches neither branch and the later onActivityResult releases.
     */
    public abstract static class ActivityResultAndResumeLatch
    {
        public int onResumeCounter = 0;
        public int onActivityResultCounter = 0;
        public boolean expectOnActivityResult = false;

        /**
         * The last delivered request code, or -1 after arming or after a plain resume.
         */
        public int requestCode;

        //Called when the coordinated resume should fire
        public abstract void releaseLatch(int requestCode, boolean didExpectOnRequestPermission);

        private boolean expectsActivityResult()
        {
            return expectOnActivityResult;
        }

        //this should be triggered by onActivityResult
        private void onActivityResult(final int requestCode)
        {
            // The code is stored even when no release happens, so a later onResume can report it.
            onActivityResultCounter++;
            this.requestCode = requestCode;

            // Equality alone releases here; expectOnActivityResult is not consulted.
            if (onResumeCounter == onActivityResultCounter) // both were called at this point
            {
                expectOnActivityResult = false;
                releaseLatch(requestCode, true);
            }
        }

        //this should be triggered by onResume
        private void onResume()
        {
            onResumeCounter++;

            // if onActivityResult was expected, and both were called at this
            // point
            if (onResumeCounter == onActivityResultCounter && expectOnActivityResult)
            {
                expectOnActivityResult = false;
                releaseLatch(requestCode, true);
            }
            else if (!expectOnActivityResult) // if onActivityResult was not
                                              // expected
            {
                // add to the counters to reflect a resume without onActivityResult
                onActivityResultCounter++;
                // For a resume with no result expected, the result counter is bumped as well so
                // the counters stay equal, and the release reports -1 and false.
                requestCode = -1;
                releaseLatch(-1, false);
            }
        }

        /**
         * Clearing requestCode when arming keeps an older code from being reported.
         */
        private void setExpectOnActivityResult() {
            requestCode = -1;
            expectOnActivityResult = true;
        }
    }

    /**
     * Uses the same counting scheme as ActivityResultAndResumeLatch, fed by
     * onRequestPermissionsResult instead.
     */
    public abstract static class PermissionsAndResumeLatch
    {
        public int onResumeCounter = 0;
        public int onRequestPermissionsResultCounter = 0;
        public boolean expectOnRequestPermission = false;

        public int requestCode;

        //Called when the coordinated resume should fire
        public abstract void releaseLatch(int requestCode, boolean didExpectOnRequestPermission);

        private boolean expectsOnRequestPermissionResult()
        {
            return expectOnRequestPermission;
        }

        //this should be triggered by onRequestPermission
        private void onRequestPermissionsResult(final int requestCode)
        {
            onRequestPermissionsResultCounter++;
            this.requestCode = requestCode;

            if (onResumeCounter == onRequestPermissionsResultCounter) // both were called at this point
            {
                expectOnRequestPermission = false;
                releaseLatch(requestCode, true);
            }
        }

        //this should be triggered by onResume
        private void onResume()
        {
            onResumeCounter++;

            // if onRequestPermission was expected, and both were called at this
            // point
            if (onResumeCounter == onRequestPermissionsResultCounter && expectOnRequestPermission)
            {
                //there was an OnRequestPermission callback
                expectOnRequestPermission = false;
                releaseLatch(requestCode, true);
            }
            else if (!expectOnRequestPermission) // if onRequestPermission was not
                                              // expected
            {
                // add to the counters to reflect a resume without onRequestPermission
                onRequestPermissionsResultCounter++;
                // A resume without an expected permission result releases with -1 and false;
                // onResumeFragments uses this path for an ordinary resume.
                requestCode = -1;
                releaseLatch(-1, false);
            }
        }

        private void setExpectOnRequestPermission() {
            requestCode = -1;
            expectOnRequestPermission = true;
        }
    }

    /**
     * A release from this latch becomes fromPermission, with fromActivityResult always false.
     */
    public final PermissionsAndResumeLatch permissionsAndResumeLatch =
        new PermissionsAndResumeLatch()
        {
            @Override
            public void releaseLatch(final int requestCode, boolean didExpectOnRequestPermission)
            {
                onCoordinatedResumeInternal(requestCode, /*fromPermission*/ didExpectOnRequestPermission, /*fromActivityResult*/ false);
            }
        };

    /**
     * Here the latch's flag becomes fromActivityResult, and fromPermission is always false.
     */
    public final ActivityResultAndResumeLatch activityResultAndResumeLatch =
            new ActivityResultAndResumeLatch()
            {
                @Override
                public void releaseLatch(final int requestCode, boolean didExpectOnRequestPermission)
                {
                    onCoordinatedResumeInternal(requestCode, /*fromPermission*/ false, /*fromActivityResult*/ didExpectOnRequestPermission);
                }
            };

    /**
     * Volatile, so reads of these flags through the accessors below see the latest lifecycle
     * writes from any thread.
     */
    public volatile boolean dontLaunchFragments;
    public volatile boolean isActivityResumed;

    private void onCoordinatedResumeInternal(int requestCode, boolean fromPermission, boolean fromActivityResult)
    {
        // The action stored by requestPermissionsInternal runs before the subclass's
        // onCoordinatedResume, so the subclass sees its effects.
        if (fromPermission)
        {
            // run the action stored for after the permission request
            GoApplication.executePostPermissionAction();
        }

        onCoordinatedResume(requestCode, /*fromPermission*/ fromPermission, /*fromActivityResult*/ fromActivityResult);
    }

    /*
     * Returns true if fragments should not be committed, e.g. while the
     * activity is paused or stopped.
     */
    public boolean dontLaunchFragments()
    {
        return dontLaunchFragments;
    }

    public boolean expectsActivityResult() {
        return activityResultAndResumeLatch.expectsActivityResult();
    }

    public boolean expectsOnRequestPermissionResult()
    {
        return permissionsAndResumeLatch.expectsOnRequestPermissionResult();
    }

    public boolean isActivityResumed()
    {
        // Also returns false once finish has been called.
        return isActivityResumed && !isFinishing();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the latch, which may call onCoordinatedResume synchronously.
        activityResultAndResumeLatch.onActivityResult(requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dontLaunchFragments = false;
        isActivityResumed = false;
        // Subclasses get an initial not-resumed report.
        onResumeStatusChanged(isActivityResumed);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        isActivityResumed = false;
        dontLaunchFragments = true;
        onResumeStatusChanged(isActivityResumed);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        isActivityResumed = false;
        dontLaunchFragments = true;
        onResumeStatusChanged(isActivityResumed);
    }

    @Override
    public void onRequestPermissionsResult
    (
        final int requestCode,
        final String[] permissions,
        final int[] grantResults
    )
    {
        // The latch is fed before super, so if the resume already happened, onCoordinatedResume
        // fires before the superclass sees the permission result.
        permissionsAndResumeLatch.onRequestPermissionsResult(requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResumeFragments()
    {
        // The flags are set before a latch is fed, so onCoordinatedResume runs with
        // isActivityResumed true and fragments allowed.
        super.onResumeFragments();
        dontLaunchFragments = false;
        isActivityResumed = true;
        onResumeStatusChanged(isActivityResumed);
        // The permission latch takes priority. When neither latch expects a callback, the
        // permission latch's onResume releases with -1 and false, so subclasses get
        // onCoordinatedResume(-1, false, false).
        if (permissionsAndResumeLatch.expectsOnRequestPermissionResult())
        {
            permissionsAndResumeLatch.onResume();
        }
        else if (activityResultAndResumeLatch.expectsActivityResult())
        {
            activityResultAndResumeLatch.onResume();
        }
        else // fire coordinated resume from permission
        {
            permissionsAndResumeLatch.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Blocks fragment commits once state is saved, until the next onResumeFragments clears the
        // flag.
        dontLaunchFragments = true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        isActivityResumed = false;
        dontLaunchFragments = true;
        onResumeStatusChanged(isActivityResumed);
    }

    public void requestPermissionsInternal(Activity activity, String[] permissions, int requestCode, PermissionTask action)
    {
        // The latch is armed before the request is made, so the coming callback and resume are
        // paired.
        permissionsAndResumeLatch.setExpectOnRequestPermission();
        GoApplication.setPostPermissionAction(action);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Negative request codes deliver no result, so the latch is armed only for codes of 0 or
        // more.
        if (requestCode >= 0) {
            activityResultAndResumeLatch.setExpectOnActivityResult();
        }

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Still called on every lifecycle change tracked above.
     */
    @Deprecated
    public abstract void onResumeStatusChanged(boolean isActivityResumed);
    /**
     * For an ordinary resume this receives -1 and two false flags; otherwise it receives the
     * delivered request code and a flag for the callback that preceded the resume.
     */
    public abstract void onCoordinatedResume(int requestCode, boolean fromRequestPermission, boolean fromActivityResult);
}
