/*
 * Runs WhisperBackdoor and DeliveryMockBackdoor against one StandInHost started for the class. The
 * host's app and delivery URLs are published as the baseurl and delivery.baseurl system
 * properties, which the clients read. Each test drives one area: per-user properties, user
 * messages, provider messages, hashes, the fetch URL and refusal, delivery-mock targeting and
 * signing, and message fixtures. The tests share the host's state, so the ones that change the
 * fetch URL, fetch enablement or the provider set them back before they return.
 */
package com.atlassian.whisper.teskit;

import static com.atlassian.whisper.teskit.matcher.RegexpMatcher.regexp;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.atlassian.whisper.teskit.control.app.FetchControl;
import com.atlassian.whisper.teskit.control.app.HashControl;
import com.atlassian.whisper.teskit.control.app.MessagesControl;
import com.atlassian.whisper.teskit.control.app.MessagesControl.MessageRest;
import com.atlassian.whisper.teskit.control.app.PropertiesControl;
import com.atlassian.whisper.teskit.control.app.ProviderControl;
import com.atlassian.whisper.teskit.control.delivery.DeliveryControl;
import com.atlassian.whisper.teskit.control.delivery.DeliveryMessageRest;
import com.atlassian.whisper.teskit.control.delivery.DeliveryUser;
import com.atlassian.whisper.teskit.control.delivery.DeliveryUserMessageRest;
import com.atlassian.whisper.teskit.control.delivery.TargetingControl;
import com.atlassian.whisper.teskit.control.delivery.TargetingUserMessageRest;

import jakarta.json.Json;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInHost;

/**
 * The backdoor's controls, the delivery mock's controls and the fixtures, against the stand-in host.
 */
public class BackdoorTest {

    private static StandInHost host;

    /**
     * Built when JUnit creates each test instance, which happens after start() has set the system
     * properties.
     */
    private final WhisperBackdoor backdoor = new WhisperBackdoor();

