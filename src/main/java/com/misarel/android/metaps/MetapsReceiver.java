/*
 * Implements both metaps Receiver callbacks by returning false, ignoring the amount and the offer.
 */
package com.misarel.android.metaps;

import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

public class MetapsReceiver implements Receiver {
	@Override
	public boolean retrieve(int currencyAmount, Offer offer) {
		return false;
	}
	
	@Override
	public boolean finalizeOnError(Offer offer) {
		return false;
	}
}
