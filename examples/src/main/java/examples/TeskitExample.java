/*
 * Sets a property for admin through WhisperBackdoor and prints it back, then loads the "basic"
 * message fixtures for admin and prints each message the app now returns for that user.
 */
package examples;

import com.atlassian.whisper.teskit.MessageFixtures;
import com.atlassian.whisper.teskit.MessageMocks;
import com.atlassian.whisper.teskit.WhisperBackdoor;
import com.atlassian.whisper.teskit.control.app.MessagesControl.MessageRest;

/**
 * Example of the test kit: run it with -Dbaseurl and -Ddelivery.baseurl pointing at the host.
 */
public class TeskitExample {

    public static void main(String[] args) {
        WhisperBackdoor backdoor = new WhisperBackdoor();
        backdoor.properties().setString("admin", "greeting", "hello");
        System.out.println("Property greeting of admin: " + backdoor.properties().getString("admin", "greeting"));

        // The load replaces admin's existing messages, so the loop below prints only the fixture
        // messages.
        MessageFixtures.load(backdoor, MessageMocks.getMessages("basic"), "admin");
        for (MessageRest message : backdoor.messages().getUserMessages("admin")) {
            System.out.println("Message " + message.id + " of admin: " + message.content);
        }
    }
}
