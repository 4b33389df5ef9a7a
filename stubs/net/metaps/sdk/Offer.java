/*
 * Stand-in for the Metaps offer-wall SDK, which can't be had here: an offer a user completed.
 */
package net.metaps.sdk;

public class Offer {
}
