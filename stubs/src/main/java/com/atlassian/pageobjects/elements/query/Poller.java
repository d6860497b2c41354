// Stand-in for the page-object library that 001_runner imports.
package com.atlassian.pageobjects.elements.query;

import java.util.concurrent.TimeUnit;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.StringDescription;

/**
 * Stand-in for the page-object library's poller: waits until a timed condition matches.
 */
public final class Poller {

    private Poller() {
    }

    /**
     * A timeout in milliseconds.
     */
    public static long by(long time, TimeUnit unit) {
        return unit.toMillis(time);
    }

    public static void waitUntilTrue(AbstractTimedCondition condition) {
        waitUntil(condition, Matchers.is(true), condition.timeout);
    }

    /**
     * Polls the query until its value matches; throws an AssertionError when timeout ms pass first.
     */
    public static void waitUntil(AbstractTimedCondition query, Matcher<? super Boolean> matcher, long timeout) {
        long deadline = System.currentTimeMillis() + timeout;
        while (true) {
            Boolean value = query.currentValue();
            if (matcher.matches(value)) {
                return;
            }
            if (System.currentTimeMillis() >= deadline) {
                throw new AssertionError("waited " + timeout + " ms for " + query + " to be "
                        + StringDescription.toString(matcher) + ", last value: " + value);
            }
            try {
                Thread.sleep(query.interval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted while waiting for " + query, e);
            }
        }
    }
}
