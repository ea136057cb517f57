/*
 * Reads and writes redirect settings, keyed by owner id, by platform gnss code, or by both
 * together. Lookups that find nothing log a warning. The single-row and platform lookups turn
 * "nothing found" into null, while findAll returns whatever the repository gives. saveOrUpdate
 * upserts on the pair of gnss code and owner id.
 */
package com.valdanix.bb809sub.data.service;

import com.alibaba.fastjson.JSON;
import com.valdanix.bb809sub.data.dao.IRedirectRepository;
import com.valdanix.bb809sub.data.dto.RediretParamsDto;
import com.valdanix.bb809sub.data.model.RedirectParams;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RedirectParamsService {
    private static final Logger LOG = LoggerFactory.getLogger(RedirectParamsService.class);
    @Autowired
    IRedirectRepository redirectRepository;

    /**
     * Returns the owner's single settings row, or null after a warning. The listener uses it to
     * decide whether a record is forwarded at all.
     */
    public RedirectParams findOneByOwnerId(String ownerId) {
        RedirectParams redirectParams = redirectRepository.findAllByOwnerId(ownerId);
        if (redirectParams == null) {
            LOG.warn("RedirectParamsService.findOneByOwnerId cannot find params by ownerId: {}", ownerId);
            return null;
        }
        return redirectParams;
    }

    public List<RedirectParams> findAllByPlatformId(Long gnssCode) {
        List<RedirectParams> redirectParamsList = redirectRepository.findAllByPlatformId(gnssCode);
        // Null and empty both become null, so callers need only a null check.
        if (redirectParamsList == null || redirectParamsList.size() <= 0) {
            LOG.warn("RedirectParamsService.findAllByPlatformId cannot find params by platformId: {}", gnssCode);
            return null;
        }
        return redirectParamsList;
    }

    /**
     * Unlike the platform lookup, an empty list is returned as is, with only a warning logged.
     */
    public List<RedirectParams> findAll() {
        List<RedirectParams> redirectParamsList = redirectRepository.findAll();
        if (redirectParamsList.size() <= 0) {
            LOG.warn("RedirectParamsService.findAll size <= 0");
        }
        return redirectParamsList;
    }

    public void saveOrUpdate(RediretParamsDto dto) throws Exception {
        // The lookup key is the pair of gnss code and owner id. A matching row gets only its
        // enableAllDevice flag changed; other stored fields are left as they were.
        RedirectParams model = redirectRepository.findOneByPlatformIdAndOwnerId(dto.getGnssCode(), dto.getOwnerId());
        if (model != null) {
            LOG.info("will update the old: {}", JSON.toJSONString(model));
            model.setEnableAllDevice(dto.getEnableAllDevice());
        } else {
            LOG.info("will create new one");
            // A new row is filled with owner id, gnss code and the flag only; no other field is
            // set here.
            model = new RedirectParams();
            model.setOwnerId(dto.getOwnerId());
            model.setGnssCode(dto.getGnssCode());
            model.setEnableAllDevice(dto.getEnableAllDevice());
        }
        // saveAndFlush writes the change to the database immediately instead of waiting for the
        // transaction to end.
        redirectRepository.saveAndFlush(model);
    }
}
