/*
 * Runs JavaScript through Mozilla Rhino. A single static global scope, holding the standard
 * objects plus an android alias for Packages.android, is built by the first constructor to run and
 * shared by all instances. Each instance evaluates into its own scope whose prototype is that
 * global, so top-level definitions stay in the instance while lookups fall through to the shared
 * objects. Every evaluation runs interpreted at the instance's language version with Java
 * primitive wrapping off.
 */
package com.peldelia.emp.client.core;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

public class JsContext {
	private AssetManager assets;
	/**
	 * Null when built with the two-argument constructor; evaluating js/core.js and getFromAssets
	 * require it to be set.
	 */
	private App app;
	/**
	 * Created once, lazily, by whichever constructor runs first.
	 */
	private static ScriptableObject global;
	private ScriptableObject scope;
	private int languageVersion;

	public JsContext(AssetManager assets, int languageVersion) {
		this.assets = assets;
		this.languageVersion = languageVersion;
		if (global == null) {
			ContextFactory cf = ContextFactory.getGlobal();
			cf.call(new ContextAction() {
				@Override
				public Object run(Context cx) {
					global = cx.initStandardObjects();
					/**
					 * import android class's token
					 */
					Scriptable p = (Scriptable) global.get("Packages", global);
					Object android = p.get("android", p);
					// DONTENUM keeps the alias out of for-in enumeration of the global.
					global.defineProperty("android", android,
							ScriptableObject.DONTENUM);
					return null;
				}
			});
		}

		// make all definitons local to this scope so they do not overwrite the
		// global scope
		scope = new NativeObject();
		// allow access to global scope
		scope.setPrototype(global);
	}
	
	public JsContext(AssetManager assets, int languageVersion, App app) {
		this.assets = assets;
		this.languageVersion = languageVersion;
		this.app = app;
		if (global == null) {
			ContextFactory cf = ContextFactory.getGlobal();
			cf.call(new ContextAction() {
				@Override
				public Object run(Context cx) {
					global = cx.initStandardObjects();
					/**
					 * import android class's token
					 */
					Scriptable p = (Scriptable) global.get("Packages", global);
					Object android = p.get("android", p);
					global.defineProperty("android", android,
							ScriptableObject.DONTENUM);
					return null;
				}
			});
		}

		// make all definitons local to this scope so they do not overwrite the
		// global scope
		scope = new NativeObject();
		// allow access to global scope
		scope.setPrototype(global);
	}
	

	/**
	 * Defaults the language version to JavaScript 1.8.
	 */
	public JsContext(AssetManager assets, App app) {
		this(assets, Context.VERSION_1_8, app);
	}

	/**
	 * Wraps value with the context's WrapFactory and binds it under name in this instance's scope
	 * only; returns this for chaining.
	 */
	public JsContext define(final String name, final Object value) {
		ContextFactory cf = ContextFactory.getGlobal();
		cf.call(new ContextAction() {

			@Override
			public Object run(Context cx) {

				Object obj = cx.getWrapFactory().wrap(cx, global, value, null);
				scope.put(name, scope, obj);
				return null;
			}
		});
		return this;
	}

	/**
	 * Uses an empty source name and numbers lines from 1; an IOException comes out as a
	 * RuntimeException.
	 */
	public JsContext evaluate(final InputStream source) {
		ContextFactory cf = ContextFactory.getGlobal();
		cf.call(new ContextAction() {

			@Override
			public Object run(Context cx) {
				// Rhino's interpreted mode, needed because Android cannot load the Java bytecode
				// Rhino would otherwise generate.
				cx.setOptimizationLevel(-1);
				cx.setLanguageVersion(languageVersion);
				WrapFactory wf = cx.getWrapFactory();
				// With primitive wrapping off, Java strings, numbers and booleans reach scripts as
				// JavaScript primitives rather than wrapped Java objects.
				wf.setJavaPrimitiveWrap(false);
				try {
					InputStreamReader reader = new InputStreamReader(source);
					cx.evaluateReader(scope, reader, "", 1, null);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				return null;
			}
		});
		return this;
	}

	/**
	 * Evaluates a named asset, using the name as source name and numbering lines from 0; the
	 * stream is closed in finally even on failure.
	 */
	public JsContext evaluate(final String resource) {
		ContextFactory cf = ContextFactory.getGlobal();
		cf.call(new ContextAction() {

			@Override
			public Object run(Context cx) {
				InputStream source = null;
				try {
					cx.setOptimizationLevel(-1);
					cx.setLanguageVersion(languageVersion);
					WrapFactory wf = cx.getWrapFactory();
					wf.setJavaPrimitiveWrap(false);
					source = assets.open(resource);
					InputStreamReader reader = new InputStreamReader(source);
					// For core.js the whole text is also read a second time into app.coreJs before
					// evaluation.
					if ("js/core.js".equals(resource)) {
						app.coreJs = getFromAssets("js/core.js");
					}
					cx.evaluateReader(scope, reader, resource, 0, null);
				} catch (IOException e) {
					throw new RuntimeException(e);
				} finally {
					if (source != null){
						try {
							source.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}
		});
		return this;
	}
	
	/**
	 * Uses no source name; any exception, including script errors, is rethrown as a
	 * RuntimeException.
	 */
	public JsContext evaluateJsStr(final String js) {
		ContextFactory cf = ContextFactory.getGlobal();
		cf.call(new ContextAction() {

			@Override
			public Object run(Context cx) {
				cx.setOptimizationLevel(-1);
				cx.setLanguageVersion(languageVersion);
				WrapFactory wf = cx.getWrapFactory();
				wf.setJavaPrimitiveWrap(false);
				try {
					cx.evaluateString(scope, js, null, 1, null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return null;
			}
		});
		return this;
	}

	/**
	 * Reads the asset in one read sized by available() and decodes it with the platform default
	 * charset; any exception is printed and an empty string returned. The result is the whole file
	 * only when available() reports its full length and that single read fills the buffer.
	 */
	public String getFromAssets(String fileName){ 
	    String result = "";
		try {
			Resources res = app.getApplicationContext().getResources(); 
			InputStream in = res.getAssets().open(fileName);
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			result = new String(buffer);
		} catch (Exception e) { 
			e.printStackTrace(); 
		}

		return result;
	 }
	
	/**
	 * Same steps as evaluate(String) for the fixed asset js/core1.js, without caching its text.
	 */
	public JsContext loadSystemLib() {
		ContextFactory cf = ContextFactory.getGlobal();
		cf.call(new ContextAction() {

			@Override
			public Object run(Context cx) {
				InputStream source = null;
				try {
					cx.setOptimizationLevel(-1);
					cx.setLanguageVersion(languageVersion);
					WrapFactory wf = cx.getWrapFactory();
					wf.setJavaPrimitiveWrap(false);
					source = assets.open("js/core1.js");
					InputStreamReader reader = new InputStreamReader(source);
					cx.evaluateReader(scope, reader, "js/core1.js", 0, null);
				} catch (IOException e) {
					throw new RuntimeException(e);
				} finally {
					if (source != null){
						try {
							source.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}
		});
		return this;
	}

}
