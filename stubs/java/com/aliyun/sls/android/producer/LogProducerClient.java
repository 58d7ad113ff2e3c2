// Stand-in for the Aliyun SLS producer's LogProducerClient (not served): nothing is sent to Aliyun. A log
// added while the config has no credentials is held back and the callback hears SEND_UNAUTHORIZED; once
// credentials are set, the held and new logs count as sent (kept in getSentLogs) and the callback hears OK.
package com.aliyun.sls.android.producer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final List<Log> pending = new ArrayList<>();
    private final List<Log> sent = new ArrayList<>();

    public LogProducerClient(LogProducerConfig config) throws LogProducerException {
        this(config, null);
    }

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
    }

    /**
     * flush 1 sends at once (here: always at once). An empty log is refused with PARAMETERS_INVALID.
     */
    public synchronized LogProducerResult addLog(Log log, int flush) {
        if (log == null || log.getContent().isEmpty()) {
            return report(LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID, "log is empty", 0);
        }
        pending.add(log);
        if (!config.hasCredentials()) {
            int bytes = bytesOf(pending);
            if (config.getDropUnauthorizedLog() == 1) {
                pending.clear();
            }
            report(LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED, "no access key", bytes);
            return LogProducerResult.LOG_PRODUCER_OK;
        }
        int bytes = bytesOf(pending);
        sent.addAll(pending);
        pending.clear();
        report(LogProducerResult.LOG_PRODUCER_OK, "", bytes);
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    public synchronized List<Log> getSentLogs() {
        return new ArrayList<>(sent);
    }

    private LogProducerResult report(LogProducerResult result, String message, int bytes) {
        if (callback != null) {
            callback.onCall(result.getCode(), UUID.randomUUID().toString(), message, bytes, bytes);
        }
        return result;
    }

    private static int bytesOf(List<Log> logs) {
        int bytes = 0;
        for (Log log : logs) {
            for (Map.Entry<String, String> entry : log.getContent().entrySet()) {
                bytes += entry.getKey().length() + (entry.getValue() == null ? 0 : entry.getValue().length());
            }
        }
        return bytes;
    }
}
