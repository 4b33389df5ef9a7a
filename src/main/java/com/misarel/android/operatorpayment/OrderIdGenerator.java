/*
 * Builds order id strings from a MAC address, the clock, a random number or the user id. The
 * clock-based parts use centiseconds or seconds, and the newest format falls back to the random
 * one when the user id cannot be parsed.
 */
package com.misarel.android.operatorpayment;

import com.misarel.android.MetaInfo;
import com.misarel.android.UserIdHolder;

import java.util.Date;

public class OrderIdGenerator {

    /**
     * Reference point built with the deprecated Date(year - 1900, month, day) constructor in local
     * time; the newest id format counts seconds from here.
     */
    private static long OFFSET_TIME = new Date(114, 0, 1).getTime();
    public static String genOrderId() {
        // Centiseconds, zero-padded to at least 12 digits but never truncated: 5000 ms gives
        // "000000000500".
        String time = String.format("%012d", System.currentTimeMillis()/10);
        String macAddress = MetaInfo.getMacAddress();
        // With no MAC address, twelve zeros stand in, so the id still has a fixed-width prefix.
        if (macAddress == null) {
            macAddress = "000000000000";
        }
        StringBuilder orderIdBuilder = new StringBuilder();
        orderIdBuilder.append(macAddress).append(time);
        return orderIdBuilder.toString();
    }

    public static String genCMGameOrderId() {
        String time = String.format("%012d", System.currentTimeMillis()/10);

        double rand = Math.random();
        // rand*10000 is below 10000, so this is always four digits: 0.0421 gives "0421".
        String randomStr = String.format("%04d", (int)(rand*10000));
        StringBuilder orderIdBuilder = new StringBuilder();
        orderIdBuilder.append(time).append(randomStr);
        return orderIdBuilder.toString();
    }

    public static String genCMGameOrderIdNew() {
        try {
            // Long.parseLong throws on a null or non-numeric id, which the catch turns into the
            // random-suffix format.
            long uid = Long.parseLong(UserIdHolder.getUserId());
            StringBuilder orderIdBuilder = new StringBuilder();
            orderIdBuilder.append("A");
            StringBuilder hexNumberBuilder = new StringBuilder(String.format("%08x", uid).toUpperCase());
            // Keeps only the last 8 hex digits. A negative id formats as 16 two's-complement
            // digits, so -1 becomes "FFFFFFFF" and 255 becomes "000000FF".
            if (hexNumberBuilder.length() > 8) {
                hexNumberBuilder.delete(0, hexNumberBuilder.length() - 8);
            }
            orderIdBuilder.append(hexNumberBuilder);
            // Seconds since OFFSET_TIME, then trimmed to the last 7 hex digits: 4096 gives
            // "0001000", so the result is "A" plus 15 hex characters.
            long now = (System.currentTimeMillis() - OFFSET_TIME)/1000;
            hexNumberBuilder = new StringBuilder(String.format("%07x", now).toUpperCase());
            if (hexNumberBuilder.length() > 7) {
                hexNumberBuilder.delete(0, hexNumberBuilder.length() - 7);
            }
            orderIdBuilder.append(hexNumberBuilder);
            return orderIdBuilder.toString();
        }
        catch (Exception e) {
            return genCMGameOrderId();
        }
    }
}
