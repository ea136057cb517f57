/*
 * JPA entity mapped through field annotations, so JPA reads and writes the fields directly and the
 * accessors serve the program. Tests save rows through IRedirectBindRepository and look them up
 * again by device id.
 */
package com.valdanix.bb809sub.data.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A device bound to an owner for forwarding to the platform gnssCode, stored in table
 * redirectBind. Two binds are equal when device id and owner id are.
 */
@Entity
@Table(name = "redirectBind")
public class RedirectBind implements Serializable {
    /**
     * Assigned by the persistence provider on first save, and null until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column(name = "device_id")
    private String deviceId;

    @Column(name = "owner_id")
    private String ownerId;

    /**
     * Kept as text while SupParams keeps gnssCode as a Long, so callers write
     * String.valueOf(gnssCode), as VehicleDataTest does, e.g. 1301 becomes "1301".
     */
    @Column(name = "gnssCode")
    private String gnssCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getGnssCode() {
        return gnssCode;
    }

    public void setGnssCode(String gnssCode) {
        this.gnssCode = gnssCode;
    }

    /**
     * Because id and gnssCode take no part, a saved row and a new object with the same device and
     * owner are equal even when their platforms differ. A hash set therefore keeps only the first
     * of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RedirectBind)) {
            return false;
        }
        RedirectBind that = (RedirectBind) o;
        return Objects.equals(deviceId, that.deviceId) && Objects.equals(ownerId, that.ownerId);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal binds share a hash.
        return Objects.hash(deviceId, ownerId);
    }
}
