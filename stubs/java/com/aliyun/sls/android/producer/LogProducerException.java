// Stand-in for the Aliyun SLS producer's LogProducerException (not served): thrown when a config or
// client cannot be made from the given values.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
