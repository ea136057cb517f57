/*
 * Runs one native SQL query for a tenant that joins cloud_jcss_device through
 * cloud_jcss_car_device to cloud_jcss, and maps each row into a VehicleCodeData bean.
 */
package com.valdanix.bb809sub.data.dao.impl;

import com.valdanix.bb809sub.data.dao.IBb809subRepository;
import com.valdanix.bb809sub.data.dto.VehicleCodeData;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Bb809subRepository implements IBb809subRepository {

	@Autowired
	private EntityManager entityManager;

	
	@Override
	public List<VehicleCodeData> getByTenantId(String tenantId) {
		// Requiring beenDeleted = 0 on cd and cj drops devices that have no car link, so these
		// left joins act as inner joins.
		String sql = "SELECT t.code,cj.jcssCode FROM cloud_jcss_device t "
				+ "left join cloud_jcss_car_device cd on cd.deviceId = t.id "
				+ "left join cloud_jcss cj on cj.id = cd.carId "
				+ "where  cj.beenDeleted = 0 and t.beenDeleted = 0 and cd.beenDeleted = 0 "
				+ "and t.tenantId = ?1";

		Query querySelect = entityManager.createNativeQuery(sql);
		querySelect.setParameter(1, tenantId);

		// aliasToBean fills VehicleCodeData through its setters by column label, so the labels
		// code and jcssCode must keep these names.
		SQLQuery nativeQuery = querySelect.unwrap(SQLQuery.class);
		nativeQuery.setResultTransformer(Transformers.aliasToBean(VehicleCodeData.class));
				
		return querySelect.getResultList();
	}

}
