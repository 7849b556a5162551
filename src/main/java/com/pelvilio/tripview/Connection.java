/*
 * Mutable holder tying two stations to a name and a fraction; StationMap.parseConnection fills it
 * and routeBetween reads it.
 */
package com.pelvilio.tripview;

public class Connection {
    private Callout from;
    private Callout to;
    private String name;
    /**
     * Position between from and to, used as fromDist + (toDist - fromDist) * fraction, so 0 means
     * at from.
     */
    private float fraction;

    public Callout getTo() {
        return to;
    }

    public void setFrom(Callout fromStation) {
        this.from = fromStation;
    }

    public float getFraction() {
        return fraction;
    }

    public Callout getFrom() {
        return from;
    }

    public void setTo(Callout toStation) {
        this.to = toStation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
    }
}
