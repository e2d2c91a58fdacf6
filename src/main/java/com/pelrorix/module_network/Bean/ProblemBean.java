/*
 * Serializable holder of an int mode and boxed start and end times; the times read as null when
 * unset.
 */
package com.pelrorix.module_network.Bean;

import java.io.Serializable;

public class ProblemBean implements Serializable {
    int mode;
    Long startTime;
    Long endTime;

    public int getMode() {
        return mode;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }
}
