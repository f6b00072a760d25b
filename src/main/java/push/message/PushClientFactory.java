/*
 * Assembles the sender chain used to upload analytics messages. A message given to the returned
 * sender passes from the outer wrapper inward. Attributes are added first, then it goes to the
 * async sender, then it is batched through a message store and BatchPayloadBuilder. Next come the
 * resendable sender with its own store, the encrypting sender for the batchpush URL, the signing
 * sender and finally the plain HTTP sender.
 */
package push.message;

import android.content.Context;

import app.message.MessageSender;
import app.message.sender.AsyncMessageSender;
import app.message.sender.BatchMessageSender;
import app.message.sender.EncryptHttpMessageSender;
import app.message.sender.ResendableMessageSender;
import app.message.sender.SignHttpMessageSender;
import app.message.sender.SimpleHttpMessageSender;
import app.store.sqlite.BaseMessageStore;
import app.store.sqlite.ResendMessageStore;
import app.store.sqlite.SendMessageStore;
import app.util.Md5Util;
import app.model.SenderProvider;
import app.core.HeartbeatThread;
import app.core.SdkConfig;
import app.analytics.sdk.base.model.core.SdkClient;

public class PushClientFactory implements SenderProvider {

	private Context context = null;
	private HeartbeatThread sessionInfo = null;
	private SdkClient accountInfo = null;
	private BaseMessageStore resendStore = null;
	private BaseMessageStore sendStore = null;

	public PushClientFactory(Context context, HeartbeatThread sessionInfo, SdkClient accountInfo) {
        this.context = context;
        this.sessionInfo = sessionInfo;
        this.accountInfo = accountInfo;
    }

	/**
	 * The sign key is the lowercase MD5 hex digest of the app id followed by a fixed suffix, so it
	 * changes only when the app id does.
	 */
	private String buildSignature()
	{
		String appId = SdkConfig.getAppId();
		String baseStr = (appId + "YOUR_SIGN_SALT"); // 固定key
		return Md5Util.md5Hex(baseStr).toLowerCase();
	}

	@Override
	public MessageSender getSender() {
		String baseUrl = SdkConfig.getDataUrl();
		String appId = SdkConfig.getAppId();
		String url = baseUrl + "/bisdk/batchpush?appId=" + appId;
		
		String signKey = buildSignature();
		
		SimpleHttpMessageSender httpSender = new SimpleHttpMessageSender();
		SignHttpMessageSender signSender = new SignHttpMessageSender(httpSender, signKey);
		signSender.setSign(true);
		EncryptHttpMessageSender eventSender = new EncryptHttpMessageSender(signSender, url, signKey);
		eventSender.setEncrypt(true);
		// 支持重传
		resendStore = new ResendMessageStore(context,"whalesdk_message_db");
		ResendableMessageSender resendableMessageSender = new ResendableMessageSender(eventSender, resendStore);
		
		// 批量上传
		sendStore = new SendMessageStore(context,"whalesdk_message_db");
		BatchMessageSender batchSender = new BatchMessageSender(resendableMessageSender,sendStore);
		BatchPayloadBuilder payloadBuilder = new BatchPayloadBuilder(context, this.accountInfo);
		batchSender.setMessageBuilder(payloadBuilder);
		
		// 异步上传
		AsyncMessageSender asyncSender = new AsyncMessageSender(batchSender);
		
		// 公共属性填充
		return new AttributedMessageSender(asyncSender, this.sessionInfo, this.accountInfo);
	}

}
