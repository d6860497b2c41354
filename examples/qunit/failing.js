QUnit.module('strings');

QUnit.test('upper case', function (assert) {
    assert.equal('abc'.toUpperCase(), 'ABC', 'upper-cases letters');
    assert.equal('abc'.length, 4, 'counts letters');
});
