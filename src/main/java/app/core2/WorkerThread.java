/*
 * Declares a Thread subclass that adds no fields or behaviour of its own.
 */
package app.core2;

public class WorkerThread extends Thread {
}
