/*
 * Holds one target user for the targeting mock, as an instance id plus a user hash, listed inside
 * TargetingUserMessageRest.
 */
package com.atlassian.whisper.teskit.control.delivery;

/**
 * Simple representation one of user to assign a message to.
 */
public class DeliveryUser
{
    public final String instanceId;
    public final String userHash;

    /**
     * Leaves both fields null, and neither constructor checks its arguments.
     */
    public DeliveryUser() {
        this(null, null);
    }

    public DeliveryUser(final String instanceId, final String userHash) {
        this.instanceId = instanceId;
        this.userHash = userHash;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getUserHash() {
        return userHash;
    }
}
