package com.atlassian.whisper.teskit.control.app;

import com.atlassian.whisper.teskit.BackdoorControl;
import com.atlassian.whisper.teskit.WhisperBackdoor;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.restassured.http.ContentType;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Control for managing messages in the data store.
 */
public class MessagesControl implements BackdoorControl
{
    private final WhisperBackdoor backdoor;

    /**
     * Most calls go through the backdoor's default request. hasJavaOverride instead builds its own
     * admin request.
     */
    public MessagesControl(final WhisperBackdoor backdoor) {
        this.backdoor = backdoor;
    }

    /**
     * Adds a message.
     *
     * @param messageId The message ID.
     * @param content The message Content.
     */
    public void addMessage(final String messageId, final String content) {
        // request() already sets JSON, so this sets the same value again. The body is serialized
        // from the @JsonProperty fields.
        request(). //
                contentType(ContentType.JSON). //
                body(new MessageRest(messageId, content)). //
                post("messages/message"). //
                then(). //
                statusCode(204);
    }

    /**
     * Removes a message.
     *
     * @param messageId The message ID.
     */
    public void removeMessage(final String messageId) {
        // The id is a path parameter, so REST Assured encodes it into the URL.
        request(). //
                delete("messages/message/{messageId}", messageId). //
                then(). //
                statusCode(204);
    }

    /**
     * Removes all messages.
     */
    public void removeAllMessages() {
        // Without an id this removes every message. It is the same path that addMessage posts to.
        request(). //
                delete("messages/message"). //
                then(). //
                statusCode(204);
    }

    /**
     * Gets the user message association for a user.
     *
     * @param userName The user name.
     *
     * @return The list of messages for the user.
     */
    public List<MessageRest> getUserMessages(final String userName) {
        // The status is not checked: an error response shows up as a deserialization failure.
        // Arrays.asList returns a fixed-size list, so add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(
                request(). //
                        get("messages/usermessage/{userName}", userName). //
                        as(MessageRest[].class));
    }

    /**
     * Adds an association between a user and a message id.
     *
     * @param userName The user name.
     * @param messageId The message id.
     */
    public void addUserMessage(final String userName, final String messageId) {
        // Only one of userName and userHash is set; the other is left null.
        request(). //
                contentType(ContentType.JSON). //
                body(new UserMessageRest(userName, null, messageId)). //
                post("messages/usermessage"). //
                then(). //
                statusCode(204);
    }

    /**
     * Adds an association between a user and a message id.
     *
     * @param userHash The user hash.
     * @param messageId The message id.
     */
    public void addUserMessageByUserHash(final String userHash, final String messageId) {
        request(). //
                contentType(ContentType.JSON). //
                body(new UserMessageRest(null, userHash, messageId)). //
                post("messages/usermessage"). //
                then(). //
                statusCode(204);
    }

    /**
     * Removes an association between a user and a message id.
     *
     * @param userName The user Name.
     * @param messageId The message id.
     */
    public void removeUserMessage(final String userName, final String messageId) {
        // Path parameters are filled in order: userName, then messageId.
        request(). //
                delete("messages/usermessage/{userName}/{messageId}", userName, messageId). //
                then(). //
                statusCode(204);
    }

    /**
     * Removes associates between user and messages.
     *
     * @param userName The user Name.
     */
    public void removeUserMessages(final String userName) {
        request(). //
                delete("messages/usermessage/{userName}", userName). //
                then(). //
                statusCode(204);
    }

    /**
     * Determine if java client says that there are messages for this experience that a java stencil could override in the "en" locale
     */
    public boolean hasJavaOverride(final String experienceId)
    {
        return hasJavaOverride(experienceId, "en");
    }

    /**
     * Determine if java client says that there are messages for this experience that a java stencil could override in a particular locale
     */
    public boolean hasJavaOverride(final String experienceId, final String locale)
    {
        // requestBuilder has no base path, so the full REST path is given. experienceId is
        // concatenated into the path rather than encoded as a path parameter.
        final Response response = backdoor
                .requestBuilder()
                .asUser("admin", "admin")
                .build()
                .queryParam("locale", locale)
                .get("rest/whisper/1/messages/override/" + experienceId);
        // The status is not checked. parseBoolean is true only for "true" in any case, so any
        // other body, including an error body, yields false.
        return Boolean.parseBoolean(response.body().asString());
    }

    private RequestSpecification request() {
        // Every request from this control defaults to JSON.
        return backdoor.request().contentType(ContentType.JSON);
    }

    /**
     * REST representation of a message.
     */
    public static class MessageRest
    {
        @JsonProperty
        public String id;

        @JsonProperty
        public String content;

        /**
         * The no-arg constructor lets Jackson build instances when reading getUserMessages
         * results.
         */
        public MessageRest() {
            this(null, null);
        }

        public MessageRest(final String id, final String content) {
            this.id = id;
            this.content = content;
        }

        /**
         * Equality is by value on id and content, so tests can compare fetched lists against
         * expected ones.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            final MessageRest that = (MessageRest) o;
            return Objects.equals(id, that.id) &&
                    Objects.equals(content, that.content);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, content);
        }
    }

    /**
     * REST representation of a message to user association.
     */
    public static class UserMessageRest
    {
        @JsonProperty
        public String userName;

        @JsonProperty
        public String userHash;

        @JsonProperty
        public String messageId;

        /**
         * There is no no-arg constructor. Here the class is used only as a request body.
         */
        public UserMessageRest(final String userName, final String userHash, final String messageId) {
            this.userName = userName;
            this.userHash = userHash;
            this.messageId = messageId;
        }
    }
}
