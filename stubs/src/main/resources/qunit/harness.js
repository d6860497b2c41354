// Harness of the stand-in host's QUnit run pages: gathers what the runner reads from window.AJS.test.
window.AJS = {test: {results: [], runtime: 0, allDone: false}};
(function () {
    var log = [];
    function text(value) {
        return value === undefined ? undefined : QUnit.dump.parse(value);
    }
    QUnit.log(function (details) {
        log.push({result: details.result, message: details.message,
            actual: text(details.actual), expected: text(details.expected)});
    });
    QUnit.testDone(function (details) {
        AJS.test.results.push({module: details.module, name: details.name, passed: details.passed,
            failed: details.failed, total: details.total, runtime: details.runtime, log: log});
        log = [];
    });
    QUnit.done(function (details) {
        AJS.test.runtime = Math.round(details.runtime);
        AJS.test.allDone = true;
    });
})();
