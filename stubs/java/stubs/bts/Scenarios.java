/* Stand-in base station: runs the scenarios the tool starts, by name, from the site's data. A
 * scenario it does not know gets no answer. */
package stubs.bts;

import com.nokia.em.bts.coreasset.message.DataChangeNotif;
import com.nokia.em.bts.coreasset.message.ScenarioRequest;

import org.w3c.dom.Element;

final class Scenarios
{
	/** Fail reason: unknown object. */
	private static final int UNKNOWN_OBJECT = 31;
	private static final int UNIT_STATE = 23, BLOCKING_STATE = 24;
	private static final long RESET_TIME = 1000;

	private Scenarios() {
	}

	static void run(Session session, ScenarioRequest request, SiteData site, BaseStation station) throws Exception {
		int seq = request.getSequenceNumber();
		Object[] args = request.getArguments();
		switch (request.getName()) {
		case "changeState": {
			// object type, id, "block" or "unblock", priority: 55 is blocked, 57 unblocked
			Element e = site.find((Integer) args[0], (Integer) args[1]);
			if (e == null) {
				session.event(seq, 0, "stateChangeFailed", UNKNOWN_OBJECT);
			} else {
				site.change(station, (Integer) args[0], BLOCKING_STATE, e, "_blockingState", "block".equals(args[2]) ? "55" : "57");
				session.event(seq, 0, "stateChangeCompleted");
			}
			break;
		}
		case "resetModule": {
			// the unit goes through "resetting" and comes back with its earlier state
			Element e = site.find(DataChangeNotif.UNIT, (Integer) args[0]);
			if (e == null) {
				session.event(seq, 0, "resetFailed", UNKNOWN_OBJECT);
				break;
			}
			String state = SiteData.field(e, "_state");
			site.change(station, DataChangeNotif.UNIT, UNIT_STATE, e, "_state", "resetting", "_exist", "1");
			Thread.sleep(RESET_TIME);
			site.change(station, DataChangeNotif.UNIT, UNIT_STATE, e, "_state", state, "_exist", "1");
			session.event(seq, 0, "moduleReseted");
			break;
		}
		default:
			break;
		}
	}
}
