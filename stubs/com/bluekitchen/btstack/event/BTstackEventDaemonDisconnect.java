// Stand-in for the BTstack Java binding's BTstackEventDaemonDisconnect (com.bluekitchen.btstack.event): the event of
// a lost daemon connection; the stand-in has no socket to lose and never sends it.
package com.bluekitchen.btstack.event;

import com.bluekitchen.btstack.Packet;

public class BTstackEventDaemonDisconnect extends Packet {
}
