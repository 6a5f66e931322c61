/*
 * Null checks that log through SigmobLog and return false instead of throwing, so callers branch
 * on the result.
 */
package com.sigmob.sdk.common.utils;

import com.sigmob.logger.SigmobLog;

public class Preconditions {

    /**
     * Checks that log a failure instead of throwing.
     */
    public static class NoThrow {

        public static boolean checkNotNull(Object object) {
            if (object == null) {
                SigmobLog.e("Object can not be null.");
                return false;
            }
            return true;
        }
    }
}
