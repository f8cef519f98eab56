package app.chat;

public interface LoadingView {
    /**
     * Reloads the view's content.
     */
    void reload();
    void setLoadingEnabled(boolean enabled);
}
