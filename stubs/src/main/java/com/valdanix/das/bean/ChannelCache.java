package com.valdanix.das.bean;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Replaces the maker's channel cache of a das: the open channel of each device id.
 */
@Component
public class ChannelCache {
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();

    public Channel get(String deviceId) {
        return channels.get(deviceId);
    }

    public void put(String deviceId, Channel channel) {
        channels.put(deviceId, channel);
    }

    /**
     * Removes the channel where it is still the one kept for its device, and returns that device id.
     */
    public String remove(Channel channel) {
        for (Map.Entry<String, Channel> entry : channels.entrySet()) {
            if (entry.getValue() == channel && channels.remove(entry.getKey(), channel)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
