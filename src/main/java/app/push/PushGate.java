/*
 * Empty marker type that the Play services checker implements.
 */
package app.push;

public interface PushGate {
}
