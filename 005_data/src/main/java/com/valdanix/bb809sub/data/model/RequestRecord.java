/*
 * JPA entity of one outstanding command, filled once through the full constructor and read back
 * only through getters. The field annotations give JPA direct field access, so no setters are
 * needed. The empty constructor is the one JPA uses to instantiate rows.
 */
package com.valdanix.bb809sub.data.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A command sent to a terminal, kept until its answer comes; stored in table request_record.
 * status 0 waits for the answer, 1 is answered.
 */
@Entity
@Table(name = "request_record")
public class RequestRecord implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column(name = "device_id")
    private String deviceId;

    @Column(name = "device_type")
    private String deviceType;

    @Column(name = "msg_code")
    private String msgCode;

    /**
     * Running number the command went out with. RequestRecordService.getRecord looks a record up
     * by device id, device type and this number, as VehicleDataTest shows.
     */
    @Column(name = "runing_no")
    private int runingNo;

    @Column(name = "req_time")
    private Long reqTime;

    /**
     * Boxed, so a record can be built with no response time at all.
     */
    @Column(name = "rsp_time")
    private Long rspTime;

    /**
     * A primitive int, so a record made with the empty constructor starts at 0.
     */
    @Column(name = "status")
    private int status;

    /**
     * The request message as JSON.
     */
    @Lob
    @Column(name = "msg_content")
    private String msgContent;

    public RequestRecord() {
    }

    /**
     * Takes every column except id, which is generated on save.
     */
    public RequestRecord(String deviceId, String deviceType, String msgCode, int runingNo, Long reqTime,
                         Long rspTime, int status, String msgContent) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.msgCode = msgCode;
        this.runingNo = runingNo;
        this.reqTime = reqTime;
        this.rspTime = rspTime;
        this.status = status;
        this.msgContent = msgContent;
    }

    public Long getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public int getRuningNo() {
        return runingNo;
    }

    public Long getReqTime() {
        return reqTime;
    }

    public Long getRspTime() {
        return rspTime;
    }

    public int getStatus() {
        return status;
    }

    public String getMsgContent() {
        return msgContent;
    }
}
