/*
 * Holds one public string constant that other classes can share as a key.
 */
package im.twogo.godroid.activities.login;

public final class FacebookLoginActivityKt {
    public static final String SHOW_ONE_SECOND_SPLASH = "show_one_second_splash";
}
