/*
 * A checked exception that carries only a message, for a record that can't be used.
 */
package com.pelvilio.tripview;

/**
 * A ServiceRecord lacks a required key or holds a value it cannot use.
 */
public class InvalidRecordException extends Exception {
	public InvalidRecordException(String message) {
		super(message);
	}
}
