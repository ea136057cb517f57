package com.valdanix.ncs.core;

import com.valdanix.das.msg.IMsg;

/**
 * Replaces the maker's processor interface of a das client.
 */
public interface InboundMsgProcessor {
    boolean processInboundMsg(IMsg msg);
}
