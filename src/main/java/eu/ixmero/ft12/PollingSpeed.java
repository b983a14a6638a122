/*
 * Three presets, each fixing four timing values in constructor order: poller sleep delay, inactive
 * maximum age, scheduler maximum age and alarms maximum age.
 */
package eu.ixmero.ft12;

public enum PollingSpeed {
    SLOW(30000, 600000, 3600000, 60000),
    NORMAL(3000, 60000, 600000, 20000),
    FAST(1000, 30000, 300000, 10000);

    /**
     * Cached because values() returns a new array on every call.
     */
    public static final PollingSpeed[] values = values();

    public int pollerSleepDelay;
    public int inactiveMaxAge;
    public int schedulerMaxAge;
    public int alarmsMaxAge;

    PollingSpeed(int pollerSleepDelay, int inactiveMaxAge, int schedulerMaxAge, int alarmsMaxAge) {
        this.pollerSleepDelay = pollerSleepDelay;
        this.inactiveMaxAge = inactiveMaxAge;
        this.schedulerMaxAge = schedulerMaxAge;
        this.alarmsMaxAge = alarmsMaxAge;
    }
}
