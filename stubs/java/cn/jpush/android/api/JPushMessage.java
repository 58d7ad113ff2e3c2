// Stand-in for the JPush SDK's JPushMessage (not served): the result of an alias, tag or mobile-number
// operation as handed to the JPushMessageReceiver.on*OperatorResult callbacks.
package cn.jpush.android.api;

import java.io.Serializable;

public class JPushMessage implements Serializable {
    private int sequence;
    private int errorCode;
    private String alias;

    public JPushMessage(int sequence, int errorCode) {
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias='" + alias + "'}";
    }
}
