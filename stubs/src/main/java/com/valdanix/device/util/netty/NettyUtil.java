package com.valdanix.device.util.netty;

import io.netty.channel.Channel;

/**
 * Replaces the maker's Netty helper.
 */
public class NettyUtil {

    /**
     * Closes the channel; with sync the call waits until it is closed.
     */
    public static void closeChannel(Channel channel, boolean sync) {
        if (sync) {
            channel.close().syncUninterruptibly();
        } else {
            channel.close();
        }
    }
}
