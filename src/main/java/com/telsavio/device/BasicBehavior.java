/*
 * Three coarse behaviour groups; VehicleType assigns one to each vehicle type.
 */
package com.telsavio.device;

public enum BasicBehavior 
{
	BUILD,
	CIRCLE,
	DRAG;
}
