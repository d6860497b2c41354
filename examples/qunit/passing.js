QUnit.module('arithmetic');

QUnit.test('adds', function (assert) {
    assert.equal(1 + 1, 2, 'one and one make two');
});
