// Stand-in for the BTstack Java binding's Packet (com.bluekitchen.btstack.Packet): the base class of every event the
// stand-in BTstack delivers. Receivers tell the events apart by their class.
package com.bluekitchen.btstack;

public class Packet {
}
