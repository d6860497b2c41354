/*
 * Checks QUnitTestMeta and QUnitTestResult without a browser or host: parsing a run URL, the
 * result for an empty suite, and the XML written for one suite. The @Rule gives each test a fresh
 * folder for reports.
 */
package com.atlassian.qunit.test.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * The rules under the runner, without a browser.
 */
public class QUnitRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final QUnitTestMeta meta = QUnitTestMeta.createFromUrl("http://127.0.0.1/ctx/qunit/run/plugin/ui/dialog.js/run.html");

    @Test
    public void metaTakesSuiteAndPathFromTheRunUrl() {
        // The file path is the part between plugin/ and /run.html; the suite name swaps slashes
        // for dots and drops ".js"; the URL keeps only the part after the context path.
        assertEquals("ui/dialog.js", meta.getQUnitTestFilePath());
        assertEquals("ui.dialog", meta.getSuiteName());
        assertEquals("/qunit/run/plugin/ui/dialog.js/run.html", meta.getUrl());
        // A URL that lacks the run/plugin/…/run.html form is rejected.
        assertThrows(IllegalArgumentException.class, () -> QUnitTestMeta.createFromUrl("http://127.0.0.1/ctx/qunit/ui/dialog.js"));
    }

    @Test
    public void emptySuiteIsOneFailingTestcase() throws Exception {
        QUnitTestResult result = new QUnitTestResult(meta);
        // An empty result array still yields one testcase, counted as failed and named after the
        // suite, so a suite with no tests cannot pass.
        result.addResultsFromJson("[]", 0);
        assertEquals(1, result.getTests());
        assertEquals(1, result.getFailures());
        assertEquals("no tests found in suite ui.dialog", result.getResults().get(0).name);
    }

    @Test
    public void writtenSuiteCountsBadOverFailedAndTimeInSeconds() throws Exception {
        QUnitTestResult result = new QUnitTestResult(meta);
        // One test with failed 1, bad 2 and total 3, run for 1500 ms; the name holds characters
        // that XML must escape.
        result.addResultsFromJson("[{\"name\": \"opens <a> & \\\"b\\\"\", \"failed\": 1, \"bad\": 2, \"total\": 3}]", 1500);
        result.write(folder.getRoot());

        Element suite = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(folder.getRoot(), "TEST-ui.dialog.xml")).getDocumentElement();
        // 1500 ms is written as 1.5 seconds.
        assertEquals("1.5", suite.getAttribute("time"));
        assertEquals("1", suite.getAttribute("failures"));
        Element failure = (Element) suite.getElementsByTagName("failure").item(0);
        // The message is built from bad (2) over total (3), not from the failed count.
        assertEquals("2 of 3 assertions failed", failure.getAttribute("message"));
        Element testcase = (Element) suite.getElementsByTagName("testcase").item(0);
        // With no QUnit module, the classname falls back to the file path.
        assertEquals("ui/dialog.js", testcase.getAttribute("classname"));
        assertEquals("opens <a> & \"b\"", testcase.getAttribute("name"));
    }
}
