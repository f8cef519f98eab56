/*
 * Callback that receives a MatchProfile together with a success flag.
 */
package app.chat;

public interface ResultListener {
    void onResult(MatchProfile profile, boolean success);
}
