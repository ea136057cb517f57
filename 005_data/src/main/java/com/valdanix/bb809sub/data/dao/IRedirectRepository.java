/*
 * Spring Data repository for RedirectParams with JPQL lookups by ownerId, by gnssCode, or by both.
 * The single-result methods return null when no row matches.
 */
package com.valdanix.bb809sub.data.dao;

import com.valdanix.bb809sub.data.model.RedirectParams;
import com.valdanix.util.jpa.BaseRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface IRedirectRepository extends BaseRepository<RedirectParams,Long> {
    @Override
    @Query("select r from RedirectParams r")
    List<RedirectParams> findAll();

    /**
     * Returns a single entity, and Spring Data raises an error if more than one row has this owner
     * id.
     */
    @Query("select r from RedirectParams r where r.ownerId=:ownerId")
    RedirectParams findAllByOwnerId(@Param("ownerId") String ownerId);

    @Query("select r from RedirectParams r where r.gnssCode=:gnssCode")
    List<RedirectParams> findAllByPlatformId(@Param("gnssCode") Long gnssCode);

    @Query("select r from RedirectParams r where r.gnssCode=:gnssCode and r.ownerId=:ownerId")
    RedirectParams findOneByPlatformIdAndOwnerId(@Param("gnssCode") Long gnssCode,@Param("ownerId") String ownerId);
}
