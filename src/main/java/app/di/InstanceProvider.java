package app.di;

import javax.inject.Provider;

/**
 *
 * Provider that always returns the instance it was created with.
 * @param <T> type parameter for the instance.
 */
@SuppressWarnings("rawtypes")
public final class InstanceProvider<T> implements Provider<T> {
  /** The instance returned by {@link #get()}. */
  public final T value;

  /**
   * InstanceProvider constructor.
   * @param value The instance to provide.
   * */
  public InstanceProvider (T value) { this.value = value; }

  /**
   * The cast is unchecked but cannot fail, since value is already of type T; a null value is
   * returned as null on every call.
   */
  @SuppressWarnings("unchecked") @Override public T get() { return (T) value; }
}
