/*
 * Encrypts message bytes; the shown implementation returns null when it has no key.
 */
package app.message;

public interface MessageEncryptor {
	/**
	 * 对消息加密
	 */
	public byte[] encrypt(byte[] msg);
}
