/** A plugin widget: Emp.Counter over the Java model named Counter in counter.widget. */
Emp.Counter = Emp.extend(Emp.Component, {
	model : 'Counter',
	type : 'plugin',
	creator : 'createNativeObject',
	add : function(n) {
		return this.fire('add', n);
	}
});
