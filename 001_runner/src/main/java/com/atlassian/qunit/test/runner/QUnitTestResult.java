/*
 * Builds a JUnit-style XML report for one QUnit suite in memory and prints a one-line summary. The
 * constructor creates a testsuite root named after the suite. addResultsFromJson parses the
 * browser's JSON result array and passes each entry to addTestResult, which appends a testcase
 * element, counts tests and failing tests, and keeps the parsed result. write stamps the totals
 * onto the root, so it must come after all results are added, and saves the document as
 * TEST-<suite>.xml in the given directory.
 */
package com.atlassian.qunit.test.runner;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class QUnitTestResult {

    private final Document document;
    private final Element testsuite;
    private final String suiteName;
    private final QUnitTestMeta testMeta;
    private double totalTime;
    private int failures;
    private int tests;
    private List<TestResult> results;


    /**
     * One assertion entry from a test's log, filled by Gson from JSON keys of the same names.
     */
    public static class LogMessage {
        public boolean result;
        public String message;
        public String actual;
        public String expected;
    }

    /**
     * Per-test record deserialised from the results JSON; when the JSON has no log key, log keeps
     * its empty-array default.
     */
    public static class TestResult {
        public String module;
        public String name;
        public int passed;
        public int failed;
        public int bad;
        public int total;
        public double runtime;
        public LogMessage[] log = new LogMessage[0];

        /**
         * Takes the larger of bad and failed, so a count arriving under either key is honoured:
         * bad 2 and failed 0 gives 2.
         */
        public int getFailed() {
            return bad > failed ? bad : failed;
        }
    }

    public QUnitTestResult(QUnitTestMeta testMeta) throws ParserConfigurationException
    {
        this.suiteName = testMeta.getSuiteName();
        this.testMeta = testMeta;
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        testsuite = document.createElement("testsuite");
        testsuite.setAttribute("name", suiteName);
        document.appendChild(testsuite);

        results = Lists.newArrayList();

        //  placeholder property so the properties element is never empty
        Element properties = document.createElement("properties");
        Element fakeProp = document.createElement("property");
        fakeProp.setAttribute("fake", "value");
        properties.appendChild(fakeProp);
        testsuite.appendChild(properties);
    }

    public int getFailures()
    {
        return failures;
    }

    public int getTests()
    {
        return tests;
    }

    public List<TestResult> getResults() {
        // Returns a copy, so callers cannot change the list this result keeps, though the
        // TestResult objects inside it are shared.
        return Lists.newArrayList(results);
    }


    public void addResultsFromJson(String results, double runtimeInMs)
    {
        Gson g = new Gson();
        Collection<TestResult> testResults = g.fromJson(results, new TypeToken<Collection<TestResult>>() {}.getType());
        // The runtime arrives in milliseconds and is stored in seconds for the report, so 2500 ms
        // becomes 2.5; each call replaces the previous value.
        totalTime = runtimeInMs / 1000;

        // An empty array becomes one synthetic failing test, so a suite with no tests shows as a
        // failure instead of passing with zero tests.
        if (testResults.isEmpty()) {
            TestResult t = new TestResult();
            t.failed = 1;
            t.total = 1;
            t.runtime = 0;
            t.name = "no tests found in suite " + suiteName;
            testResults = Collections.singletonList(t);
        }

        for (TestResult testResult : testResults) {
            addTestResult(testResult);
        }
    }

    public void addTestResult(TestResult result) {
        // Each entry counts as one test, and as at most one failure however many of its assertions
        // failed.
        tests++;
        Element testcase = document.createElement("testcase");
        testcase.setAttribute("time", Double.toString(result.runtime));
        testcase.setAttribute("classname", toClassName(result));
        testcase.setAttribute("name", result.name);
        //if failures, add failure messages
        if (result.getFailed() != 0)
        {
            failures++;
            Element failure = document.createElement("failure");
            StringBuilder body = new StringBuilder();
            // Every log entry, passing or failing, goes into the failure body, and expected and
            // actual are added only when both are non-blank.
            for (LogMessage log : result.log)
            {
                body.append(log.result ? "passed" : "FAILED");
                body.append(": ").append (log.message).append("\n");
                if (StringUtils.isNotBlank(log.expected) && StringUtils.isNotBlank(log.actual)) {
                    body.append("Expected: ").append(log.expected).append(" Actual: ").append(log.actual).append("\n");
                }
            }
            // With bad 1, failed 0 and total 3, the message reads "1 of 3 assertions failed".
            failure.setAttribute("message", String.format("%d of %d assertions failed", result.getFailed(), result.total));
            failure.appendChild(document.createTextNode(body.toString()));
            testcase.appendChild(failure);
        }
        testsuite.appendChild(testcase);
        results.add(result);
    }

    private String toClassName(TestResult result) {
        // The module names the classname, and tests outside any module fall back to the suite's
        // QUnit test file path.
        return StringUtils.isNotBlank(result.module) ? result.module : testMeta.getQUnitTestFilePath();
    }

    public void write(File basedir) throws Exception {
        // Totals are set here rather than as results arrive, so they cover every result added
        // before this call; errors and skipped are always 0.
        testsuite.setAttribute("failures", Integer.toString(failures));
        testsuite.setAttribute("time", Double.toString(totalTime));
        testsuite.setAttribute("errors", "0");
        testsuite.setAttribute("skipped", "0");
        testsuite.setAttribute("tests", Integer.toString(tests));

        // A suite named "core" is written to TEST-core.xml inside basedir.
        File file = new File(basedir, "TEST-" + suiteName + ".xml");
        System.out.println("Writing " + file);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(file));
    }

    public void writeToStream(PrintStream out) {
        // Prints a line such as "Testsuite core : 5 tests, 1 failed", where the failed count is of
        // test cases, not assertions.
        out.println(String.format("Testsuite %s : %s tests, %s failed",
                testsuite.getAttribute("name"),
                Integer.toString(tests),
                Integer.toString(failures)));
    }

}
