/*
 * Reacts to connection events from the device layer. A connect event marks the source link
 * CONN_TRUE in the shared ConnectStatusService cache, and a B9STX connect also sends a 1001
 * message. A disconnect event reads the platform switch status: a null or SWITCH_CLOSE status
 * removes the cache entry, a B9SRX drop only waits, and a B9STX drop that was connected or valid
 * is marked CONN_SUSPEND and handed to a background reconnect loop. That loop runs on a shared
 * cached thread pool and rechecks the same cache every 8 seconds. It stops when the entry
 * disappears, the status becomes connected or valid, the switch check fails, or the retry count
 * passes two.
 */
package com.valdanix.bb809sub.data.service;

import com.valdanix.bb809sub.data.config.Bb809subConfig;
import com.valdanix.bb809sub.data.config.ConnectStatusService;
import com.valdanix.bb809sub.data.dto.ConnStation;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.IMsg;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 连接Service
 */
@Service
public class ConnectService  {
	/**
	 * SWITCH_CLOSE is compared with the stored switch status; any other non-null value takes the
	 * reconnect path.
	 */
	public static final int SWITCH_CLOSE = 1;
	public static final int SWITCH_OPEN = 0;
	private static Logger LOG = LoggerFactory.getLogger(ConnectService.class);
	@Autowired
	private SupParamsService supParamsService;
	@Autowired
	private Bb809subConfig subConfig;
	@Autowired
	private ConnectStatusService statusService;
	@Autowired
	private BB809SubTxService dasService;
	@Autowired
	MsgHandlerService msgHandlerService;
	/**
	 * 线程池
	 */
	private static Executor executor = Executors.newCachedThreadPool();

	
	/**
	 * 处理连接消息
	 */
	public void executeDeviceConnectMsg(IMsg msg) {
		DeviceConnectionMsg connectionMsg = (DeviceConnectionMsg) msg;
		if (connectionMsg.isConnected()) {
			//如果是连接上了，则更新连接标记
			cacheConncetStatus(connectionMsg.getSourceDeviceType(), connectionMsg.getSourceDeviceId(), ConnStation.CONN_TRUE);

			if(msg.getSourceDeviceType().equals("B9STX")){
				// The source device id must parse as a long, or Long.valueOf throws before the
				// 1001 message is sent.
				msgHandlerService.send0x1001Msg(Long.valueOf(connectionMsg.getSourceDeviceId()),"1001");
			}
		} else {
			//如果是断开，则操作切换重连
			handleConnSuspend(connectionMsg.getSourceDeviceType(), connectionMsg.getSourceDeviceId());
			LOG.warn("Bb809subService reconnect platformId: {}", msg.getSourceDeviceId());
		}

	}

	/**
	 * 缓存连接状态
	 * 
	 * @param type      设备类型
	 * @param platformId 设备ID
	 * @param status  连接状态
	 */
	private void cacheConncetStatus(String type, String platformId, int status) {
		statusService.putOrRefresh(type, platformId, status);
	}

	/**
	 * 处理连接断开，如果开关是打开的，则测试重连
	 * 
	 * @param type      设备类型
	 * @param key       平台ID
	 */
	private void handleConnSuspend(String type, String key) {
		//检查开关状态
		Integer switchStaus = supParamsService.findSwitchStatus(Long.valueOf(key));
		// A missing switch record is handled like a deliberate close: the entry is dropped and no
		// reconnect loop starts.
		if(switchStaus==null){
			//异常状态
			LOG.error("handleConnSuspend switch status is null:{}", key);
			statusService.remove(type, key);
			return;
		}
		
		if (switchStaus.equals(SWITCH_CLOSE)) {//如果是关闭连接
			statusService.remove(type, key);
			LOG.info("handleConnSuspend connection={} is close initiatively, remove cache.", key);
			return;
		} else {//断开连接
			ConnStation connStation = statusService.get(type, key);
			if (connStation == null) {
				LOG.error("handleConnSuspend, cannot find cache by: {}, cannot connect first!", key);
				return;
			}
			int resultStatus = connStation.getConnectStatus();

			//此异常情况为下游主动断开，下游数据重新排列后等待上游连接
			if (type.equalsIgnoreCase("B9SRX")) {
				LOG.warn("handleConnSuspend, bb809 sub rx disConnect,need client to reconnect!, key = {}", key);
				return;
			} else {
				// Only a link that was CONN_TRUE or VALID_TRUE starts a loop. An entry already
				// CONN_SUSPEND is skipped here, so a second disconnect event does not start a
				// second loop for the same key.
				if(resultStatus != ConnStation.CONN_TRUE && resultStatus != ConnStation.VALID_TRUE){
					if(resultStatus == ConnStation.CONN_FALSE){
						LOG.error("unknow error resultStatus is false, key = {}", key);
					}
					return;
				}
				//标记为重连中并启动重连线程
				connStation.setConnectStatus(ConnStation.CONN_SUSPEND);
				connectThread(type, Long.valueOf(key));
			}
		}
	}

	/**
	 * 线程池人工重连，并且进行重连计次
	 *
	 * @param type      设备类型
	 * @param gnssCode  国标码
	 */
	private void connectThread(final String type, final Long gnssCode) {

		Runnable connThread = new Runnable() {
			@Override
			public void run() {
				// Each pass reloads the entry, so a removal by handleConnSuspend or a new
				// connected status from a connect event ends the loop from outside.
				while (true) {
					ConnStation connStation = statusService.get(type, String.valueOf(gnssCode));
					if (connStation == null) {
						return;
					} else {
						if (connStation.getConnectStatus() == ConnStation.CONN_TRUE || connStation.getConnectStatus() == ConnStation.VALID_TRUE) {
						    //当连接状态参数连接成功时break
							break;
						} else if(!dasService.checkSwitchStatus(gnssCode)){
							//当开关手动控制断开时直接break
							break;
						} else {
							int resultStatus = connStation.getConnectStatus();
							// Attempts are counted only while the status is CONN_SUSPEND; other
							// unconnected statuses call connect without counting. Example:
							// starting from 0, the counts 1 and 2 each lead to a connect call. The
							// third pass reaches 3, which is over 2, so the loop sends the alarm,
							// resets the count to 0 and stops.
							if(resultStatus == ConnStation.CONN_SUSPEND) {
								//当重连次数超过2次则不再进行重试，并发出报警
                                int reconnectTimes = connStation.getReconnTimes();
								reconnectTimes++;
								if(reconnectTimes > 2){
									//发送告警消息断开信息,表示放弃重试并重置重连次数
									msgHandlerService.send0x1007("B9SRX", String.valueOf(gnssCode), 0);
									statusService.refreshReconnTimes(type, String.valueOf(gnssCode),0);
									break;
								}
								statusService.refreshReconnTimes(type, String.valueOf(gnssCode),reconnectTimes);
							}
							dasService.connect(gnssCode);
							LOG.info("thread start to connect platform = {}", gnssCode);

						} try {
							// An interrupt is only logged, and the loop goes on to its next check.
							Thread.sleep(8000);
						} catch (InterruptedException e) {
							LOG.error("connect thread interrupted , platformId = {}", gnssCode, e);
						}
					}
				}
			}
		};

		executor.execute(connThread);
	}
}
