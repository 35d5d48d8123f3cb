/*
 * Dagger factory for ContextService: get takes the Context from firstProvider and two Dependency
 * values, first from contextProvider and then from secondProvider, and passes them in that order
 * to newInstance. Each get call builds a new ContextService, and create only wraps the
 * constructor.
 */
package app.di;

import android.content.Context;

import app.deps.Dependency;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextServiceFactory implements Factory {
    private final Provider contextProvider;
    private final Provider firstProvider;
    private final Provider secondProvider;

    public ContextServiceFactory(Provider firstProvider, Provider contextProvider, Provider secondProvider) {
        this.firstProvider = firstProvider;
        this.contextProvider = contextProvider;
        this.secondProvider = secondProvider;
    }

    public static ContextServiceFactory create(Provider firstProvider, Provider contextProvider, Provider secondProvider) {
        return new ContextServiceFactory(firstProvider, contextProvider, secondProvider);
    }

    /**
     * Here contextProvider is the first Dependency argument, not a provider.
     */
    public static ContextService newInstance(Context context, Dependency contextProvider, Dependency secondProvider) {
        return new ContextService(context, contextProvider, secondProvider);
    }

    @Override
    public ContextService get() {
        return newInstance((Context) this.firstProvider.get(), (Dependency) this.contextProvider.get(), (Dependency) this.secondProvider.get());
    }
}
