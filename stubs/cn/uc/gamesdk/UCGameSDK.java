/*
 * Stand-in for the UC game SDK (sign-in, billing, user center): the SDK and its servers are not rebuilt here.
 * Before initSDK every call answers -10 (not initialised). Sign-in answers 0 with a user id of its own.
 * A payment answers -500 (payment screen left, unpaid) unless a test's own call to setPaid has set it paid.
 * The user center answers 0 (closed).
 */
package cn.uc.gamesdk;

import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

public class UCGameSDK {
	private static final int NOT_INITIALISED = -10;
	private static final UCGameSDK sdk = new UCGameSDK();

	private boolean initialised;
	private boolean paid;
	private final String userId = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000L));

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	public void initSDK(Context context, int cpId, int gameId, int serverId, boolean debugMode,
			UCCallbackListener<String> listener) {
		initialised = true;
		listener.callback(0, null);
	}

	public void login(Context context, UCCallbackListener<String> listener) {
		listener.callback(initialised ? 0 : NOT_INITIALISED, initialised ? userId : null);
	}

	/** Tests only: a payment made after this is paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener) {
		if (!initialised) {
			listener.callback(NOT_INITIALISED, null);
		} else if (!paid) {
			listener.callback(-500, null);
		} else {
			listener.callback(0, new OrderInfo(UUID.randomUUID().toString(), info.getAmount(), 0));
		}
	}

	public void enterUserCenter(Context context, UCCallbackListener<String> listener) {
		Log.d("UCGameSDK", "stand-in user center opened and closed, initialised=" + initialised);
		listener.callback(initialised ? 0 : NOT_INITIALISED, null);
	}
}
