/*
 * Reads device bindings by owner or by device id, and overwrites an existing binding from a DTO.
 * It only updates: a DTO whose device id has no stored binding is logged and dropped.
 */
package com.valdanix.bb809sub.data.service;

import com.valdanix.bb809sub.data.dao.IRedirectBindRepository;
import com.valdanix.bb809sub.data.dto.RedirectBindDto;
import com.valdanix.bb809sub.data.model.RedirectBind;
import com.valdanix.device.util.bean.BeanUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RedirectBindService {
    private static final Logger LOG = LoggerFactory.getLogger(RedirectBindService.class);
    @Autowired
    IRedirectBindRepository redirectBindRepository;

    public List<RedirectBind> findByOwnerId(String ownerId) {
        List<RedirectBind> redirectBindList = redirectBindRepository.getByOwnerId(ownerId);
        // An empty result is only logged and still returned. Callers such as checkRedirect test
        // the size themselves.
        if (redirectBindList.size() <= 0) {
            LOG.warn("RedirectBindService.findByOwnerId size is <= 0, ownerId: {}", ownerId);
        }
        return redirectBindList;
    }

    public RedirectBind findByDeviceCode(String deviceCode) {
        return redirectBindRepository.getByDeviceId(deviceCode);
    }

    public void saveOrUpdate(RedirectBindDto redirectBindDto) throws Exception{
        RedirectBind redirectBind = redirectBindRepository.getByDeviceId(redirectBindDto.getDeviceId());
        if (redirectBind == null) {
            LOG.error("RedirectBindService.saveOrUpdate cannot find :{}", redirectBindDto);
            return;
        }
        // The DTO is copied into a fresh entity, and the stored id is carried over so the save
        // replaces the existing row instead of adding one.
        RedirectBind parseParam = (RedirectBind) BeanUtil.copy(redirectBindDto, RedirectBind.class);
        if (redirectBind.getId() != null) {
            parseParam.setId(redirectBind.getId());
        }
        redirectBindRepository.save(parseParam);
    }
}
