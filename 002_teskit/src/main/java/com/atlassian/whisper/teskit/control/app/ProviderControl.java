package com.atlassian.whisper.teskit.control.app;

import com.atlassian.whisper.teskit.BackdoorControl;
import com.atlassian.whisper.teskit.WhisperBackdoor;

import io.restassured.http.ContentType;
import io.restassured.specification.RequestSpecification;

import java.text.MessageFormat;

/**
 * Control to manipulate the mock provider.
 */
public class ProviderControl implements BackdoorControl
{
    /**
     * MessageFormat inserts this path, giving for example "provider/message" and
     * "provider/enable".
     */
    private static final String PROVIDER_PATH = "provider";

    private final WhisperBackdoor backdoor;

    public ProviderControl(final WhisperBackdoor backdoor) {
        this.backdoor = backdoor;
    }

    /**
     * Adds a message for a user.
     *
     * @param username The user's name.
     * @param messageId The message ID.
     * @param content The message content.
     */
    public void addMessage(final String username, final String messageId, final String content) {
        // Reuses MessagesControl.MessageRest, so the payload has id and content fields. The user
        // goes in the query string.
        request().
                contentType(ContentType.JSON)
                .body(new MessagesControl.MessageRest(messageId, content))
                .queryParam("username", username)
                .post(MessageFormat.format("{0}/message", PROVIDER_PATH))
                .then()
                .statusCode(204);
    }

    /**
     * Clears all of the messages from the provider.
     */
    public void clear() {
        // A DELETE on the same path clears messages for all users.
        request().
                delete(MessageFormat.format("{0}/message", PROVIDER_PATH))
                .then()
                .statusCode(204);
    }

    private RequestSpecification request() {
        return backdoor.request();
    }

    /**
     * enable and disable use GET here, unlike FetchControl, which uses POST.
     */
    public void enable() {
        request(). //
                get(MessageFormat.format("{0}/enable", PROVIDER_PATH)). //
                then(). //
                statusCode(204);
    }

    public void disable() {
        request(). //
                get(MessageFormat.format("{0}/disable", PROVIDER_PATH)). //
                then(). //
                statusCode(204);
    }
}
