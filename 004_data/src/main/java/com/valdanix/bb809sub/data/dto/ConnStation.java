/*
 * Holds one platform's connection record: its id, a status code drawn from the four constants, and
 * a reconnect counter, with status writes filtered so that a validated login is not lowered back
 * to a plain connection.
 */
package com.valdanix.bb809sub.data.dto;

import java.io.Serializable;

public class ConnStation implements Serializable {
    /**
     * 连接未知
     */
    public static final int CONN_FALSE = 0;

    /**
     * 连接成功
     */
    public static final int CONN_TRUE = 1;

    /**
     * 登录检验成功
     */
    public static final int VALID_TRUE = 2;

    /**
     * 连接暂停
     */
    public static final int CONN_SUSPEND = 3;

    private String platformId;

    /**
     * Starts at CONN_FALSE (0) until a setter runs.
     */
    private int connectStatus = CONN_FALSE;

    /**
     * Plain counter; setReconnTimes overwrites it, and nothing here increments or resets it.
     */
    private int reconnTimes = 0;

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    /**
     * Other values are stored unchecked, so VALID_TRUE (2) then CONN_TRUE (1) stays 2, while
     * VALID_TRUE then CONN_SUSPEND (3) becomes 3.
     */
    public void setConnectStatus(int connectStatus) {
        //在连接状态为VALID_TRUE的情况下，不能从VALID_TRUE变为CONN_TRUE
        if(this.connectStatus == VALID_TRUE && connectStatus == CONN_TRUE){
            return;
        }
        this.connectStatus = connectStatus;
    }

    public int getReconnTimes() {
        return reconnTimes;
    }

    public void setReconnTimes(int reconnTimes) {
        this.reconnTimes = reconnTimes;
    }

    @Override
    public String toString() {
        return "ConnStation{" +
                "platformId='" + platformId + '\'' +
                ", connectStatus=" + connectStatus +
                ", reconnTimes=" + reconnTimes +
                '}';
    }
}
