/* Stand-in for the outside BTS framework: hears the notifications a site sends. */
package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.rp.master.message.BTSMessage;

public interface BTSNotificationListener
{
	void btsNotificationReceived(BTSMessage message);
}
