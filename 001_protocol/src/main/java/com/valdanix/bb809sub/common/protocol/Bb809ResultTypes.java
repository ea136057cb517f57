/*
 * Holds the integer result codes carried in protocol replies, running consecutively from 0x00 to
 * 0x06, with each name repeating its own value.
 */
package com.valdanix.bb809sub.common.protocol;

public class Bb809ResultTypes {
	/* 协议应答中的结果码 */

    public static final int ACCOUNT_0x00 = 0x00;
    public static final int ACCOUNT_0x01 = 0x01;
    public static final int ACCOUNT_0x02 = 0x02;
    public static final int ACCOUNT_0x03 = 0x03;
    public static final int ACCOUNT_0x04 = 0x04;
    public static final int ACCOUNT_0x05 = 0x05;
    public static final int ACCOUNT_0x06 = 0x06;
}
