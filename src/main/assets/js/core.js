/**
 * core.js: the Emp namespace. Callback registry (Java calls Emp.callback('<name>', [args])), class
 * helper, the base Component, timers and bridge calls. Loaded once per engine after utils.js; the
 * empBridge global is bound later, so it is only used inside functions.
 */
var window = this;

var Emp = (function() {
	var handlers = {};
	var lastId = 1; // "1" is the page's own modelId

	var Emp = {
		page : null,
		SlidePageId : [],
		SlidePageSelectedIndex : 0,
		formKeyValue : [],
		ViewSize : {
			FillParent : '-1',
			WrapContent : '-2'
		},

		/** A new modelId (or timer id), unique within this engine. */
		newId : function() {
			return String(++lastId);
		},

		/** Java strings (and null for void results) coming back from the bridge. */
		str : function(x) {
			return x == null ? null : String(x);
		},

		/** Registers fn for callbacks named name; once: removed after its first call. */
		on : function(name, fn, once) {
			handlers[name] = {
				fn : fn,
				once : once
			};
		},

		off : function(name) {
			delete handlers[name];
		},

		/** Entry point for Java: runs the handler registered under name; unknown names are ignored. */
		callback : function(name, args) {
			name = String(name);
			if (name == '1onBack' && Emp.SlidePageId.length > 0) {
				// a slide page that called goTo gets the back event as well
				Emp.callback(Emp.SlidePageId.pop() + 'onBack', args);
			}
			var h = handlers[name];
			if (!h) {
				return;
			}
			if (h.once) {
				delete handlers[name];
			}
			return h.fn.apply(window, args || []);
		},

		/** Subclass of Base: the constructor calls init(params); Sub.superclass is Base.prototype. */
		extend : function(Base, overrides) {
			var Sub = function() {
				this.init.apply(this, arguments);
			};
			var F = function() {
			};
			F.prototype = Base.prototype;
			Sub.prototype = new F();
			for ( var k in overrides) {
				Sub.prototype[k] = overrides[k];
			}
			Sub.prototype.constructor = Sub;
			Sub.superclass = Base.prototype;
			return Sub;
		},

		/** Runs another page file inside the current page (Emp.page) through the client. */
		includeFile : function(path) {
			empBridge.includeFile(path);
		},

		/**
		 * Calls a bridge: empBridge.fireBridgeMethod(beanId, {method, value}). Functions inside value
		 * are registered as callbacks and replaced by their new ids (for backId, funcId ...). The
		 * result is parsed when it is JSON.
		 */
		bridge : function(beanId, method, value) {
			var arg = {
				method : method
			};
			if (value != null) {
				arg.value = {};
				for ( var k in value) {
					var v = value[k];
					if (typeof v == 'function') {
						var id = Emp.newId();
						Emp.on(id, v);
						v = id;
					}
					arg.value[k] = v;
				}
			}
			return Emp.parse(empBridge.fireBridgeMethod(beanId, util.jsonToString(arg)));
		},

		/** empBridge.fireStaticMethod(className, {method, value}), result parsed when JSON. */
		staticMethod : function(className, method, value) {
			return Emp.parse(empBridge.fireStaticMethod(className, util.jsonToString({
				method : method,
				value : value
			})));
		},

		/** empBridge.fireMsgMethod(className, {method, value?}) on the class's static instance. */
		msgMethod : function(className, method, value) {
			return Emp.parse(empBridge.fireMsgMethod(className, util.jsonToString({
				method : method,
				value : value
			})));
		},

		parse : function(text) {
			text = Emp.str(text);
			try {
				return JSON.parse(text);
			} catch (e) {
				return text;
			}
		}
	};

	/**
	 * Base of every model: content (the properties, with constructionInfo {type, model}) and children
	 * are what Java gets; the JSON form is {modelId, content, children}. Until the model has been
	 * sent to Java (rendered), setters store into content and getters read from it.
	 */
	Emp.Component = function(params) {
		this.init(params);
	};
	Emp.Component.prototype = {
		model : null,
		type : null,
		creator : null, // empBridge method that creates a model on construction (not in a page)

		init : function(params) {
			if (!this.modelId) {
				this.modelId = Emp.newId();
			}
			this.rendered = false;
			this.children = [];
			this.content = {
				constructionInfo : {
					type : this.type,
					model : this.model
				}
			};
			for ( var k in params) {
				var v = params[k];
				if (typeof v == 'function') {
					this.on(k, v);
				} else if (/^(widget|dialog|bar)Type$/.test(k)) {
					this.content.constructionInfo[k] = v;
				} else {
					this.content[k] = v;
				}
			}
			if (this.creator) {
				empBridge[this.creator](util.jsonToString(this));
				for ( var p in this.content) {
					var setter = this['set' + p.charAt(0).toUpperCase() + p.substring(1)];
					if (p != 'constructionInfo' && typeof setter == 'function') {
						setter.call(this, this.content[p]);
					}
				}
			}
		},

		/** Handler for the event <modelId><event>; gesture events are also registered natively. */
		on : function(event, fn) {
			var me = this;
			Emp.on(this.modelId + event, function() {
				return fn.apply(me, arguments);
			});
			if (/^on(Click|PressDown|PressUp|Swipe)/.test(event)) {
				if (this.rendered) {
					this.fire('addEvent', event);
				} else {
					var events = this.content.events || (this.content.events = []);
					if (events.indexOf(event) < 0) {
						events.push(event);
					}
				}
			}
			return this;
		},

		/** Calls the Java model's method(value) (method() without a value); returns its String result. */
		fire : function(method, value) {
			var arg = {
				method : method
			};
			if (value != null) {
				arg.value = value;
			}
			return Emp.str(empBridge.fireModelMethod(this.modelId, util.jsonToString(arg)));
		},

		/** Used by JSON.stringify: being serialized means being handed to Java. */
		toJSON : function() {
			this.rendered = true;
			return {
				modelId : this.modelId,
				content : this.content,
				children : this.children
			};
		}
	};

	return Emp;
})();

var $M = Emp;

/** Runs fn once after time ms: empBridge.pause calls back "setTimeout<id>". */
function setTimeout(fn, time) {
	var id = Emp.newId();
	Emp.on('setTimeout' + id, fn, true);
	empBridge.pause(util.jsonToString({
		time : String(Math.round(time || 0)),
		id : id
	}));
	return id;
}

/** Runs fn every time ms: the client's timer task calls back with the timer's id. */
function setInterval(fn, time) {
	var id = Emp.newId();
	Emp.on(id, fn);
	empBridge.setInterval(id, String(Math.round(time || 0)));
	return id;
}

function clearInterval(id) {
	Emp.off(String(id));
	empBridge.clearInterval(String(id));
}
