// Stand-in for the Aliyun SLS producer's Log (not served): one log record, its key/value contents in
// insertion order plus the time it was made.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, String> content = new LinkedHashMap<>();
    private long logTime = System.currentTimeMillis() / 1000;

    public void putContent(String key, String value) {
        content.put(key, value);
    }

    public Map<String, String> getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Log{time=" + logTime + ", content=" + content + "}";
    }
}
