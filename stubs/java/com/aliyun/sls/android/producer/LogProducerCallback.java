// Stand-in for the Aliyun SLS producer's LogProducerCallback (not served): told the result of each send
// (resultCode is a LogProducerResult code) with the request id, error message, raw and compressed bytes.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
