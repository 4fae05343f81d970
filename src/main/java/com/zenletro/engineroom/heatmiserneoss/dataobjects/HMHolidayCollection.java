package com.zenletro.engineroom.heatmiserneoss.dataobjects;

import java.io.Serializable;
import java.util.HashMap;

/**
 * HashMap of holiday objects for the application to use
 *
 */
public class HMHolidayCollection implements Serializable {
    /**
     * This is created in the constructor, so it is never null after construction.
     */
    public HashMap<Integer, HMHoliday> map;

    public HMHolidayCollection() {
        map = new HashMap<Integer, HMHoliday>();
    }
}
