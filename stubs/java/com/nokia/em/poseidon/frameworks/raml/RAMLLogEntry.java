/* Stand-in for the outside Poseidon RAML framework: a log entry of a RAML header. */
package com.nokia.em.poseidon.frameworks.raml;

public class RAMLLogEntry extends RAMLElement
{
	public void setAction(String action) {
		setAttribute("action", action);
	}

	public void setAppInfo(String appInfo) {
		setAttribute("appInfo", appInfo);
	}

	public void setAppVersion(String appVersion) {
		setAttribute("appVersion", appVersion);
	}

	public void setDateTime(String dateTime) {
		setAttribute("dateTime", dateTime);
	}

	public void setUser(String user) {
		setAttribute("user", user);
	}

	@Override
	protected void write(StringBuilder sb) {
		writeStart(sb, "log", true);
	}
}
