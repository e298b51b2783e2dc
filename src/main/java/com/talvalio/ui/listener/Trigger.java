package com.talvalio.ui.listener;

public interface Trigger {
	/**
	 * Called when the event occurs.
	 */
	void fire();
}
