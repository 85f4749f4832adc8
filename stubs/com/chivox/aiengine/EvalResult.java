// Stand-in for the Chivox aiengine SDK (com.chivox.aiengine): one message of an evaluation (JSON text).
package com.chivox.aiengine;

public class EvalResult {
    public enum Type { RESULT, ERROR }

    private final Type mType;
    private final String mText;

    public EvalResult(Type type, String text) {
        mType = type;
        mText = text;
    }

    public Type type() {
        return mType;
    }

    public String text() {
        return mText;
    }
}
