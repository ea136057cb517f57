/*
 * Tracks connection state per platform as ConnStation entries in the in-memory ParamCache. Each
 * entry's key joins a type and a key with colons. Verification codes are stored separately in the
 * central cache. putOrRefresh creates or updates the connect status, while refreshReconnTimes
 * updates only an entry that already exists. Both read the entry, change it and write it back
 * through put, which logs the whole cache.
 */
package com.valdanix.bb809sub.data.config;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.valdanix.bb809sub.data.dto.ConnStation;
import com.valdanix.util.redis.ICentralCacheService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 处理连接状态服务
 *
 */
@Component
public class ConnectStatusService {

    public static Logger LOG = LoggerFactory.getLogger(ConnectStatusService.class);

    public static final String SEPARATOR = ":";

    public static final String RX = "rx";
    public static final String TX = "tx";

    @Autowired
    private ParamCache paramCache;

    @Autowired
    private ICentralCacheService ccs;

    /**
     * 保存连接信息
     */
    public void put(String type, String key, ConnStation params) {
        String generatedKey = generateKey(type, key);

        paramCache.put(generatedKey, params);
        // Logs every cached entry on each put, via ParamCache.toString.
        LOG.info("ConnectStatusService.put, time = {}, value = {}", new Date(), paramCache.toString());
    }


    /**
     * 查找连接信息
     */
    public ConnStation get(String type, String key) {
        String generatedKey = generateKey(type, key);

        return paramCache.get(generatedKey);
    }

    /**
     * 移除连接信息
     */
    public void remove(String type, String key) {
        String generatedKey = generateKey(type, key);
        paramCache.remove(generatedKey);
    }

    /**
     * 更新连接状态, 不存在时新增
     */
    public void putOrRefresh(String type, String key, int status) {
        ConnStation result = this.get(type, key);
        if (result == null) {
            result = new ConnStation();
            String generatedKey = generateKey(type, key);
            // A new entry's platformId is the combined key. For example, type "tx" and key "1001"
            // give "tx:1001".
            result.setPlatformId(generatedKey);
            result.setConnectStatus(status);
            LOG.info("ConnectStatusService.putOrRefresh, result is null, add:{}", result);
        } else {
            LOG.info("ConnectStatusService.putOrRefresh,contain, before:{}", result);
            result.setConnectStatus(status);
            LOG.info("ConnectStatusService.putOrRefresh,contain, after:{}", result);
        }
        // The write-back stores a new entry. For an existing entry it re-puts the same object that
        // get returned, since the Guava cache holds values by reference.
        this.put(type, key, result);
    }

    public void refreshReconnTimes(String type, String key, int times) {
        ConnStation result = this.get(type, key);

        // Reconnect counts are recorded only for connections already present. A missing entry is
        // logged as an error and nothing is stored.
        if(result==null){
            LOG.error("ConnectStatusService.refreshReconnTimes, cannot find connStation by type = {}, key = {}", type, key);
            return ;
        }

        LOG.info("ConnectStatusService.refreshReconnTimes,contain, before:{}", result);
        result.setReconnTimes(times);
        LOG.info("ConnectStatusService.refreshReconnTimes,contain, after:{}", result);

        this.put(type, key, result);
    }

    public void putVerifyCode(String key, Long code) {
        // Verification codes use the raw key rather than a generated one, so they live apart from
        // the ParamCache entries.
        ccs.putObject(key, code);
    }

    public Long getVerifyCode(String key) {
        return ccs.getObject(key, Long.class);
    }

    public static String generateKey(String... params) {
        Preconditions.checkNotNull(params);
        Preconditions.checkState(params.length > 0, "params is empty");
        // Null parts are skipped, so generateKey("tx", null) yields "tx". A null array fails
        // checkNotNull, and an empty array fails checkState with IllegalStateException.
        return Joiner.on(SEPARATOR).skipNulls().join(params);
    }

    public ParamCache getParamCache() {
        return paramCache;
    }
}
