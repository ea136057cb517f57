/*
 * Declares a single lookup that returns vehicle code data for one tenant id.
 */
package com.valdanix.bb809sub.data.dao;

import com.valdanix.bb809sub.data.dto.VehicleCodeData;

import java.util.List;

public interface IBb809subRepository {

	/**
	 * 根据租户查询
	 * @param tenantId
	 * @return
	 */
	List<VehicleCodeData> getByTenantId(String tenantId);

}
