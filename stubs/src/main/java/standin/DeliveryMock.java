// Part of the stand-in host program (StandInHost).
package standin;

import static standin.StandInHost.JSON;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import standin.StandInHost.Reply;
import standin.StandInHost.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The stand-in host's delivery mock: messages are targeted at users of instances, then delivered
 * for an instance hash.
 */
final class DeliveryMock {

    record Target(String instanceId, String userHash, String messageId) {
    }

    private final Map<String, ObjectNode> messages = new LinkedHashMap<>();
    private final Map<String, String> signatures = new HashMap<>();
    private final List<Target> targets = new ArrayList<>();

    synchronized Reply serve(Request request) throws IOException {
        String instance = request.param("instancehash");
        switch (request.method() + " " + request.path()) {
            case "POST targeting/messages":
                for (JsonNode message : JSON.readTree(request.body())) {
                    messages.put(message.path("id").asText(), (ObjectNode) message);
                }
                break;
            case "DELETE targeting/messages":
                messages.clear();
                signatures.clear();
                break;
            case "POST targeting/messageusers":
                for (JsonNode pairing : JSON.readTree(request.body())) {
                    for (JsonNode user : pairing.path("deliveryUsers")) {
                        targets.add(new Target(user.path("instanceId").asText(), user.path("userHash").asText(),
                                pairing.path("messageId").asText()));
                    }
                }
                break;
            case "DELETE targeting/usermessages":
                targets.removeIf(target -> target.instanceId().equals(instance));
                break;
            case "POST targeting/signature":
                signatures.put(request.param("messageId"), request.param("signature"));
                break;
            case "GET delivery/messages":
                return items(messagesFor(instance));
            case "GET delivery/usermessages":
                return items(userMessagesFor(instance));
            default:
                return Reply.status(404);
        }
        return Reply.status(204);
    }

    private List<ObjectNode> messagesFor(String instance) {
        List<ObjectNode> items = new ArrayList<>();
        for (String id : targetsOf(instance).map(Target::messageId).collect(Collectors.toCollection(LinkedHashSet::new))) {
            ObjectNode message = messages.get(id);
            if (message != null) {
                ObjectNode item = message.deepCopy();
                if (signatures.containsKey(id)) {
                    item.put("signature", signatures.get(id));
                }
                items.add(item);
            }
        }
        return items;
    }

    private List<Map<String, Object>> userMessagesFor(String instance) {
        Map<String, List<String>> byUser = new LinkedHashMap<>();
        targetsOf(instance).forEach(target -> byUser.computeIfAbsent(target.userHash(), hash -> new ArrayList<>()).add(target.messageId()));
        List<Map<String, Object>> items = new ArrayList<>();
        byUser.forEach((userHash, messageIds) -> items.add(Map.of("userHash", userHash, "messageIds", messageIds)));
        return items;
    }

    private Stream<Target> targetsOf(String instance) {
        return targets.stream().filter(target -> target.instanceId().equals(instance));
    }

    private static Reply items(List<?> items) throws IOException {
        return Reply.json(Map.of("items", items));
    }
}
