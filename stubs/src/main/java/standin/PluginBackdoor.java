// Part of the stand-in host program (StandInHost).
package standin;

import static standin.StandInHost.JSON;

import com.fasterxml.jackson.databind.JsonNode;

import standin.StandInHost.Reply;
import standin.StandInHost.Request;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in host's plug-in backdoor: user properties, messages and their users, hashes, the mock
 * provider and the fetch from a delivery mock.
 */
final class PluginBackdoor {

    record Message(String id, String content) {
    }

    record Association(String userName, String userHash, String messageId) {
    }

    private final HttpClient http = HttpClient.newHttpClient();
    private final String instanceId = UUID.randomUUID().toString();
    private final String defaultFetchUrl;
    private final Map<String, Map<String, String>> properties = new HashMap<>();
    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final List<Association> associations = new ArrayList<>();
    private final Map<String, List<Message>> providerMessages = new HashMap<>();
    private final Set<String> fetchedIds = new HashSet<>();
    private final List<Association> fetchedAssociations = new ArrayList<>();
    private boolean providerEnabled;
    private boolean fetchEnabled = true;
    private String fetchUrl;

    PluginBackdoor(String defaultFetchUrl) {
        this.defaultFetchUrl = defaultFetchUrl;
        this.fetchUrl = defaultFetchUrl;
    }

    synchronized Reply serve(Request request) throws Exception {
        String[] path = request.path().split("/");
        String user = request.param("username");
        switch (request.method() + " " + (path.length > 1 ? path[0] + "/" + path[1] : path[0])) {
            case "GET properties":
                return Reply.text(properties.getOrDefault(user, Map.of()).getOrDefault(request.param("key"), ""));
            case "PUT properties":
                properties.computeIfAbsent(user, name -> new HashMap<>()).put(request.param("key"), request.param("value"));
                break;
            case "DELETE properties":
                properties.remove(user);
                break;
            case "POST messages/message":
                Message message = JSON.readValue(request.body(), Message.class);
                messages.put(message.id(), message);
                break;
            case "DELETE messages/message":
                if (path.length > 2) {
                    messages.remove(path[2]);
                } else {
                    messages.clear();
                }
                break;
            case "POST messages/usermessage":
                associations.add(JSON.readValue(request.body(), Association.class));
                break;
            case "GET messages/usermessage":
                return Reply.json(userMessages(path[2]));
            case "DELETE messages/usermessage":
                associations.removeIf(a -> isOf(a, path[2]) && (path.length < 4 || a.messageId().equals(path[3])));
                break;
            case "GET hash/instance":
                return Reply.text(hash(instanceId));
            case "GET hash/user":
                return Reply.text(userHash(user));
            case "POST provider/message":
                providerMessages.computeIfAbsent(user, name -> new ArrayList<>()).add(JSON.readValue(request.body(), Message.class));
                break;
            case "DELETE provider/message":
                providerMessages.clear();
                break;
            case "GET provider/enable":
                providerEnabled = true;
                break;
            case "GET provider/disable":
                providerEnabled = false;
                break;
            case "POST fetch":
                if (!fetchEnabled) {
                    return Reply.status(409);
                }
                fetch();
                break;
            case "POST fetch/enable":
                fetchEnabled = true;
                break;
            case "POST fetch/disable":
                fetchEnabled = false;
                break;
            case "POST fetch/enableJob":
            case "POST fetch/disableJob":
                // no scheduled fetch job here: nothing to switch
                break;
            case "POST fetch/resetCache":
                fetchedIds.forEach(messages::remove);
                associations.removeAll(fetchedAssociations);
                fetchedIds.clear();
                fetchedAssociations.clear();
                break;
            case "GET fetch/url":
                return Reply.json(Map.of("value", fetchUrl));
            case "PUT fetch/url":
                String url = request.param("url");
                fetchUrl = url == null || url.isEmpty() ? defaultFetchUrl : url;
                break;
            default:
                return Reply.status(404);
        }
        return Reply.status(204);
    }

    /**
     * Answers whether a stored message can override the experience; the locale is not used.
     */
    synchronized Reply serveOverride(Request request) {
        String prefix = "messages/override/";
        if (!request.method().equals("GET") || !request.path().startsWith(prefix)) {
            return Reply.status(404);
        }
        return Reply.text(Boolean.toString(messages.containsKey(request.path().substring(prefix.length()))));
    }

    private List<Message> userMessages(String user) {
        Map<String, Message> found = new LinkedHashMap<>();
        for (Association association : associations) {
            Message message = messages.get(association.messageId());
            if (message != null && (isOf(association, user) || "*".equals(association.userHash()))) {
                found.put(message.id(), message);
            }
        }
        if (providerEnabled) {
            providerMessages.getOrDefault(user, List.of()).forEach(message -> found.put(message.id(), message));
        }
        return new ArrayList<>(found.values());
    }

    private boolean isOf(Association association, String user) {
        return user.equals(association.userName()) || userHash(user).equals(association.userHash());
    }

    /**
     * Stores what the delivery mock delivers for this instance: each message with its whole JSON as
     * content, and each user hash's message ids as associations.
     */
    private void fetch() throws IOException, InterruptedException {
        String query = "?instancehash=" + hash(instanceId) + "&server=&sen=";
        for (JsonNode item : deliver(fetchUrl + "/delivery/messages" + query).path("items")) {
            String id = item.path("id").asText();
            messages.put(id, new Message(id, item.toString()));
            fetchedIds.add(id);
        }
        for (JsonNode item : deliver(fetchUrl + "/delivery/usermessages" + query).path("items")) {
            for (JsonNode messageId : item.path("messageIds")) {
                Association association = new Association(null, item.path("userHash").asText(), messageId.asText());
                associations.add(association);
                fetchedAssociations.add(association);
            }
        }
    }

    private JsonNode deliver(String url) throws IOException, InterruptedException {
        HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException(url + " answered " + response.statusCode());
        }
        return JSON.readTree(response.body());
    }

    private String userHash(String user) {
        return hash(instanceId + ":" + user);
    }

    private static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
