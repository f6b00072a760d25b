/*
 * Holds one payment's product, price, quantity, amount, currency, role and trade details, which
 * WhaleSdk.onPayFinish sends as payInfo. Only some fields have accessors, but toString prints
 * every one.
 */
package app.model;

public class PayInfo {
	private String uid;
	private String productId;
	private String productName;
	private String productDesc;
	private String productUnit;
	/**
	 * Plain ints, so amounts here carry no fractional part.
	 */
	private int productUnitPrice;
	private int productQuantity;
	private int totalAmount;
	private int payAmount;
	private String currencyName;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String roleVipLevel;
	private String serverId;
	private String zoneId;
	private String partyName;
	private String virtualCurrencyBalance;
	private String customInfo;
	private String gameTradeNo;
	private String gameCallbackUrl;
	private String additionalParams;

	public String getCurrencyName() {
		return this.currencyName;
	}

	public String getGameTradeNo() {
		return this.gameTradeNo;
	}

	public String getPartyName() {
		return this.partyName;
	}

	/**
	 * This is the value onPayFinish passes to StatsCounter.recordPay. The Gdt helper gets it
	 * whole, and the Ocean helper gets it divided by 100 in integer math, so 600 becomes 6.
	 */
	public int getPayAmount() {
		return this.payAmount;
	}

	public String getProductUnit() {
		return this.productUnit;
	}

	public String getRoleId() {
		return this.roleId;
	}

	public String getRoleLevel() {
		return this.roleLevel;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public String getRoleVipLevel() {
		return this.roleVipLevel;
	}

	public String getServerId() {
		return this.serverId;
	}

	public String getUid() {
		return this.uid;
	}

	public String getZoneId() {
		return this.zoneId;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public void setGameTradeNo(String gameTradeNo) {
		this.gameTradeNo = gameTradeNo;
	}

	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}

	@Override
	public String toString() {
		// Fields are joined with "," and no spaces, and null fields print as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("PayInfo [").append("uid=").append(this.uid);
		sb.append(",productId=").append(this.productId);
		sb.append(",productName=").append(this.productName);
		sb.append(",productDesc=").append(this.productDesc);
		sb.append(",productUnit=").append(this.productUnit);
		sb.append(",productUnitPrice=").append(this.productUnitPrice);
		sb.append(",productQuantity=").append(this.productQuantity);
		sb.append(",totalAmount=").append(this.totalAmount);
		sb.append(",payAmount=").append(this.payAmount);
		sb.append(",currencyName=").append(this.currencyName);
		sb.append(",roleId=").append(this.roleId);
		sb.append(",roleName=").append(this.roleName);
		sb.append(",roleLevel=").append(this.roleLevel);
		sb.append(",roleVipLevel=").append(this.roleVipLevel);
		sb.append(",serverId=").append(this.serverId);
		sb.append(",zoneId=").append(this.zoneId);
		sb.append(",partyName=").append(this.partyName);
		sb.append(",virtualCurrencyBalance=").append(this.virtualCurrencyBalance);
		sb.append(",customInfo=").append(this.customInfo);
		sb.append(",gameTradeNo=").append(this.gameTradeNo);
		sb.append(",gameCallbackUrl=").append(this.gameCallbackUrl);
		sb.append(",additionalParams=").append(this.additionalParams);
		return sb.toString();
	}
}
