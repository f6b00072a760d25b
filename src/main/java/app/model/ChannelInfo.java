/*
 * Read-only holder of channel login and order data: name, user id, token, app id, order id, secret
 * and an extra string. Only getters are declared, and every field starts as null.
 */
package app.model;

public class ChannelInfo extends BaseInfo {
	
	private String channelName;
	private String channelUserId;
	private String channelToken;
	private String channelAppId;
	private String channelOrderId;
	private String channelSecret;
	private String channelExtra;

	public String getChannelToken() {
		return this.channelToken;
	}

	public String getChannelOrderId() {
		return this.channelOrderId;
	}

	public String getChannelSecret() {
		return this.channelSecret;
	}

	public String getChannelAppId() {
		return this.channelAppId;
	}

	public String getChannelName() {
		return this.channelName;
	}

	public String getChannelExtra() {
		return this.channelExtra;
	}

	public String getChannelUserId() {
		return this.channelUserId;
	}
}
