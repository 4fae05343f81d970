/*
 * Gson-mapped set of thermostat mode flags. Each @SerializedName maps a JSON key containing spaces
 * or capitals to a Java field. A key missing from the JSON leaves its field at the default of
 * false.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

import com.google.gson.annotations.SerializedName;

public class HMStatMode {
    @SerializedName("FLOOR SENSOR")
    public boolean floor_sensor = false;
    @SerializedName("MODULATING")
    public boolean modulating = false;
    @SerializedName("REMOTE AIR SENSOR")
    public boolean remote_air_sensor = false;
    @SerializedName("THERMOSTAT")
    public boolean thermostat = false;
    @SerializedName("TIMECLOCK")
    public boolean timeclock = false;
}
