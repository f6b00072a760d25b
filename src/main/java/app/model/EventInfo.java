/*
 * One custom event: id, description, integer value and a string map body. WhaleSdk.onEvent turns
 * it into a "custom.event" message. The no-argument constructor leaves eventVal at 0 and the rest
 * null; reportEvent then fills only id and description.
 */
package app.model;

import java.util.Map;

public class EventInfo extends BaseInfo {
	
	private String eventId;
	private String eventDesc;
	/**
	 * There is no setter, so only the four-argument constructor sets it.
	 */
	private int eventVal;
	private Map<String, String> eventBody;

	public EventInfo(String eventId, String eventDesc, int eventVal, Map<String, String> eventBody) {
		super();
		this.eventId = eventId;
		this.eventDesc = eventDesc;
		this.eventVal = eventVal;
		this.eventBody = eventBody;
	}

	public EventInfo() {
		super();
	}

	public Map<String, String> getEventBody() {
		return this.eventBody;
	}

	public String getEventDesc() {
		return this.eventDesc;
	}

	public String getEventId() {
		return this.eventId;
	}

	public int getEventVal() {
		return this.eventVal;
	}

	public void setEventBody(Map<String, String> eventBody) {
		this.eventBody = eventBody;
	}

	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
}
