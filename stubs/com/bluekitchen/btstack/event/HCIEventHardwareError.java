// Stand-in for the BTstack Java binding's HCIEventHardwareError (com.bluekitchen.btstack.event): the controller's
// hardware error event; the stand-in's simulated radio has none and never sends it.
package com.bluekitchen.btstack.event;

import com.bluekitchen.btstack.Packet;

public class HCIEventHardwareError extends Packet {
}
