package app.api.client;

/**
 * Marker interface for api.
 */
public interface ApiMarker {
}