    @BeforeClass
    public static void start() throws Exception {
        host = StandInHost.start(0, "/refapp", Path.of("."));
        // Both properties must be set before any client is built; DeliveryMockBackdoor reads
        // delivery.baseurl in its constructor.
        System.setProperty("baseurl", host.baseUrl());
        System.setProperty("delivery.baseurl", host.deliveryUrl());
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    @Test
    public void propertiesAreKeptPerUserUntilCleared() {
        PropertiesControl properties = backdoor.properties();
        properties.setString("alice", "colour", "blue");
        properties.setString("bob", "colour", "red");
        assertEquals("blue", properties.getString("alice", "colour"));

        // Clearing one user leaves other users' values alone, and a cleared property reads back as
        // an empty string rather than null.
        properties.clear("alice");
        assertEquals("", properties.getString("alice", "colour"));
        assertEquals("red", properties.getString("bob", "colour"));
    }

    @Test
    public void userMessagesComeByNameByHashAndForEveryone() {
        MessagesControl messages = backdoor.messages();
        messages.addMessage("m1", "one");
        messages.addMessage("m2", "two");
        messages.addMessage("m3", "three");
        // The three links use a user name, that user's hash from the hash control, and "*" for
        // every user; each one makes its message show for carol.
        messages.addUserMessage("carol", "m1");
        messages.addUserMessageByUserHash(backdoor.hash().userHash("carol"), "m2");
        messages.addUserMessageByUserHash("*", "m3");
        assertEquals(List.of(new MessageRest("m1", "one"), new MessageRest("m2", "two"), new MessageRest("m3", "three")),
                messages.getUserMessages("carol"));
        // Adding a message through the backdoor makes hasJavaOverride report it until all messages
        // are removed.
        assertTrue(messages.hasJavaOverride("m1"));

        // Dropping carol's link to m1 and deleting m3 everywhere leaves only m2, which came
        // through her hash.
        messages.removeUserMessage("carol", "m1");
        messages.removeMessage("m3");
        assertEquals(List.of(new MessageRest("m2", "two")), messages.getUserMessages("carol"));
        messages.removeUserMessages("carol");
        assertEquals(List.of(), messages.getUserMessages("carol"));

        messages.removeAllMessages();
        assertFalse(messages.hasJavaOverride("m1"));
    }

    @Test
    public void providerMessagesShowOnlyWhileEnabled() {
        ProviderControl provider = backdoor.provider();
        // Added while the provider is disabled, so carol-style lookups for dave show nothing until
        // enable().
        provider.addMessage("dave", "p1", "provided");
        assertEquals(List.of(), backdoor.messages().getUserMessages("dave"));

        provider.enable();
        assertEquals(List.of(new MessageRest("p1", "provided")), backdoor.messages().getUserMessages("dave"));
        provider.clear();
        assertEquals(List.of(), backdoor.messages().getUserMessages("dave"));
        // Disabling again keeps later tests from seeing provider messages.
        provider.disable();
    }

    @Test
    public void hashesAreDigestsPerInstanceAndUser() {
        HashControl hash = backdoor.hash();
        // The instance hash is 64 lowercase hex characters; user hashes are stable per name and
        // differ between users and from the instance hash.
        assertThat(hash.instanceHash(), regexp("[0-9a-f]{64}"));
        assertEquals(hash.userHash("erin"), hash.userHash("erin"));
        assertNotEquals(hash.userHash("erin"), hash.userHash("frank"));
        assertNotEquals(hash.instanceHash(), hash.userHash("erin"));
    }

    @Test
    public void fetchUrlRoundTripsAndADisabledFetchIsRefused() {
        FetchControl fetch = backdoor.fetch();
        // By default the app fetches from the host's delivery URL; the test sets it back to that
        // after the round trip.
        assertEquals(host.deliveryUrl(), fetch.getFetchUrl());
        fetch.setFetchUrl(host.baseUrl() + "/elsewhere");
        assertEquals(host.baseUrl() + "/elsewhere", fetch.getFetchUrl());
        fetch.setFetchUrl(host.deliveryUrl());

        fetch.disable();
        try {
            // While fetching is disabled, the fetch answers 409: execute(409) passes, and
            // execute() fails with an AssertionError that names 409.
            fetch.execute(409);
            AssertionError refused = assertThrows(AssertionError.class, fetch::execute);
            assertThat(refused.getMessage(), containsString("409"));
        } finally {
            // Re-enabled in finally, so later tests never find fetching disabled, even when an
            // assertion above fails.
            fetch.enable();
        }
        fetch.execute();
    }

    @Test
    public void deliveryMockDeliversWhatIsTargetedSignedAndCleared() {
        DeliveryMockBackdoor mock = new DeliveryMockBackdoor();
        TargetingControl targeting = mock.targeting();
        DeliveryControl delivery = new DeliveryControl(mock);
        // Two messages are stored, but only d1 is targeted: to u1 under instance hash "instance"
        // and to u2 under "other". d1 alone is signed.
        targeting.addMessages(List.of("{\"id\": \"d1\", \"content\": \"one\"}", "{\"id\": \"d2\", \"content\": \"two\"}"));
        targeting.addMessageUsers(new TargetingUserMessageRest("d1",
                List.of(new DeliveryUser("instance", "u1"), new DeliveryUser("other", "u2"))));
        targeting.signMessage("d1", "signed");

        // d2 has no targeted users, so the "instance" hash receives only d1, carrying its
        // signature.
        List<DeliveryMessageRest> messages = delivery.getMessages("instance");
        assertEquals(1, messages.size());
        assertEquals("d1", messages.get(0).getId());
        assertEquals("signed", messages.get(0).get("signature"));
        // u2 belongs to the "other" hash, so only u1 is listed for "instance".
        List<DeliveryUserMessageRest> users = delivery.getUserMessages("instance");
        assertEquals(1, users.size());
        assertEquals("u1", users.get(0).getUserHash());
        assertEquals(List.of("d1"), users.get(0).getMessageIds());

        // Clearing by instancehash empties both the messages and the user links for that hash.
        targeting.clear(Map.of("instancehash", "instance"));
        assertEquals(List.of(), delivery.getMessages("instance"));
        assertEquals(List.of(), delivery.getUserMessages("instance"));
    }

    @Test
    public void loadedFixturesReplaceTheUsersFetchedMessages() {
        // Loads the "basic" mocks for admin; the app returns them in file order, with each content
        // being a JSON string that DeliveryMessageRest.fromString parses.
        MessageFixtures.load(backdoor, MessageMocks.getMessages("basic"), "admin");
        List<MessageRest> loaded = backdoor.messages().getUserMessages("admin");
        assertEquals(List.of("welcome", "tip"), loaded.stream().map(message -> message.id).collect(Collectors.toList()));
        assertEquals("Welcome to the product", DeliveryMessageRest.fromString(loaded.get(0).content).get("content"));

        // This load names no user but still lands on admin here, and it replaces the two earlier
        // messages instead of adding to them.
        MessageFixtures.load(backdoor, Json.createArrayBuilder().add(Json.createObjectBuilder().add("id", "only")).build());
        assertEquals(List.of("only"), backdoor.messages().getUserMessages("admin").stream()
                .map(message -> message.id).collect(Collectors.toList()));
    }
}
