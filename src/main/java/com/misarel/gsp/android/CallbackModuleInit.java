package com.misarel.gsp.android;

import com.misarel.gsp.android.base.GspErrorCode;

/**
 * Told how each module's start went, then how the start went as a whole.
 */
public interface CallbackModuleInit {
    void onMoudleComplete(GspEnvironment.GspModuleId moduleId, GspErrorCode error, String error_msg);

    void onAllMoudleComplete(GspErrorCode error, String error_msg);
}
