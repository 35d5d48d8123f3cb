package app.di;

import android.content.Context;

import app.deps.Dependency;

/**
 * A context together with the two dependencies its services use.
 */
public final class ContextService {
    private final Context context;
    private final Dependency first;
    private final Dependency second;

    public ContextService(Context context, Dependency first, Dependency second) {
        this.context = context;
        this.first = first;
        this.second = second;
    }
}
