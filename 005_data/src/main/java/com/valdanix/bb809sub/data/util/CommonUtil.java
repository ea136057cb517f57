package com.valdanix.bb809sub.data.util;

import com.valdanix.das.msg.DeviceMsg;

public class CommonUtil {

    /**
     * A message from the cloud to the TX das (B9STX) of the platform gnssCode.
     */
    public static DeviceMsg createMsg2das(Long gnssCode, String msgCode) {
        return DeviceMsg.newMsgFromCloud(msgCode, "B9STX", String.valueOf(gnssCode));
    }
}
