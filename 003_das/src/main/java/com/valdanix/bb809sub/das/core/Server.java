/*
 * TCP client that opens one outbound connection per requested address, reusing the connect logic
 * of AbsSimpleTcpClient. Each channel's pipeline cuts the byte stream into frames with
 * Bb809Decoder, decodes them into messages for the injected inbound handler, and encodes outgoing
 * messages. Connect and close events go to listener beans taken from the Spring context.
 */
package com.valdanix.bb809sub.das.core;

import com.valdanix.bb809.common.codec.Bb809Decoder;
import com.valdanix.bb809sub.data.service.INettyClient;
import com.valdanix.dto.Result;
import com.valdanix.ncs.core.DefaultChannelCloseListener;
import com.valdanix.ncs.dto.SupAddress;
import com.valdanix.ncs.tcp.AbsSimpleTcpClient;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Server")
public class Server extends AbsSimpleTcpClient implements INettyClient {

    @Autowired
    protected MyInboundMsgHandler myInboundMsgHandler;

    @Override
    protected ByteToMessageDecoder getFrameDecoder() {
        return new Bb809Decoder();
    }

    @Override
    public void stop() {
    }

    @Override
    protected ChannelFutureListener getOpenFutureListener(SupAddress address) {
        // This is a new prototype bean on each call, so setting the address here leaves other
        // connections' listeners untouched.
        MyChannelConnectListener channelConnectListener = ctx.getBean(MyChannelConnectListener.class);
        channelConnectListener.setAddress(address);
        return channelConnectListener;
    }

    @Override
    protected ChannelFutureListener getCloseFutureListener(SupAddress address) {
        return ctx.getBean(DefaultChannelCloseListener.class);
    }

    @Override
    public Result<?> connect(List<SupAddress> addressList) {
        for (SupAddress address : addressList) {
            super.connect(address);
        }

        // The result of each super.connect call is not checked, and success is returned once the
        // loop ends.
        return Result.newSuccess();
    }

    /**
     *  通道加解码器
     */
    @Override
    protected void buildChannelHandler(ChannelPipeline pipeline){
        // Inbound order matters: frames are cut first, then decoded to messages, then handled.
        pipeline.addLast("frameDecoderHandler", this.getFrameDecoder());
        pipeline.addLast("msgDecoderHandler", this.simpleDecoder);
        pipeline.addLast("inboundMsgHandler", this.myInboundMsgHandler);

        pipeline.addLast("msgEncoderHandler", this.simpleEncoder);
    }
}
