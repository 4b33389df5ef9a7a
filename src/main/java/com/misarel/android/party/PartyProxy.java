/*
 * Lazily created single instance that forwards to the Partytrack SDK's Track class. It passes the
 * app id and token at start, and item name, amount, vendor and count per payment, all unchanged.
 */
package com.misarel.android.party;

import android.content.Context;

import it.partytrack.sdk.Track;

public class PartyProxy {

  private static PartyProxy instance;

  public static PartyProxy getInstance(){
    if (instance == null) {
      instance = new PartyProxy();
    }
    return instance;
  }

  public void onCreate(Context context, int appId, String appToken) {
    Track.start(context, appId, appToken);
  }

  public void payment(String itemName, float moneyPayed, String venderName, int goodsCount) {
    Track.payment(itemName, moneyPayed, venderName, goodsCount);
  }
}
