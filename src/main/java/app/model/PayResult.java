package app.model;

/**
 * Result of a payment. It has getters only, like ChannelInfo.
 */
public class PayResult extends BaseInfo {

	private int code;
	private String msg;
	private String gameTradeNo;
	private String xgTradeNo;
	private String channelCode;
	private String channelMsg;

	public int getCode() {
		return this.code;
	}

	public String getMsg() {
		return this.msg;
	}

	public String getGameTradeNo() {
		return this.gameTradeNo;
	}

	public String getXgTradeNo() {
		return this.xgTradeNo;
	}

	public String getChannelCode() {
		return this.channelCode;
	}

	public String getChannelMsg() {
		return this.channelMsg;
	}
}
