// Stand-in for InMobi's InMobiAdRequestStatus: the status code and message of a failed load.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
	private final String statusCode;
	private final String message;

	public InMobiAdRequestStatus(String statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	/**
	 * This returns a string, while InMobi's returns its StatusCode enum.
	 */
	public String getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}
}
