/*
 * Creates RestAssured requests for a fixed base URL, using a Jackson mapper that also reads
 * Jakarta XML binding annotations, and can wrap them in a RequestBuilder. request() writes
 * RestAssured's static baseURI and config on every call. These settings are therefore shared by
 * every client in the JVM, and the most recent caller's URL applies to later given() calls.
 */
package com.atlassian.whisper.teskit;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jakarta.xmlbind.JakartaXmlBindAnnotationModule;

import io.restassured.RestAssured;
import io.restassured.config.ObjectMapperConfig;
import io.restassured.config.RestAssuredConfig;
import io.restassured.specification.RequestSpecification;

import java.lang.reflect.Type;

/**
 * Provides client facilities for accessing application backdoors.
 */
public class RestClient {

    private final String baseurl;

    protected RestClient(String baseurl) {
        this.baseurl = baseurl;
    }

    public RequestSpecification request() {
        // setup base URI and json mapping
        RestAssured.baseURI = baseurl;
        // A new mapper is made on each call, and the factory lambda returns it for every type.
        final ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.registerModule(new JakartaXmlBindAnnotationModule());
        RestAssured.config = RestAssuredConfig.config().objectMapperConfig(
                ObjectMapperConfig.objectMapperConfig().jackson2ObjectMapperFactory(
                        (Type type, String s) -> objectMapper));

        return RestAssured.given();
    }

    public RequestBuilder requestBuilder() {
        return new RequestBuilder(request());
    }

    /**
     * Wraps the given specification without touching the RestAssured globals.
     */
    public RequestBuilder requestBuilder(RequestSpecification request) {
        return new RequestBuilder(request);
    }

    /**
     * Null and empty values are both rejected, with a message naming the property.
     */
    protected static String getRequiredSysProps(String sysProp) throws IllegalStateException {
        String value = System.getProperty(sysProp);
        if (value == null || value.isEmpty()) {
            throw new IllegalStateException("'" + sysProp + "' property is not set");
        }
        return value;
    }
}
