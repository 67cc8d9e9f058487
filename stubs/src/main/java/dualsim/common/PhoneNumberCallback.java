package dualsim.common;

/** Stand-in for the carrier SDK's callback of a phone-number fetch. */
public interface PhoneNumberCallback {
    void onFinish(PhoneGetResult result);
}
