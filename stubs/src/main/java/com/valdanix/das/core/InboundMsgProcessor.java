package com.valdanix.das.core;

import com.valdanix.das.msg.IMsg;

/**
 * Replaces the maker's processor interface of a das server.
 */
public interface InboundMsgProcessor {
    boolean processInboundMsg(IMsg msg, boolean hasThrow);
}
