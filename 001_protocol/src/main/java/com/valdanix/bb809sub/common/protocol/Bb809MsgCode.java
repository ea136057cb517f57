/*
 * Holds message type codes as four-digit strings: UP_ codes use the 1xxx range and DOWN_ codes the
 * 9xxx range, and each request code is followed by its response one higher.
 */
package com.valdanix.bb809sub.common.protocol;

public interface Bb809MsgCode {
     /**
      * Interface fields are implicitly public static final, so these act as shared constants.
      */
     String UP_CONNECT_REQ = "1001";
     String UP_CONNCCT_RSP = "1002";
     String UP_DISCONNECT_REQ = "1003";
     String UP_DISCONNECT_RSP = "1004";
     String UP_LINKTEST_REQ = "1005";
     String UP_LINKTEST_RSP = "1006";
     String UP_BASE_MSG = "1200";
     String UP_EXG_MSG_REGISTER = "1201";
     String UP_EXG_MSG_REAL_LOCATION = "1202";
     String UP_EXG_MSG_HISTORY_LOCATION = "1203";
     String UP_CTRL_MSG = "1500";
     String UP_CTRL_MSG_TAKE_PHOTO_ACK = "1502";
     String DOWN_CONNECT_REQ = "9001";
     String DOWN_CONNECT_RSP = "9002";
}
