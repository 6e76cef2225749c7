/**
 * utils.js: helpers the client evaluates first in every engine (before core.js and class.js).
 * Nothing here may touch empBridge while loading: the bridge is bound to the page later.
 */
var util = {
	/** Serializes an object (widgets included, through their toJSON) to JSON text. */
	jsonToString : function(obj) {
		return JSON.stringify(obj);
	}
};

var Utils = {
	/**
	 * Shows a script error reported by the engine in debug mode:
	 * {msg, line, isJsDebug, action, src, currAppId, url}. Must never throw, because the engine
	 * reports its own failures through this function.
	 */
	showErrorMsg : function(e) {
		try {
			var text = 'JS error: ' + e.msg + '\nfile: ' + e.src + ', line: ' + e.line + '\napp: '
					+ e.currAppId + ', page: ' + e.url;
			empBridge.logE(text);
			empBridge.alert(text);
		} catch (ignore) {
		}
	}
};
