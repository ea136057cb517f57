/*
 * Stores and queries request records identified by device id, device type and running number. save
 * inserts only when no record with that triple exists, and update marks the matching record
 * through a repository update query run in a transaction.
 */
package com.valdanix.bb809sub.data.service;

import com.valdanix.bb809sub.data.dao.IRequestRecordRepository;
import com.valdanix.bb809sub.data.model.RequestRecord;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RequestRecordService {

    @Autowired
    private IRequestRecordRepository requestRecordRepository;

    public RequestRecord getRecord(String deviceId, String deviceType, int runningNo) {
        // Any lookup exception is printed and turned into null, so a caller cannot tell a failed
        // query from a missing record.
        try {
            return requestRecordRepository.findByDeviceIdAndAndDeviceTypeAndAndRuningNo(deviceId, deviceType,
                    runningNo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This lookup uses device id and type only, and its exceptions propagate to the caller.
     */
    public RequestRecord getRecord(String deviceId, String deviceType) {
        return requestRecordRepository.findByDeviceId(deviceId, deviceType);
    }

    /**
     * Marks the record matched by device id, device type and running number as answered
     * (status 1), inside a transaction.
     */
    @Transactional
    public void update(RequestRecord requestRecord) {
        requestRecordRepository.updateByDeviceId(requestRecord.getDeviceId(), requestRecord.getDeviceType(),
                requestRecord.getRuningNo());
    }

    public RequestRecord save(RequestRecord requestRecord) {
        // Makes saving idempotent on the triple. An existing record is returned unchanged and the
        // argument is not written, so a second save with new field values has no effect.
        RequestRecord result =
                requestRecordRepository.findByDeviceIdAndAndDeviceTypeAndAndRuningNo(requestRecord.getDeviceId(),
                        requestRecord.getDeviceType(), requestRecord.getRuningNo());
        if (result != null) {
            return result;
        }
        return requestRecordRepository.save(requestRecord);
    }
}
