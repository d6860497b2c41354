/*
 * Checks the parts of the kit that need no running host: the RunOn and EnableAnalytics rules,
 * Product lookup, the product overrides in MessageMocks, the regexp matcher, and the error for a
 * missing required property. The rule check runs the nested OnCurrentProduct class through
 * JUnitCore, so the counts for run and skipped tests come from a separate JUnit run.
 */
package com.atlassian.whisper.teskit;

import static com.atlassian.whisper.teskit.matcher.RegexpMatcher.regexp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.atlassian.whisper.teskit.rules.EnableAnalytics;
import com.atlassian.whisper.teskit.rules.EnableAnalyticsRule;
import com.atlassian.whisper.teskit.rules.RunOn;
import com.atlassian.whisper.teskit.rules.RunOnRule;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The kit's parts that need no host; the current product is refapp here.
 */
public class KitTest {

    static {
        // Read only to build the analytics control; refapp skips before any request.
        System.setProperty("baseurl", "http://127.0.0.1:5990/refapp");
    }

    /**
     * The test bodies are empty; only the two rules decide whether each test passes or is skipped
     * on the current product.
     */
    public static class OnCurrentProduct {
        @Rule
        public RunOnRule runOn = new RunOnRule();
        @Rule
        public EnableAnalyticsRule analytics = new EnableAnalyticsRule();

        @Test
        @RunOn(RunOn.SupportedProduct.JIRA)
        public void onJiraOnly() {
        }

        @Test
        @RunOn({RunOn.SupportedProduct.JIRA, RunOn.SupportedProduct.REFAPP})
        public void onRefappToo() {
        }

        @Test
        @EnableAnalytics
        public void withAnalytics() {
        }

        @Test
        public void everywhere() {
        }
    }

    /**
     * All four tests run. onJiraOnly and withAnalytics end as assumption failures on refapp, while
     * onRefappToo and everywhere pass, so the run still succeeds.
     */
    @Test
    public void rulesSkipTestsNotForRefapp() {
        Result result = JUnitCore.runClasses(OnCurrentProduct.class);
        assertTrue(result.getFailures().toString(), result.wasSuccessful());
        assertEquals(4, result.getRunCount());
        assertEquals(2, result.getAssumptionFailureCount());
    }

    @Test
    public void productIsFoundByContextPathOrInstanceId() {
        assertEquals(Product.REFAPP, Product.currentProduct());
        // JIRA is found from the exact base URL it reports, including the /JIRA/secure path. A
        // lowercase /jira path on another host, an empty URL and a null instance id all give null
        // instead of throwing.
        assertEquals(Product.JIRA, Product.forBaseUrl("http://localhost:2990/JIRA/secure"));
        assertEquals("http://localhost:2990/JIRA/secure", Product.JIRA.getBaseUrl());
        assertNull(Product.forBaseUrl("http://localhost/jira"));
        assertNull(Product.forBaseUrl(""));
        assertEquals(Product.CONFLUENCE, Product.forInstanceId("confluence"));
        assertNull(Product.forInstanceId(null));
    }

    @Test
    public void messageMocksCarryTheProductsOverride() {
        // With the jira override, each of the two basic messages carries product "jira" and a
        // jira-specific placement path.
        JsonArray messages = MessageMocks.getMessages("basic", MessageMocks.Product.fromString("jira"));
        assertEquals(2, messages.size());
        JsonObject first = messages.getJsonObject(0);
        assertEquals("welcome", first.getString("id"));
        assertEquals("jira", first.getString("product"));
        assertEquals("/secure/Dashboard.jspa", first.getJsonObject("placement").getString("path"));
    }

    @Test
    public void regexpMatchesWholeStringsOnly() {
        // The match covers the whole string, so a trailing extra character fails it, and a
        // non-string value never matches.
        assertTrue(regexp("a+b").matches("aab"));
        assertFalse(regexp("a+b").matches("aabc"));
        assertFalse(regexp("1").matches(1));
    }

    @Test
    public void missingRequiredPropertyFailsTheClient() {
        // Only baseurl is set in this class, so the DeliveryMockBackdoor constructor finds
        // delivery.baseurl unset and throws with the property's name.
        IllegalStateException missing = assertThrows(IllegalStateException.class, DeliveryMockBackdoor::new);
        assertEquals("'delivery.baseurl' property is not set", missing.getMessage());
    }
}
