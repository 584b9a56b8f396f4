package com.ixtezo.pospal.action;

/**
 * Result of an AppAction call: the data on success, or an error event and the message to show.
 */
public interface ActionCallbackListener<T> {
	void onSuccess(T data);

	void onFailure(String errorEvent, String message);
}
