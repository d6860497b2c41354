/*
 * Loads message fixtures from classpath JSON files under /messages/ and can rewrite them for a
 * given product. getMessages reads the named file, strips line breaks and parses it as an array.
 * The Product overload then passes that array through overrideMessages, which stamps each message
 * with the product name and placement path.
 */
package com.atlassian.whisper.teskit;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.Resources;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonException;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.io.StringReader;

public class MessageMocks {


    public enum Product {
        JIRA("jira", "/secure/Dashboard.jspa"),
        CONFLUENCE("confluence", "/"),
        REFAPP("refapp", "/");

        public String productName;
        public String placementPath;

        Product(String productName, String placementPath) {
            this.productName = productName;
            this.placementPath = placementPath;
        }

        /**
         * Copies each message into a builder and adds the two keys, replacing any existing values.
         * For JIRA, a message gains "product":"jira" and
         * "placement":{"path":"/secure/Dashboard.jspa"}. An element that is not an object makes
         * asJsonObject throw ClassCastException.
         */
        public JsonArray overrideMessages(JsonArray messages) {
            JsonArrayBuilder builder = Json.createArrayBuilder();
            for (JsonValue object: messages) {
                JsonObjectBuilder message = Json.createObjectBuilder(object.asJsonObject());
                message.add("product", this.productName);
                message.add("placement", Json.createObjectBuilder(ImmutableMap.of("path", this.placementPath)).build());
                builder.add(message.build());
            }
            return builder.build();
        }

        /**
         * Matching ignores case, so "jira" yields JIRA. An unknown name makes valueOf throw
         * IllegalArgumentException.
         */
        public static Product fromString(String name) {
            return Product.valueOf(name.toUpperCase());
        }
    }


    public static JsonArray getMessages(String messagesName)  {
        try {
            String messages = Resources.toString(MessageMocks.class.getResource("/messages/" + messagesName + ".json"), Charsets.UTF_8);
            // Removes raw line breaks everywhere, including any inside string values, before
            // parsing.
            messages = messages.replace("\n", "").replace("\r", "");
            return Json.createReader(new StringReader(messages)).readArray();
        } catch (IOException | JsonException e) {
            // Wraps checked read failures and parse failures in an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public static JsonArray getMessages(String messagesName, Product product) {
        return product.overrideMessages(getMessages(messagesName));
    }
}
