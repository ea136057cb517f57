/*
 * Declares one connect operation taking SupAddress entries and returning a Result.
 */
package com.valdanix.bb809sub.data.service;

import com.valdanix.dto.Result;
import com.valdanix.ncs.dto.SupAddress;

import java.util.List;

public interface INettyClient {
    Result<?> connect(List<SupAddress> supAddressList );
}
