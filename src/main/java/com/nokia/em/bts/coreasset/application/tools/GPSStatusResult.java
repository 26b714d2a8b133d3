/*
 * Holds the site hardware model and product of one BTS, alongside the alarm data inherited from
 * AlarmCheckingResult. GetGPSStatus later uses them to find the GPS unit and pick product-specific
 * readings. GPSStatusChecker sets both only on its connected path.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.Product;
import com.nokia.em.bts.coreasset.configuration.Site;

/**************************************************************************************************
@   Name:           GPSStatusResult
@   Description:    Contains the result of GPS status checking.
@*************************************************************************************************
**/

public class GPSStatusResult extends AlarmCheckingResult
// =============================================================================================================
// EXTERNAL / PACKAGE USE
// =============================================================================================================
{
	
	public void setSite(Site site) {
		mySite = site;
	}
	
	public Site getSite() {
		return mySite;
	}
	
	/**
	 * The product decides which clock attributes GPSModel reads for the PPS output column.
	 */
	public void setProduct(Product prod) {
		myProduct = prod;
	}
	
	public Product getProduct() {
		return myProduct;
	}
	
// =============================================================================================================
// PRIVATE USE
// =============================================================================================================	
	
	private Site mySite;
	private Product myProduct;
}
