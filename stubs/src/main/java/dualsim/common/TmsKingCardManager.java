package dualsim.common;

import android.content.Context;

/**
 * Stand-in for the carrier SDK's plan manager. The phone number and the plan come from the
 * carrier's network, which is not here: both queries answer E_NO_CARRIER.
 */
public class TmsKingCardManager {
    public static final int E_NO_CARRIER = -1;

    private static final TmsKingCardManager sInstance = new TmsKingCardManager();
    private TmsDualConfig config = new TmsDualConfig();

    public static TmsKingCardManager getInstance() {
        return sInstance;
    }

    public void setConfig(TmsDualConfig config) {
        this.config = config;
    }

    public void fetchPhoneNumber(PhoneNumberCallback callback) {
        if (callback != null) {
            callback.onFinish(new PhoneGetResult(E_NO_CARRIER, null));
        }
    }

    public void checkOrder(Context context, String phoneNumber, String providerId, String appKey, CheckOrderCallback callback) {
        if (callback != null) {
            callback.onFinish(new OrderCheckResult(E_NO_CARRIER, false));
        }
    }
}
