package com.vs.commontools.event;

/**
 * A message posted on the {@link EventBus}: an int code and optional data.
 */
public class EventMessage {

    private final int mType;
    private final Object mData;

    public EventMessage(int type) {
        this(type, null);
    }

    public EventMessage(int type, Object data) {
        mType = type;
        mData = data;
    }

    public int getType() {
        return mType;
    }

    public Object getData() {
        return mData;
    }
}
