/* Stand-in base station: runs the scenarios the tool starts, by name, from the site's data. A
 * scenario it does not know gets no answer. */
package stubs.bts;

import com.nokia.em.bts.coreasset.message.ScenarioRequest;

final class Scenarios
{
	private Scenarios() {
	}

	static void run(Session session, ScenarioRequest request, SiteData site, BaseStation station) {
	}
}
