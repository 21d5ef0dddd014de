/*
 * Lists four content policies, each carrying a fixed int code from 0 to 3.
 */
package com.bridelin.eduapp.policy;

public enum MissingContentPolicy {
	DO_NOTHING(0), DOWNLOAD(1), STREAM(2), ASK(3);

	private int value;

	private MissingContentPolicy(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
