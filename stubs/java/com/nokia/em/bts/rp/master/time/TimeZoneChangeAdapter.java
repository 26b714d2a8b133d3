/* Stand-in for the outside BTS framework: hears changes of the site's time zone; ignores them. */
package com.nokia.em.bts.rp.master.time;

public class TimeZoneChangeAdapter
{
}
