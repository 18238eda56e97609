/*
 * Stand-in for the Alipay and WeChat Pay SDKs: paying needs the payment providers and their apps,
 * which are not here, so every payment answers unpaid. Only test code may set paid.
 */
package pay;

public class PaymentGateway {

	/** What every payment answers; false unless test code sets it. */
	public static boolean paid = false;

	/** Pays money (yuan, two decimals) for subject; true only when it was paid. */
	public static boolean pay(String subject, String money) {
		return paid;
	}
}
