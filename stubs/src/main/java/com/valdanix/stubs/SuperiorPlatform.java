package com.valdanix.stubs;

import static com.valdanix.bb809sub.common.protocol.Bb809subMsgParam.*;

import com.valdanix.bb809.common.codec.Bb809Decoder;
import com.valdanix.bb809.common.codec.Bb809MsgDecoder;
import com.valdanix.bb809.common.codec.Bb809MsgEncoder;
import com.valdanix.das.msg.DeviceMsg;

import ch.qos.logback.classic.Level;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the superior platform (not rebuilt): answers 1001 with 1002 (result 0, a new verify
 * code) and a second later opens the slave link to that 1001's downLinkIp/downLinkPort with a 9001 of that
 * code; answers 1003 with 1004 and 1005 with 1006; prints every message it receives; sends each
 * line of standard input, "CODE key=value ...", over the slave link. Argument: the port.
 */
public class SuperiorPlatform {
    /** Every message received, in order. */
    public final BlockingQueue<DeviceMsg> received = new LinkedBlockingQueue<>();

    private final EventLoopGroup group = new NioEventLoopGroup();
    private final Bb809MsgEncoder encoder = new Bb809MsgEncoder();
    private final Bb809MsgDecoder decoder = new Bb809MsgDecoder("SUP");
    private final Handler handler = new Handler();
    private volatile Channel slave;
    private volatile String gnssCode;

    public static void main(String[] args) throws Exception {
        Hosts.logLevel(Level.INFO);
        SuperiorPlatform platform = new SuperiorPlatform();
        platform.start(Integer.parseInt(args[0]));
        System.out.println("superior platform listening on port " + args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println(platform.send(line) ? "sent: " + line : "no slave link yet: " + line);
            }
        }
    }

    public void start(int port) {
        new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(pipeline())
                .bind(port).syncUninterruptibly();
    }

    public void stop() {
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    /**
     * Sends "CODE key=value ..." over the slave link; false when there is none.
     */
    public boolean send(String line) {
        String[] words = line.trim().split("\\s+");
        DeviceMsg msg = new DeviceMsg();
        msg.setMsgCode(words[0].toUpperCase());
        msg.put(MSG_GNSSCENTERID, gnssCode);
        for (int i = 1; i < words.length; i++) {
            msg.put(words[i].substring(0, words[i].indexOf('=')), words[i].substring(words[i].indexOf('=') + 1));
        }
        Channel channel = slave;
        if (channel == null || !channel.isActive()) {
            return false;
        }
        channel.writeAndFlush(msg);
        return true;
    }

    private ChannelInitializer<SocketChannel> pipeline() {
        return new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ch.pipeline().addLast(new Bb809Decoder(), decoder, handler, encoder);
            }
        };
    }

    private void reply(Channel channel, DeviceMsg request, String msgCode, Object... params) {
        DeviceMsg msg = new DeviceMsg();
        msg.setMsgCode(msgCode);
        msg.put(MSG_GNSSCENTERID, request.getSourceDeviceId());
        for (int i = 0; i < params.length; i += 2) {
            msg.put((String) params[i], params[i + 1]);
        }
        channel.writeAndFlush(msg);
    }

    private void openSlave(DeviceMsg login, long verifyCode) {
        String ip = (String) login.get(DOWN_LINK_IP);
        int port = ((Number) login.get(DOWN_LINK_PORT)).intValue();
        new Bootstrap().group(group).channel(NioSocketChannel.class).handler(pipeline()).connect(ip, port)
                .addListener(f -> {
                    Channel channel = ((io.netty.channel.ChannelFuture) f).channel();
                    if (!f.isSuccess()) {
                        System.out.println("slave link to " + ip + ":" + port + " failed: " + f.cause());
                        return;
                    }
                    slave = channel;
                    reply(channel, login, "9001", VERIFY_CODE, verifyCode);
                });
    }

    @ChannelHandler.Sharable
    private class Handler extends SimpleChannelInboundHandler<DeviceMsg> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, DeviceMsg msg) {
            System.out.println("received " + msg.getMsgCode() + " " + msg.getParams());
            received.add(msg);
            switch (msg.getMsgCode()) {
                case "1001":
                    gnssCode = msg.getSourceDeviceId();
                    long verifyCode = ThreadLocalRandom.current().nextLong(1, 0xFFFFFFFFL);
                    reply(ctx.channel(), msg, "1002", RESUL, 0, VERIFY_CODE, verifyCode);
                    // a second for the lower platform to store the code, which reaches it on another topic
                    group.schedule(() -> openSlave(msg, verifyCode), 1, TimeUnit.SECONDS);
                    break;
                case "1003":
                    reply(ctx.channel(), msg, "1004");
                    break;
                case "1005":
                    reply(ctx.channel(), msg, "1006");
                    break;
                default:
                    break;
            }
        }
    }
}
