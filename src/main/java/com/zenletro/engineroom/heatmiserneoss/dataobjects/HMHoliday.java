package com.zenletro.engineroom.heatmiserneoss.dataobjects;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Holiday object with a start & end date and set of devices
 *
 */
public class HMHoliday implements Serializable {

    /** The holiday name */
    public String name = "";
    /** Start date of this holiday */
    public Date startDate;
    /** End date of this holiday */
    public Date endDate;
    /** A collection of room names */
    public HashMap<String, String> rooms;

    /**
     * Default constructor
     */
    public HMHoliday() {

    }
}
