/*
 * Pairs a context with a ContextService; both are set once in the constructor and never replaced.
 */
package app.di;

import android.content.Context;

/**
 * A context together with its ContextService.
 */
public final class ContextData {
    private final Context context;
    private final ContextService service;

    public ContextData(Context context, ContextService service) {
        this.context = context;
        this.service = service;
    }
}
