/*
 * Receives an integer position, as broadcast by the listener registry.
 */
package app.fragment;

public interface PositionListener {
	void onPosition(int position);
}
