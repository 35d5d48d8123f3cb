package app.deps;

/**
 * A service that ContextService is built from.
 */
public interface Dependency {
}
