/*
 * Computes a signature string over message bytes; SignHttpMessageSender appends it to the URL.
 */
package app.message;

public interface MessageSigner {
	/**
	 * 对消息签名
	 */
	public String sign(byte[] msg);
}
