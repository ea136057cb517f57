/*
 * JPA entity for one row of table redirectParams, linking a gnssCode and an owner id to a topic
 * and an enableAllDevice flag. IRedirectRepository looks these rows up by gnssCode, by owner id,
 * or by both.
 */
package com.valdanix.bb809sub.data.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "redirectParams")
public class RedirectParams implements Serializable {
    /**
     * AUTO leaves the key generation strategy to the JPA provider, and the id stays null until the
     * entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column(name="gnssCode")
    private Long gnssCode;

    /**
     * JPQL queries filter on ownerId; owner_id is only the column name.
     */
    @Column(name="owner_id")
    private String ownerId;

    @Column(name="topic")
    private String topic;

    /**
     * 是否启用所有设备数据转发
     */
    @Column(name="enable_all_device")
    private Boolean enableAllDevice;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGnssCode() {
        return gnssCode;
    }
    public void setGnssCode(Long gnssCode) {
        this.gnssCode = gnssCode;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * 是否启用所有设备数据转发
     * @return
     */
    public Boolean getEnableAllDevice() {
        // This is a boxed Boolean, so it returns null when the column is null.
        return enableAllDevice;
    }

    /**
     * 是否启用所有设备数据转发
     * @param enableAllDevice
     */
    public void setEnableAllDevice(Boolean enableAllDevice) {
        this.enableAllDevice = enableAllDevice;
    }
}
