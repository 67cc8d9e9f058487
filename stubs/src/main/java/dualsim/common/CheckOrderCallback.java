package dualsim.common;

/** Stand-in for the carrier SDK's callback of an order (carrier plan) check. */
public interface CheckOrderCallback {
    void onFinish(OrderCheckResult result);
}
