package com.atlassian.whisper.teskit.control.delivery;

import com.atlassian.whisper.teskit.BackdoorControl;
import com.atlassian.whisper.teskit.DeliveryMockBackdoor;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import io.restassured.http.ContentType;
import io.restassured.specification.RequestSpecification;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Control used to manage message state in the targeting mock app.
 */
public class TargetingControl implements BackdoorControl
{
    private final DeliveryMockBackdoor backdoor;

    /**
     * Creates a new {@link TargetingControl} instance.
     *
     * @param backdoor the backdoor instance.
     */
    public TargetingControl(final DeliveryMockBackdoor backdoor) {
        this.backdoor = backdoor;
    }

    /**
     * Adds several messages to the mock.
     *
     * @param messages The JSON definitions of the messages.
     */
    public void addMessages(final List<String> messages) {
        // Every string is parsed before sending, so one malformed entry throws before any request
        // goes out.
        final List<DeliveryMessageRest> deliveryMessages = messages.stream().map(DeliveryMessageRest::fromString).collect(Collectors.toList());

        // The list is serialized as a JSON array of message objects.
        request().body(deliveryMessages).post("targeting/messages").then().statusCode(204);
    }

    /**
     * Clears the messages in the mock.
     */
    public void clearMessages() {
        request(). //
                delete("targeting/messages"). //
                then(). //
                statusCode(204);
    }

    /**
     * Adds a single message with its user associations.
     *
     * @param userMessage The User/message association.
     */
    public void addMessageUsers(final TargetingUserMessageRest userMessage) {
        // ImmutableList.of throws NullPointerException for a null argument.
        addMessageUsers(ImmutableList.of(userMessage));
    }

    /**
     * Adds messages and their user associations to the mock.
     *
     * @param userMessages The list of user/message associations.
     */
    public void addMessageUsers(final List<TargetingUserMessageRest> userMessages) {
        request().body(userMessages).post("targeting/messageusers").then().statusCode(204);
    }

    /**
     * Clear the user messages that have the specified key/values.
     *
     * @param instanceIds The instance ids to match.
     */
    public void clearUserMessages(final Map<String, ?> instanceIds) {
        // Each map entry becomes one query parameter used as a match filter.
        request().queryParams(instanceIds).delete("targeting/usermessages").then().statusCode(204);
    }

    /**
     * Clears all the messages and user messages from the mock.
     *
     * @deprecated Use {@link TargetingControl#clear(Map)}.
     */
    @Deprecated
    public void clear(final String instanceHash) {
        // ImmutableMap.of throws NullPointerException if instanceHash is null.
        clear(ImmutableMap.of("instancehash", instanceHash));
    }

    /**
     * Clears all the messages and user messages from the mock.
     */
    public void clear(final Map<String, ?> instanceIds) {
        // Messages are cleared first. If that call fails its status assertion, user messages are
        // not cleared.
        clearMessages();
        clearUserMessages(instanceIds);
    }

    private RequestSpecification request() {
        // Every request from this control is JSON with basic auth as admin.
        return backdoor.request().contentType(ContentType.JSON).auth().basic("admin", "admin");
    }

    /**
     * Both values go as query parameters, not in the body.
     */
    public void signMessage(final String messageId, final String signature) {
        request()
                .queryParam("messageId", messageId)
                .queryParam("signature", signature)
                .post("targeting/signature")
                .then()
                .statusCode(204);
    }
}
