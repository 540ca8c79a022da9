/*
 * Holds eight int counters, each with a getter and a setter. The constructor zeroes them through
 * reset, and reset can zero them again later. clone returns a separate object, and because every
 * field is a primitive int, changing the copy never changes the original.
 */
package jp.co.norrevia.jibunmain.model;

public class CounterSet implements Cloneable {
    private int epsilon;
    private int eta;
    private int alpha;
    private int zeta;
    private int theta;
    private int beta;
    private int delta;
    private int gamma;

    public CounterSet(){
        this.reset();
    }

    public void setTheta(int theta) {
        this.theta = theta;
    }

    public void reset() {
        this.alpha = 0;
        this.beta = 0;
        this.gamma = 0;
        this.delta = 0;
        this.epsilon = 0;
        this.zeta = 0;
        this.eta = 0;
        this.theta = 0;
    }
    
    public void setEta(int eta) {
        this.eta = eta;
    }

    public int getTheta() {
        return this.theta;
    }

    public void setBeta(int beta) {
        this.beta = beta;
    }

    /**
     * A shallow copy through Object.clone is enough here, because the class has no reference
     * fields. If super.clone throws, the message is logged and null is returned, so callers must
     * handle null.
     */
    public CounterSet clone() {
        CounterSet copy = null;
        try {
            copy = (CounterSet)super.clone();
        } catch (Exception ex) {
            DebugLog.logError(ex.getMessage());
        }
        return copy;
    }

    public int getEta() {
        return this.eta;
    }

    public void setEpsilon(int epsilon) {
        this.epsilon = epsilon;
    }

    public int getBeta() {
        return this.beta;
    }

    public void setZeta(int zeta) {
        this.zeta = zeta;
    }

    public int getEpsilon() {
        return this.epsilon;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public int getZeta() {
        return this.zeta;
    }

    public void setGamma(int gamma) {
        this.gamma = gamma;
    }

    public int getDelta() {
        return this.delta;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getGamma() {
        return this.gamma;
    }

    public int getAlpha() {
        return this.alpha;
    }
}
