// Stand-in for the page-object library that 001_runner imports.
package com.atlassian.pageobjects.elements.query;

/**
 * Stand-in for the page-object library's timed condition: a value that Poller polls every interval
 * ms until it is true, for at most timeout ms.
 */
public abstract class AbstractTimedCondition {

    final long timeout;
    final long interval;

    protected AbstractTimedCondition(long timeout, long interval) {
        this.timeout = timeout;
        this.interval = interval;
    }

    protected abstract Boolean currentValue();
}
