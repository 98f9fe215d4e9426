// Stand-in for the BTstack Java binding's PacketHandler (com.bluekitchen.btstack.PacketHandler): the receiver the
// stand-in BTstack delivers its events to, on the main looper.
package com.bluekitchen.btstack;

public interface PacketHandler {

	void handlePacket(Packet packet);
}
