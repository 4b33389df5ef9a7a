package com.misarel.gsp.android.payment;

import com.misarel.gsp.android.base.CallbackBase;

/**
 * The answer of a purchase: the channel's receipt, or why there is none.
 */
public interface TransactionCallback extends CallbackBase<String> {
}
