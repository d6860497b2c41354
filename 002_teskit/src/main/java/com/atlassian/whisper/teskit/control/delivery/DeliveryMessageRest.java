package com.atlassian.whisper.teskit.control.delivery;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jakarta.xmlbind.JakartaXmlBindAnnotationModule;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a message for the delivery mock.
 */
public class DeliveryMessageRest extends LinkedHashMap<String, Object>
{
    /**
     * A null map gives an empty message. Entries are copied into this LinkedHashMap, keeping their
     * iteration order.
     */
    public DeliveryMessageRest(final Map<String, Object> map) {
        super(map != null ? map : Collections.emptyMap());
    }

    public DeliveryMessageRest() {
        this(null);
    }

    public String getId() {
        // Returns null if "id" is absent. Throws ClassCastException if it is not a string.
        return (String) get("id");
    }

    /**
     * Generate a message from a map of parameters.
     *
     * @param map Map of parameters.
     *
     * @return A new DeliveryMessageRest instance.
     */
    public static DeliveryMessageRest fromMap(final Map<String, Object> map) {
        return new DeliveryMessageRest(map);
    }

    /**
     * Generate a message from a JSON string
     *
     * @param content JSON string
     *
     * @return A new DeliveryMessageRest instance.
     */
    public static DeliveryMessageRest fromString(final String content) {
        try {
            final ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.registerModule(new JakartaXmlBindAnnotationModule());

            final TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() { };

            // convert JSON string to Map
            final Map<String, Object> jsonMap = objectMapper.readValue(content, typeRef);
            // readValue returns null for a literal JSON null; fromMap turns that into an empty
            // message.
            return fromMap(jsonMap);
        } catch (IOException e) {
            // Parse errors are rethrown unchecked so the method can be used directly in streams,
            // as addMessages does.
            throw new RuntimeException(e);
        }
    }
}
