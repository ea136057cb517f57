package com.valdanix.bb809.common.codec;

import com.valdanix.das.msg.IMsg;

/**
 * Replaces the maker's base of a das message processor: an inbound message is handed to the
 * sender of the subclass.
 */
public abstract class AbsMsgProcessor {

    protected boolean processInbound(IMsg msg) {
        send2MsgSender(msg);
        return true;
    }

    protected abstract void send2MsgSender(IMsg msg);
}
