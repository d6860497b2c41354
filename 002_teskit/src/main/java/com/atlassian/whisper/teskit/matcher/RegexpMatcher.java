/*
 * Hamcrest matcher that accepts a String only when the whole string matches a regular expression;
 * the static regexp factories compile or wrap the pattern.
 */
package com.atlassian.whisper.teskit.matcher;

import java.util.regex.Pattern;

import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;

public class RegexpMatcher extends BaseMatcher<String> {

    private final Pattern pattern;

    private RegexpMatcher(final Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean matches(final Object item) {
        // Non-String items, including null, fail; matches() needs a full match, so pattern "ab"
        // rejects "xaby".
        return item instanceof String && pattern.matcher(item.toString()).matches();
    }

    @Override
    public void describeTo(final Description description) {
        description.appendValue(pattern);
    }

    public static RegexpMatcher regexp(final String pattern) {
        return regexp(Pattern.compile(pattern));
    }

    public static RegexpMatcher regexp(final Pattern pattern) {
        return new RegexpMatcher(pattern);
    }
}
