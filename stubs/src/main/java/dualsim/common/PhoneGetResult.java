package dualsim.common;

/** Stand-in for the carrier SDK's phone-number result (error code 0 means found). */
public class PhoneGetResult {
    private final int errorCode;
    private final String phoneNumber;

    public PhoneGetResult(int errorCode, String phoneNumber) {
        this.errorCode = errorCode;
        this.phoneNumber = phoneNumber;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
