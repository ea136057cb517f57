package com.valdanix.bb809sub.data.dto;

import java.io.Serializable;

/**
 * Row of getByTenantId, filled by an alias-to-bean transformer; property names must equal the
 * selected columns.
 */
public class VehicleCodeData implements Serializable{
	
	private String code;
	
	private String jcssCode;

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the jcssCode
	 */
	public String getJcssCode() {
		return jcssCode;
	}

	/**
	 * @param jcssCode the jcssCode to set
	 */
	public void setJcssCode(String jcssCode) {
		this.jcssCode = jcssCode;
	}

}
