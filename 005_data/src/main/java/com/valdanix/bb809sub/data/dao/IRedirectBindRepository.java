/*
 * Spring Data repository for RedirectBind rows keyed by Long. It adds two JPQL lookups: every bind
 * for an owner id, and the single bind for a device id.
 */
package com.valdanix.bb809sub.data.dao;

import com.valdanix.bb809sub.data.model.RedirectBind;
import com.valdanix.util.jpa.BaseRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface IRedirectBindRepository extends BaseRepository<RedirectBind,Long> {
    /**
     *
     * @param ownerId 注册Id
     * @return  RedirectBind对象
     */
    @Query("select r from RedirectBind r where r.ownerId=:ownerId")
    List<RedirectBind> getByOwnerId(@Param("ownerId") String ownerId);

    /**
     * Returns null when no row matches.
     */
    @Query("select r from RedirectBind r where r.deviceId=:deviceId")
    RedirectBind getByDeviceId(@Param("deviceId")String deviceId);
}
