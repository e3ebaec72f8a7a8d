/*
 * Swagger group name passed by KMSwaggerConfig when it builds the km Docket.
 */
package com.branovik.km.constants;

public  interface KMApiGroupConsts {
	/** km文库接口 */
	 String GROUP_KM = "group_km";

}
