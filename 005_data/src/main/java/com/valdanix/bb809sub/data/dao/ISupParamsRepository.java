/*
 * Spring Data repository for SupParams rows, read and updated by gnssCode and switch_status.
 * BB809SubTxService treats switch_status 0 as open and 1 as closed.
 */
package com.valdanix.bb809sub.data.dao;

import com.valdanix.bb809sub.data.model.SupParams;
import com.valdanix.util.jpa.BaseRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ISupParamsRepository extends BaseRepository<SupParams,Long> {
    @Override
    @Query("select s from SupParams s")
    List<SupParams> findAll();

    @Override
    SupParams save(SupParams entity);

    @Query("select s from SupParams s where s.gnssCode=:gnssCode")
    SupParams findByPlatformId(@Param("gnssCode") Long gnssCode);

    @Query("select s from SupParams s where s.switch_status=:status")
    List<SupParams> findAllBySwitchStatus(@Param("status") int status);

    /**
     * Yields null when no row has this gnssCode.
     */
    @Query("select s.switch_status from SupParams s where s.gnssCode=:gnssCode")
    Integer findSwitchStatusByPlatformId(@Param("gnssCode") Long gnssCode);

    /**
     * This bulk update skips the persistence context, so a SupParams entity loaded earlier in the
     * same context keeps its old status.
     */
    @Modifying
    @Query("update SupParams set switch_status=:switchStatus where gnssCode=:gnssCode")
    void updateSwitchStatus(@Param("switchStatus") int switchStatus,@Param("gnssCode") Long gnssCode);
}
