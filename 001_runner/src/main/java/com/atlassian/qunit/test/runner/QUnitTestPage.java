/*
 * Page object that runs one QUnit suite in the browser and collects its results. getResult waits
 * up to 60 seconds for the element with id qunit-testresult to become visible. It then polls every
 * 100 ms until window.AJS.test.allDone is true, reads the results array as JSON along with the
 * runtime, and passes both to a new QUnitTestResult.
 */
package com.atlassian.qunit.test.runner;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.AbstractTimedCondition;
import com.atlassian.pageobjects.elements.query.Poller;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

/**
 * Page object for running a QUnit test
 */
public class QUnitTestPage implements Page
{
    @Inject protected PageElementFinder elementFinder;

    private final QUnitTestMeta test;

    public QUnitTestPage(QUnitTestMeta test) {
        this.test = test;
    }

    public QUnitTestResult getResult() throws Exception
    {
        // A default of 60 000 ms, which applies only to the allDone wait; the visibility wait uses
        // its own fixed 60 seconds.
        return getResult(60 * 1000);
    }

    public QUnitTestResult getResult(int timeout) throws Exception
    {

        System.out.println(test.getUrl() + " as " + test.getSuiteName());
        final PageElement e = getTestResult();
        Poller.waitUntil(e.timed().isVisible(), Matchers.is(true), Poller.by(60L, TimeUnit.SECONDS));

        // The condition is checked every 100 ms until it is true or timeout milliseconds pass, and
        // in the second case waitUntilTrue fails.
        AbstractTimedCondition t = new AbstractTimedCondition(timeout, 100)
        {
            @Override
            protected Boolean currentValue()
            {
                return (Boolean) e.javascript().execute("return window.AJS.test.allDone == true;");
            }
        };

        Poller.waitUntilTrue(t);

        String results = (String) e.javascript().execute("return window.JSON.stringify(window.AJS.test.results);");
        double runtimeMs = 0;
        // The unary plus makes the browser return a number. Selenium returns whole numbers as
        // Long, so any other type, such as a fractional Double or null, leaves the runtime at 0.
        Object runtimeMsLong = e.javascript().execute("return +window.AJS.test.runtime;");
        if (runtimeMsLong instanceof Long) {
            runtimeMs = (Long) runtimeMsLong;
        }
        QUnitTestResult writer = new QUnitTestResult(test);
        writer.addResultsFromJson(results, runtimeMs);
        return writer;
    }

    public PageElement getTestResult()
    {
        return elementFinder.find(By.id("qunit-testresult"));
    }

    public String getUrl()
    {
        return test.getUrl();
    }

}
