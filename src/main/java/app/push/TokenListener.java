/*
 * Callback that receives a push registration token once it is obtained.
 */
package app.push;

public interface TokenListener {

    void onToken(final String token);
}
