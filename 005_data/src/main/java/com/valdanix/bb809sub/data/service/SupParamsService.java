/*
 * Manages platform parameter rows keyed by gnss code, including their switch status. Single-row
 * lookups and list lookups that find nothing log a warning and return null. Writes either copy a
 * whole DTO or change only the switch status.
 */
package com.valdanix.bb809sub.data.service;

import com.valdanix.bb809sub.data.dao.ISupParamsRepository;
import com.valdanix.bb809sub.data.dto.SupParamsDto;
import com.valdanix.bb809sub.data.model.SupParams;
import com.valdanix.device.util.bean.BeanUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level transaction applies to every public method, including the read-only lookups.
 */
@Service
@Transactional
public class SupParamsService {
    private static final Logger LOG = LoggerFactory.getLogger(SupParamsService.class);
    @Autowired
    ISupParamsRepository paramsRepository;

    /**
     * The listener relies on this null return to drop records whose platform has no parameters.
     */
    public SupParams findByPlatfromId(Long gnssCode) {
        SupParams params = paramsRepository.findByPlatformId(gnssCode);
        if (params == null) {
            LOG.warn("SupParamsService.findByplatfromId cannot find by gnssCode: {}", gnssCode);
            return null;
        }
        return params;
    }

    public SupParams findGnssCodeByPlatformId(Long gnssCode) {
        SupParams params = paramsRepository.findByPlatformId(gnssCode);
        // Also treats a stored row without a gnss code as not found.
        if (params == null || params.getGnssCode() == null) {
            LOG.warn("SupParamsService.findGnssCodeByPlatformId cannot find by platfromId: {}", gnssCode);
            return null;
        }
        return params;
    }

    public List<SupParams> findAll() {
        List<SupParams> supParamsList = paramsRepository.findAll();
        // An empty list becomes null, so callers must null-check instead of iterating.
        if (supParamsList == null || supParamsList.size() <= 0) {
            LOG.warn("SupParamsService.findAll cannot find all.");
            return null;
        }
        return supParamsList;
    }

    public List<SupParams> findAllBySwitchStatus(int status) {
        List<SupParams> supParamsList = paramsRepository.findAllBySwitchStatus(status);
        if (supParamsList == null || supParamsList.size() <= 0) {
            LOG.warn("SupParamsService.findAllBySwitchStatus cannot find findAllBySwitchStatus.");
            return null;
        }
        return supParamsList;
    }

    /**
     * Only switch status 0 or 1 is accepted. Any other value returns silently without saving. The
     * stored row of the gnss code is updated; a row is added only when none exists.
     */
    public void updateSwitch(Long gnssCode, int switchStatus) {
        if (switchStatus < 0 || switchStatus > 1) {
            return;
        }
        // A missing row is created with only the gnss code set before the status is applied.
        SupParams params = paramsRepository.findByPlatformId(gnssCode);
        if (params == null) {
            params = new SupParams();
            params.setGnssCode(gnssCode);
        }
        params.setSwitch_status(switchStatus);
        paramsRepository.save(params);
    }

    public void saveOrUpdate(SupParamsDto paramsDto) throws Exception {
        // Replaces every field with the DTO's values and keeps the stored id when one exists, so
        // the save overwrites that row; otherwise it inserts. A missing row is also logged as a
        // warning by the lookup.
        SupParams result = findByPlatfromId(paramsDto.getGnssCode());
        SupParams parseParam = (SupParams) BeanUtil.copy(paramsDto, SupParams.class);
        if (result != null && result.getId() != null) {
            parseParam.setId(result.getId());
        }
        paramsRepository.save(parseParam);
    }

    public void updateSwitchStatus(Long gnssCode, int status) {
        // The repository takes status first, then gnss code. Unlike updateSwitch, the status range
        // is not checked and no row is created when none matches.
        paramsRepository.updateSwitchStatus(status, gnssCode);
    }

    public Integer findSwitchStatus(Long gnssCode) {
        return paramsRepository.findSwitchStatusByPlatformId(gnssCode);
    }
}
