package com.valdanix.das.simple.tcp;

import com.valdanix.bb809.common.codec.Bb809MsgDecoder;
import com.valdanix.bb809.common.codec.Bb809MsgEncoder;
import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.bean.DownlinkReceiver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Replaces the maker's TCP server of a das: listens on das.port with the pipeline of the subclass,
 * and writes what the downlink topic of its device type holds on the channels of the cache.
 */
public abstract class AbsSimpleTcpServer {
    private static final Logger LOG = LoggerFactory.getLogger(AbsSimpleTcpServer.class);

    @Autowired
    private ChannelCache channelCache;
    @Value("${das.port}")
    private int port;
    @Value("${das.deviceType}")
    private String deviceType;
    @Value("${kafka.broker.list}")
    private String brokers;

    protected Bb809MsgDecoder simpleDecoder;
    protected Bb809MsgEncoder simpleEncoder = new Bb809MsgEncoder();

    protected abstract ByteToMessageDecoder getFrameDecoder();

    protected abstract void buildChannelHandler(ChannelPipeline pipeline);

    @PostConstruct
    public void init() {
        simpleDecoder = new Bb809MsgDecoder(deviceType);
    }

    public void start() {
        new ServerBootstrap().group(new NioEventLoopGroup(1), new NioEventLoopGroup()).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        buildChannelHandler(ch.pipeline());
                    }
                }).bind(port).syncUninterruptibly();
        new DownlinkReceiver(brokers, deviceType, channelCache).init();
        LOG.info("{} das listening on port {}", deviceType, port);
    }
}
