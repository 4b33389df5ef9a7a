/*
 * Stand-in for the Metaps offer-wall SDK, which can't be had here: told of the currency a user
 * earned with an offer.
 */
package net.metaps.sdk;

public interface Receiver {
    boolean retrieve(int currencyAmount, Offer offer);

    boolean finalizeOnError(Offer offer);
}
