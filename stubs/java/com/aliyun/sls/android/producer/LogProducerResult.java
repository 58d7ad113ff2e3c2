// Stand-in for the Aliyun SLS producer's LogProducerResult (not served): the outcome of adding/sending a
// log; its int code (the ordinal) is what LogProducerCallback.onCall receives.
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    LOG_PRODUCER_OK,
    LOG_PRODUCER_SEND_UNAUTHORIZED,
    LOG_PRODUCER_PARAMETERS_INVALID;

    public int getCode() {
        return ordinal();
    }

    /**
     * The result for code, or null for an unknown code.
     */
    public static LogProducerResult fromInt(int code) {
        LogProducerResult[] values = values();
        return code >= 0 && code < values.length ? values[code] : null;
    }
}
