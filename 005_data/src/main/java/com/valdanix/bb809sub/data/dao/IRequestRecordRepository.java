/*
 * Spring Data repository for RequestRecord rows, where status 0 marks a record that both finders
 * can still return. updateByDeviceId sets matching records to status 1, and after that neither
 * finder returns them.
 */
package com.valdanix.bb809sub.data.dao;

import com.valdanix.bb809sub.data.model.RequestRecord;
import com.valdanix.util.jpa.BaseRepository;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface IRequestRecordRepository extends BaseRepository<RequestRecord, Long> {

    /**
     * This native SQL picks the newest status-0 record for the device id and type by req_time.
     * LIMIT 1 makes several open records yield one result instead of an error.
     */
    @Query(nativeQuery = true, value = "select * from request_record r where r.device_id=?1 and r.device_type=?2 and r.status = 0 order by r.req_time desc limit 1")
    RequestRecord findByDeviceId(String deviceId,String deviceType);

    @Query("select r from RequestRecord r where r.deviceId=:deviceId and r.deviceType=:deviceType and r.runingNo=:runningNo and r.status = 0")
    RequestRecord findByDeviceIdAndAndDeviceTypeAndAndRuningNo(@Param("deviceId") String deviceId, @Param("deviceType") String deviceType, @Param("runningNo") int runningNo);

    @Modifying
    @Query("update RequestRecord r set r.status = 1 where r.deviceId=:deviceId and r.runingNo=:runningNo and r.deviceType=:deviceType")
    void updateByDeviceId(@Param("deviceId") String deviceId,@Param("deviceType") String deviceType,@Param("runningNo") int runningNo);
}
