/*
 * Pairs one message id with the users it targets; TargetingControl.addMessageUsers posts a list of
 * these as the JSON body to targeting/messageusers.
 */
package com.atlassian.whisper.teskit.control.delivery;

import java.util.List;

/**
 * Represents a pairing of a user to a message.
 */
public class TargetingUserMessageRest
{
    public final String messageId;

    public final List<DeliveryUser> deliveryUsers;

    public TargetingUserMessageRest(final String messageId, final List<DeliveryUser> deliveryUsers) {
        this.messageId = messageId;
        // Keeps the caller's list reference as given, and null is accepted.
        this.deliveryUsers = deliveryUsers;
    }

    public TargetingUserMessageRest() {
        this(null, null);
    }

    public String getMessageId() {
        return messageId;
    }

    public List<DeliveryUser> getDeliveryUsers() {
        return deliveryUsers;
    }
}
