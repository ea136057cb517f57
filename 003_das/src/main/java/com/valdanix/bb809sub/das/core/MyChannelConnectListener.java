/*
 * Connect listener that reports device type B9STX and does nothing extra on success; prototype
 * scope gives each getBean call a fresh instance, so per-connection addresses don't clash.
 */
package com.valdanix.bb809sub.das.core;

import com.valdanix.ncs.core.DefaultChannelConnectListener;
import com.valdanix.ncs.dto.SupAddress;

import io.netty.channel.Channel;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class MyChannelConnectListener extends DefaultChannelConnectListener {

    @Override
    protected String getDeviceType() {
        return "B9STX";
    }

    @Override
    protected void onConnectSuccess(Channel channel, SupAddress address) {

    }
}
