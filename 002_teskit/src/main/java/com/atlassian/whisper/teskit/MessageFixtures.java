/*
 * Seeds the delivery mock with a JSON array of messages targeted at one user and then makes the
 * application fetch again. load clears the instance's targeting, registers each message together
 * with its user link, and finally resets the fetch cache and runs a fetch. The two-argument form
 * targets "admin".
 */
package com.atlassian.whisper.teskit;

import com.atlassian.whisper.teskit.control.delivery.DeliveryUser;
import com.atlassian.whisper.teskit.control.delivery.TargetingUserMessageRest;
import com.google.common.collect.ImmutableList;

import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;

public class MessageFixtures {

    private static final DeliveryMockBackdoor deliveryBackdoor = new DeliveryMockBackdoor();

    public static void load(WhisperBackdoor backdoor, JsonArray messages, String userName) throws JsonException {
        String instanceHash = backdoor.hash().instanceHash();
        // Clearing first means messages from earlier loads for this instance are no longer
        // targeted.
        deliveryBackdoor.targeting().clear(instanceHash);
        for (int i = 0; i < messages.size(); i++) {
            JsonObject message = messages.getJsonObject(i);
            String messageId = message.getString("id");
            deliveryBackdoor.targeting().addMessages(ImmutableList.of(message.toString()));
            // "*" and values starting with "role:" pass through unchanged; any other name is
            // replaced by its user hash.
            String userHash = userName.equals("*") || userName.startsWith("role:") ? userName
                    : backdoor.hash().userHash(userName);
            deliveryBackdoor.targeting().addMessageUsers(
                    new TargetingUserMessageRest(messageId, ImmutableList.of(new DeliveryUser(instanceHash, userHash))));
        }
        // Runs only after every message is registered, so one fetch covers the whole array.
        backdoor.fetch().resetCache();
        backdoor.fetch().execute();
    }

    public static void load(WhisperBackdoor backdoor, JsonArray messages) throws JsonException {
        load(backdoor, messages, "admin");
    }
}
