package dualsim.common;

/** Stand-in for the carrier SDK's order check result: errCode 0 means checked. */
public class OrderCheckResult {
    public int errCode;
    public boolean isKingCard;

    public OrderCheckResult(int errCode, boolean isKingCard) {
        this.errCode = errCode;
        this.isKingCard = isKingCard;
    }
}
