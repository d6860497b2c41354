/*
 * Marks a test class or method with the products it may run on; it is kept at runtime so that
 * RunOnRule can read it from the test description.
 */
package com.atlassian.whisper.teskit.rules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runs annotated test for the specified product only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface RunOn {
    // An empty array matches no product, so the test is always skipped.
    SupportedProduct[] value();

    public enum SupportedProduct {
        JIRA, REFAPP, CONFLUENCE
    }
}
