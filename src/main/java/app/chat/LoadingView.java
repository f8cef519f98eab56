package app.chat;

public interface LoadingView {
    /**
     * Ends the loading state and shows the content.
     */
    void hideLoading();
    void setLoading(boolean loading);
}
