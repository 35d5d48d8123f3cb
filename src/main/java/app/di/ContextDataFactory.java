/*
 * Dagger factory that builds a ContextData from two providers: get pulls a Context and a data
 * object, and newInstance casts the data to ContextService before calling the constructor. Each
 * get call makes a new instance.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextDataFactory implements Factory {
    private final Provider dataProvider;
    private final Provider contextProvider;

    /**
     * The constructor takes the context provider first and the data provider second, matching
     * create.
     */
    public ContextDataFactory(Provider contextProvider, Provider dataProvider) {
        this.contextProvider = contextProvider;
        this.dataProvider = dataProvider;
    }

    public static ContextDataFactory create(Provider contextProvider, Provider dataProvider) {
        return new ContextDataFactory(contextProvider, dataProvider);
    }

    public static ContextData newInstance(Context context, Object contextServiceData) {
        return new ContextData(context, (ContextService) contextServiceData);
    }

    @Override
    public ContextData get() {
        return newInstance((Context) this.contextProvider.get(), this.dataProvider.get());
    }
}
