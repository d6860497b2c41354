/*
 * Skips a test through a failed JUnit assumption unless its @RunOn annotation lists the product
 * this rule was built for; tests without the annotation always run.
 */
package com.atlassian.whisper.teskit.rules;

import com.atlassian.whisper.teskit.Product;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Assume;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Runs test only on products specified in annotation, otherwise fail assumption and exits.
 */
public class RunOnRule implements TestRule {
    private final RunOn.SupportedProduct supportedProduct;

    public RunOnRule() {
        // Upper-cases the current product name to find the enum constant, so "jira" becomes JIRA;
        // a name with no matching constant makes valueOf throw IllegalArgumentException.
        this(RunOn.SupportedProduct.valueOf(Product.currentProduct().getName().toUpperCase()));
    }

    public RunOnRule(RunOn.SupportedProduct supportedProduct) {
        this.supportedProduct = supportedProduct;
    }

    public Statement apply(final Statement statement, final Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                RunOn runOn = description.getAnnotation(RunOn.class);
                // A failed assumption reports the test as skipped, and the wrapped statement is
                // never evaluated.
                Assume.assumeTrue(runOn == null || ArrayUtils.contains(runOn.value(), supportedProduct));

                statement.evaluate();
            }
        };
    }
}
