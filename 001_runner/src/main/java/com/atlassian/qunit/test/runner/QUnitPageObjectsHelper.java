/*
 * Finds QUnit suites on the index page, filters them with a Hamcrest matcher, runs each on its own
 * test page and writes a JUnit-style XML report per suite. getTests binds the index page at the
 * configured path. runTests feeds each matching test to runTest, which binds the test page, waits
 * for its result, writes it to outdir and standard output, and records the page if the result has
 * failures. isSuccessful and getFailedTestPages read that accumulated list, which is never
 * cleared, so they reflect every run made with this helper.
 */
package com.atlassian.qunit.test.runner;

import com.atlassian.pageobjects.PageBinder;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

/**
 * Does a lot of the page object work for you
 */
public class QUnitPageObjectsHelper
{
    /**
     * Plain case-sensitive substring test: the fragment "ajax" matches a suite named "ajax-tests"
     * but not one named "Ajax".
     */
    public static Matcher<QUnitTestMeta> suiteNameContains(final String fragment) {
        return new TypeSafeMatcher<QUnitTestMeta>() {
            @Override
            public boolean matchesSafely(final QUnitTestMeta test) {
                return test.getSuiteName().contains(fragment);
            }

            @Override
            public void describeTo(final Description description) {
                description.appendText("suite name contains " + fragment);
            }
        };
    }

    /**
     * Same substring test as suiteNameContains, applied to the QUnit test file path instead of the
     * suite name.
     */
    public static Matcher<QUnitTestMeta> testFilePathContains(final String fragment) {
        return new TypeSafeMatcher<QUnitTestMeta>() {
            @Override
            public boolean matchesSafely(final QUnitTestMeta test) {
                return test.getQUnitTestFilePath().contains(fragment);
            }

            @Override
            public void describeTo(final Description description) {
                description.appendText("test file path contains " + fragment);
            }
        };
    }

    /**
     * Grows by one page for each runTest call whose result has failures, across all runs of this
     * helper.
     */
    protected List<QUnitTestPage> failedTestPages = new ArrayList<>();

    protected final PageBinder pageBinder;
    protected final  File outdir;
    protected final String path;

    /**
     * Holds the page of the most recent runTest call and is overwritten by each one.
     */
    protected QUnitTestPage testPage;



    public QUnitPageObjectsHelper(File outdir, PageBinder pageBinder) {
        this(outdir, pageBinder, "qunit");
    }

    public QUnitPageObjectsHelper(File outdir, PageBinder pageBinder, String path) {
        this.outdir = outdir;
        this.pageBinder = pageBinder;
        this.path = path;
    }

    public List<QUnitTestMeta> getTests(final Matcher<QUnitTestMeta> matcher)
    {
        // The path is handed through the binder to the QUnitIndexPage constructor, so the index
        // URL follows the path given to this helper.
        QUnitIndexPage indexPage = pageBinder.navigateToAndBind(QUnitIndexPage.class, path);
        // The lazy filtered view is copied into an immutable list, so the matcher runs once per
        // test and callers cannot modify the result.
        return ImmutableList.copyOf(
                Iterables.filter(indexPage.getAllTests(),
                        new Predicate<QUnitTestMeta>()
                        {
                            public boolean apply(QUnitTestMeta test)
                            {
                                return matcher.matches(test);
                            }
                        }
        ));
    }

    public void runTests(final Matcher<QUnitTestMeta> matcher) throws Exception
    {
        for (QUnitTestMeta test : getTests(matcher)) {
            runTest(test);
        }
    }

    public QUnitTestResult runTest(QUnitTestMeta test) throws Exception
    {
        testPage = pageBinder.navigateToAndBind(QUnitTestPage.class, test);
        QUnitTestResult result = testPage.getResult();
        // The output directory, with any missing parents, is created before the first report is
        // written into it.
        if (!outdir.exists())
        {
            outdir.mkdirs();
        }
        result.write(outdir);
        result.writeToStream(System.out);
        // A suite is recorded as failed when at least one of its test cases failed, whatever the
        // number of failing assertions.
        if (result.getFailures() > 0)
        {
            recordFailedTest(testPage);
        }
        return result;
    }

    protected void recordFailedTest(QUnitTestPage testPage)
    {
        failedTestPages.add(testPage);
    }

    public boolean isSuccessful() {
        return failedTestPages.isEmpty();
    }

    public List<QUnitTestPage> getFailedTestPages() {
        return failedTestPages;
    }
}
