package com.atlassian.whisper.teskit.control.app;

import com.atlassian.whisper.teskit.BackdoorControl;
import com.atlassian.whisper.teskit.WhisperBackdoor;

import io.restassured.specification.RequestSpecification;

/**
 * Control used to manage app properties.
 */
public class PropertiesControl implements BackdoorControl
{
    /**
     * One path serves get, put and delete. The HTTP method selects the action.
     */
    private static final String PROPERTIES_PATH = "properties";

    private final WhisperBackdoor backdoor;

    /**
     * Creates a new {@link PropertiesControl} instance.
     *
     * @param backdoor The backdoor.
     */
    public PropertiesControl(final WhisperBackdoor backdoor) {
        this.backdoor = backdoor;
    }

    /**
     * Gets the string associated with this key for this user.
     *
     * @param username The username.
     * @param key The key.
     *
     * @return The string associated with the key.
     */
    public String getString(final String username, final String key) {
        // No status assertion: the body is returned as text, so an error response comes back as
        // its body.
        return request()
                .queryParams("username", username, "key", key)
                .get(PROPERTIES_PATH)
                .asString();
    }

    /**
     * Sets the string for a user.
     *
     * @param username The username.
     * @param key The key.
     * @param value The value.
     */
    public void setString(final String username, final String key, final String value) {
        // The value travels in the query string, not the body.
        request()
                .queryParams("username", username, "key", key, "value", value)
                .put(PROPERTIES_PATH)
                .then()
                .statusCode(204);
    }

    /**
     * Clears all the strings for this user.
     *
     * @param username The username.
     */
    public void clear(final String username) {
        // Only username is sent, so every key for that user is cleared.
        request()
                .queryParams("username", username)
                .delete(PROPERTIES_PATH)
                .then()
                .statusCode(204);
    }

    private RequestSpecification request() {
        return backdoor.request();
    }
}
