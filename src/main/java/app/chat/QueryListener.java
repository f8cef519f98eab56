/*
 * Callback that receives a query string through its single method.
 */
package app.chat;

public interface QueryListener {
    void onQuery(String query);
}
