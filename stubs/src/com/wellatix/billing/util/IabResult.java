/*
 * Stand-in for the in-app billing helper (com.wellatix.billing.util): the outcome of a billing
 * operation.
 */
package com.wellatix.billing.util;

/**
 * A billing response code (0 is success) with a message.
 */
public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(final int pResponse, final String pMessage) {
		mResponse = pResponse;
		mMessage = pMessage;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
