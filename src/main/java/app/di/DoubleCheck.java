package app.di;

import javax.inject.Provider;

/**
 * Wraps a provider and caches the first value it returns, using double-checked locking,
 * so the delegate provider is invoked at most once.
 * @param <T> - type of instance for the provider
 */
@SuppressWarnings("unchecked")
public final class DoubleCheck<T> implements Provider<T> {
  public static final Object UNINITIALIZED = new Object();  // marks that no value was cached yet

  public volatile Object instance = UNINITIALIZED; // the cached instance
  public volatile Provider<T> delegate;            // the wrapped provider, cleared once the value is cached

  public DoubleCheck(Provider<T> delegate) {
    this.delegate = delegate;
  }

  /** Wraps the given provider, unless it is already a DoubleCheck. */
  public static <P extends Provider<T>, T> Provider<T> of(P p) {
    // Returning an existing DoubleCheck as is avoids stacking wrappers, which would add a lock and
    // a field read without changing behavior.
    return (p instanceof DoubleCheck) ? p : new DoubleCheck<T>(p);
  }

  /** Fails if a value was already cached and differs from the newly provided one. */
  public static Object assertSameResult(Object currentInstance, Object newInstance) {
    boolean isInitialized = currentInstance != UNINITIALIZED;
    // Identity comparison, not equals: a recursive call must have returned the very same object
    // for the cached value to be kept.
    if (isInitialized && currentInstance != newInstance) {
      throw new IllegalStateException("Scoped provider was invoked recursively "
          + "returning different results: " + currentInstance + " & " + newInstance + "."
          + " This is likely due to a circular dependency.");
    }
    return newInstance;
  }

  @Override public T get() {
    // Reading the volatile field once into a local keeps a second read from seeing a different
    // value and skips the lock on every call after the first.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Re-read under the lock because another thread may have cached a value between the
        // unlocked check and acquiring the lock.
        result = instance;
        if (result == UNINITIALIZED) {
          // The delegate is called under the lock, so a recursive call from the same thread
          // re-enters get(), caches a value first, and assertSameResult then rejects a differing
          // outer result instead of silently overwriting it.
          instance = assertSameResult(instance, result = delegate.get());
          // Clearing the delegate after caching lets it and anything it holds be collected; no
          // later call reads it because instance is no longer UNINITIALIZED.
          delegate = null;
        }
      }
    }
    return (T) result;
  }
}
