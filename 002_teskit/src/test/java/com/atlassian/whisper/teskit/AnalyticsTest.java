package com.atlassian.whisper.teskit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.whisper.teskit.rules.EnableAnalytics;
import com.atlassian.whisper.teskit.rules.EnableAnalyticsRule;

import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

import standin.StandInHost;

/**
 * Analytics events on a product other than refapp; runs in a JVM of its own (see the pom), where
 * the current product is JIRA.
 */
public class AnalyticsTest {

    private static StandInHost host;

    @Rule
    public EnableAnalyticsRule analytics = new EnableAnalyticsRule();

    @BeforeClass
    public static void start() throws Exception {
        host = StandInHost.start(0, "/refapp", Path.of("."));
        System.setProperty("product", "jira");
        System.setProperty("baseurl", host.baseUrl());
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    @Test
    @EnableAnalytics
    public void backdoorCallsAreCapturedAsEvents() {
        assertFalse(analytics.control().findEvent("fetch/url").isPresent());
        new WhisperBackdoor().fetch().getFetchUrl();
        assertTrue(analytics.control().findEvent("fetch/url").isPresent());
    }
}
