package com.atlassian.whisper.teskit.rules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows to indicate which tests should run with analytics events enabled
 * see {@code AnalyticsEventsControl}, {@code EnableAnalyticsRule}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface EnableAnalytics {
}
