// Stand-in for the BTstack Java binding's BTstackEventState (com.bluekitchen.btstack.event): the daemon's state
// event, sent on each power mode change: 0 off, 2 working.
package com.bluekitchen.btstack.event;

import com.bluekitchen.btstack.Packet;

public class BTstackEventState extends Packet {

	private final int state;

	public BTstackEventState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
