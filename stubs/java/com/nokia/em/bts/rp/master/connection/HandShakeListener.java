/* Stand-in for the outside BTS framework: hears the site's hand-shake. */
package com.nokia.em.bts.rp.master.connection;

public interface HandShakeListener
{
	void authorisationRequired(boolean required);
}
