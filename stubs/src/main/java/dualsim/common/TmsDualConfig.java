package dualsim.common;

/** Stand-in for the carrier SDK's settings: minimum intervals between repeated queries (ms). */
public class TmsDualConfig {
    public long phoneNumberSucInterval;
    public long phoneNumberFailInterval;
    public long kingCardCheckInterval;
}
