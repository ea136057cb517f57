package com.valdanix.das.bean;

import com.alibaba.fastjson.JSON;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.dms.KDmsTopics;
import com.valdanix.util.kafka.consumer.AbstractKafkaReceiver;
import com.valdanix.util.kafka.consumer.ReceiverConfig;

import io.netty.channel.Channel;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replaces the maker's das downlink: reads the downlink topic of the das's device type and writes
 * each message on the channel of its target device id.
 */
public class DownlinkReceiver extends AbstractKafkaReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(DownlinkReceiver.class);

    private final String brokers;
    private final String deviceType;
    private final ChannelCache channelCache;

    public DownlinkReceiver(String brokers, String deviceType, ChannelCache channelCache) {
        this.brokers = brokers;
        this.deviceType = deviceType;
        this.channelCache = channelCache;
    }

    @Override
    protected void config(ReceiverConfig config) {
        config.setKafkaServers(brokers);
        config.setGroupId("das-" + deviceType);
    }

    @Override
    protected void subscribe(KafkaConsumer<String, String> consumer) {
        subscribeTopics(new String[]{KDmsTopics.getDownTopicByDeviceType(deviceType)});
    }

    @Override
    public void process(ConsumerRecord<String, String> record) {
        DeviceMsg msg = JSON.parseObject(record.value(), DeviceMsg.class);
        Channel channel = channelCache.get(msg.getTargetDeviceId());
        if (channel == null) {
            LOG.warn("no channel of device {}, dropped: {}", msg.getTargetDeviceId(), msg);
            return;
        }
        channel.writeAndFlush(msg);
    }
}
