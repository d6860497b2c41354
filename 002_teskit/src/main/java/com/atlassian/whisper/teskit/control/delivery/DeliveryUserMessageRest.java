/*
 * Holds one user's entry from the delivery user-messages response: a user hash and the ids of that
 * user's messages.
 */
package com.atlassian.whisper.teskit.control.delivery;

import java.util.List;

public class DeliveryUserMessageRest {

    public final String userHash;
    public final List<String> messageIds;

    public DeliveryUserMessageRest(final String userHash, final List<String> messageIds) {
        this.userHash = userHash;
        this.messageIds = messageIds;
    }

    /**
     * The no-argument constructor leaves both fields null, for JSON mappers that need one.
     */
    public DeliveryUserMessageRest() {
        this(null, null);
    }

    public String getUserHash() {
        return userHash;
    }

    public List<String> getMessageIds() {
        return messageIds;
    }
}
