package com.peldelia.emp.client.core.nativemodel;

/**
 * Base of the device-ability models (Record, AudioPlay, MsgModel): a model with an id, properties
 * and a context but no native view.
 */
public class AbilityNativeModel extends WidgetModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to WidgetModel beyond its type.
	 */
	public AbilityNativeModel() {
		super();
	}

}
