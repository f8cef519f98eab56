/*
 * Callback that receives the loaded match profiles when loading finishes.
 */
package app.chat;

import java.util.List;

public interface LoadListener {
    void onLoadingFinished(List<? extends MatchProfile> items);
}
