package com.valdanix.ncs.tcp;

import com.valdanix.bb809.common.codec.Bb809MsgDecoder;
import com.valdanix.bb809.common.codec.Bb809MsgEncoder;
import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.bean.DownlinkReceiver;
import com.valdanix.ncs.dto.SupAddress;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

/**
 * Replaces the maker's TCP client of a das: connects to superior platforms with the pipeline of
 * the subclass, and writes what the downlink topic of its device type holds on their channels.
 */
public abstract class AbsSimpleTcpClient {
    private static final Logger LOG = LoggerFactory.getLogger(AbsSimpleTcpClient.class);

    @Autowired
    protected ApplicationContext ctx;
    @Autowired
    private ChannelCache channelCache;
    @Value("${das.deviceType}")
    private String deviceType;
    @Value("${kafka.broker.list}")
    private String brokers;

    protected Bb809MsgDecoder simpleDecoder;
    protected Bb809MsgEncoder simpleEncoder = new Bb809MsgEncoder();

    private final Bootstrap bootstrap = new Bootstrap();

    protected abstract ByteToMessageDecoder getFrameDecoder();

    protected abstract void buildChannelHandler(ChannelPipeline pipeline);

    protected abstract ChannelFutureListener getOpenFutureListener(SupAddress address);

    protected abstract ChannelFutureListener getCloseFutureListener(SupAddress address);

    public abstract void stop();

    @PostConstruct
    public void init() {
        simpleDecoder = new Bb809MsgDecoder(deviceType);
        bootstrap.group(new NioEventLoopGroup()).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                buildChannelHandler(ch.pipeline());
            }
        });
        new DownlinkReceiver(brokers, deviceType, channelCache).init();
    }

    public void connect(SupAddress address) {
        LOG.info("connecting to {}:{}, gnssCode {}", address.getIp(), address.getPort(), address.getGnssCode());
        ChannelFuture future = bootstrap.connect(address.getIp(), address.getPort());
        future.addListener(getOpenFutureListener(address));
        future.addListener(f -> {
            if (f.isSuccess()) {
                future.channel().closeFuture().addListener(getCloseFutureListener(address));
            }
        });
    }
}
