/*
 * Outcome of a request: the Object constructor marks success with parsed data, and the String
 * constructor marks an error with its message.
 */
package com.calvoto.net;

public final class TaskResult {
	public boolean isError = false;

	public String message = "";

	public Object data;

	/**
	 * postRequest passes parseResponse's value typed as Object, so a String result such as
	 * ContentRequest's URL still selects this success constructor.
	 */
	public TaskResult(Object data) {
		this.data = data;
	}

	public TaskResult(String message) {
		this.isError = true;
		this.message = message;
	}
}
