/*
 * Charge status snapshot: the charge state, the reason for heading to charge, and two boolean
 * flags.
 */
package com.elnolor.lib_iot_client.robot;

public class ChargeSt {
    public ChargeState chargeState;
    public ChargeGoingReason chargeGoingReason;
    public boolean isNeedHelp;
    public boolean isContinueClean;
}
