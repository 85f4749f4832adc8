// Stand-in for the Chivox aiengine SDK (com.chivox.aiengine): the outcome of an engine call.
package com.chivox.aiengine;

public class RetValue {
    public int errId;
    public String error;

    public RetValue(int errId, String error) {
        this.errId = errId;
        this.error = error;
    }

    @Override
    public String toString() {
        return "RetValue{errId=" + errId + ", error=" + error + "}";
    }
}
