package com.peldelia.emp.client.core.nativemodel;

/**
 * Base of the non-UI page objects (NativeInit, NativeAjax, NativeDownFile, BocBankLogin): a model
 * with an id, properties and a context but no native view.
 */
public class BaseOtherNative extends WidgetModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to WidgetModel beyond its type.
	 */
	public BaseOtherNative() {
		super();
	}

}
