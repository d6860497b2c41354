/*
 * Wraps each test so that, when the test carries @EnableAnalytics, analytics event logging is
 * cleared and switched on before it runs, then switched off and cleared afterwards even if it
 * throws. The enabled flag carries the outcome of the setup step to the teardown step.
 */
package com.atlassian.whisper.teskit.rules;

import com.atlassian.whisper.teskit.TestUtil;
import com.atlassian.whisper.teskit.control.AnalyticsEventsControl;

import org.hamcrest.CoreMatchers;
import org.junit.Assume;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Enable logging of analytics events.
 */
public class EnableAnalyticsRule implements TestRule {
    private final AnalyticsEventsControl analyticsEventsControl = new AnalyticsEventsControl();
    private boolean enabled;

    public Statement apply(final Statement statement, final Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                before(description);
                try {
                    statement.evaluate();
                } finally {
                    after();
                }
            }
        };
    }

    public AnalyticsEventsControl control() {
        return analyticsEventsControl;
    }

    private void before(Description description) {
        // Reset for every test so that an earlier annotated test cannot make after() disable
        // logging for a later unannotated one.
        enabled = false;

        final EnableAnalytics enableAnalytics = description.getAnnotation(EnableAnalytics.class);
        if (enableAnalytics == null) return;

        // Skipped on refapp
        Assume.assumeThat(TestUtil.getProduct(), CoreMatchers.not(CoreMatchers.equalTo("refapp")));

        // Clearing before enabling means the test only sees events produced during its own run.
        analyticsEventsControl.clear().enable();
        enabled = true;
    }

    private void after() {
        // Only undo what before() set up; an unannotated test never enabled logging, so nothing is
        // disabled or cleared.
        if (enabled) {
            analyticsEventsControl.disable().clear();
        }
    }
}
