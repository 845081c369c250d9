/*
 * Maps the integer vehicle type the unit reports to a named type and its coarse BasicBehavior,
 * which DeviceCapabilities uses to gate features. A static table keyed by wire number is filled
 * from every constant when the enum loads, and toType looks numbers up in it.
 */
package com.telsavio.device;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public enum VehicleType
{
    BUILD               (0, BasicBehavior.BUILD),
    CIRCLE_TRACK_ASPHALT(1, BasicBehavior.CIRCLE),
    CIRCLE_TRACK_DIRT   (2, BasicBehavior.CIRCLE),
    DRAG                (3, BasicBehavior.DRAG),
    PULLING_TRUCK       (4, BasicBehavior.DRAG),
    ROAD_RACE           (5, BasicBehavior.CIRCLE),
    RALLY               (6, BasicBehavior.DRAG),
    OFF_ROAD            (7, BasicBehavior.DRAG);

    private static Logger _LOG = Logger.getLogger("global");
    private static Map<Integer, VehicleType> _types;
    static
    {
        _types = new HashMap<Integer, VehicleType>();
        for (VehicleType type : VehicleType.values())
        {
            // Wire numbers must stay unique: a duplicate would overwrite the earlier entry and
            // leave that constant unreachable through toType.
            _types.put(type.getWireType(), type);
        }
    }

    private final int _wireType;
    private final BasicBehavior _behavior;

    VehicleType(int wireType, BasicBehavior behavior)
    {
        _wireType = wireType;
        _behavior = behavior;
    }

    public int getWireType()
    {
        return _wireType;
    }

    public BasicBehavior getBehavior()
    {
        return _behavior;
    }

    /**
     * An unknown number falls back to BUILD after a warning, so callers never get null, e.g. 8
     * gives BUILD.
     */
    static VehicleType toType(int wireType)
    {
        VehicleType vtype = _types.get(wireType);
        if (vtype == null)
        {
            _LOG.warning("don't know how to handle type " +  wireType +
                         " Defaulting to " + BUILD.getWireType());
            vtype = BUILD;
        }

        return vtype;
    }
}
