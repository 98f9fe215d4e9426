// Stand-in for the BTstack Java binding's BTstackEventVersion (com.bluekitchen.btstack.event): the daemon's version
// event, the answer to BTstackGetVersion (the stand-in's own version).
package com.bluekitchen.btstack.event;

import com.bluekitchen.btstack.Packet;

public class BTstackEventVersion extends Packet {

	private final int major;
	private final int minor;
	private final int revision;

	public BTstackEventVersion(int major, int minor, int revision) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRevision() {
		return revision;
	}
}
