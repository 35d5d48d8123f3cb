package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * A provider that caches the instance from another provider and always returns the same instance
 */
public final class ScopedProvider implements Provider {
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider factory;
  /**
   * volatile lets the unsynchronized first read in get() see a fully published instance.
   */
  private volatile Object instance = UNINITIALIZED;

  private ScopedProvider(Provider factory) {
    this.factory = factory;
  }

  /** Returns the scoped instance from {@code factory}. */
  public static Provider of(Provider factory) {
    Preconditions.checkNotNull(factory);
    // An existing ScopedProvider is returned as is rather than wrapped a second time.
    if (factory instanceof ScopedProvider) {
      return factory;
    }
    return new ScopedProvider(factory);
  }

  /**
   * Returns the result that should be stored in `instance`.  Throws an IllegalStateException if
   * oldValue and newValue are both set and not equal. This indicates that in between when
   * the first caller entered the synchronized block and now, a recursive call must have occured
   * when the factory was invoked.
   *
   * @param oldValue the instance that is currently stored
   * @param newValue the instance that was just returned by the provider.
   * @return the instance to store.
   */
  private static Object resolve(Object oldValue, Object newValue) {
    if (oldValue != UNINITIALIZED && oldValue != newValue) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + oldValue
              + " & "
              + newValue
              + ". This is likely due to a circular dependency.");
    }
    return newValue;
  }

  @Override
  public Object get() {
    Object local = instance;
    if (local == UNINITIALIZED) {
      synchronized (this) {
        local = instance;
        if (local == UNINITIALIZED) {
          // If the factory throws, instance stays UNINITIALIZED and the factory is kept, so the
          // next call retries. A null result is cached like any other value.
          local = factory.get();
          // A recursive get() on the same thread re-enters this lock and may already have stored a
          // value. resolve() rejects a value that differs from it.
          instance = resolve(instance, local);

          /*
           * Null out the reference to the provider. We are never going to need it again, so we
           * can make it eligible for GC.
           */
          factory = null;
        }
      }
    }
    return local;
  }

}
