/*
 * Groups seven HMConfortTimesDays schedules, one per weekday; the fields are declared out of
 * calendar order, which has no effect since each is reached by its name.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

/**
 * As above.. contains DCB programming information
 *
 */
public class HMComfortTimes {
    public HMConfortTimesDays tuesday;
    public HMConfortTimesDays sunday;
    public HMConfortTimesDays thursday;
    public HMConfortTimesDays saturday;
    public HMConfortTimesDays wednesday;
    public HMConfortTimesDays monday;
    public HMConfortTimesDays friday;
}
