// Part of the BTstack stand-in (no class of the BTstack binding): a simulated transfer PC, the PC program that
// exchanges files with the app's LATransferPC. It offers the transfer service (RX notifies, TX takes writes with
// response only) and is the client of the protocol: its requests go out as RX notifications, the app's answers come
// as TX writes. Each time the app enables notifications on RX it runs one session: protocol version, device name,
// the phone's files of one type (count, then name and size, the file in windows of 8 packets and its MD5 for each),
// then each of its own files pushed to the phone in windows of 8 and checked with its MD5. It logs each step and
// stops at the first answer it doesn't expect.
package com.bluekitchen.btstack;

import android.util.Log;

import ch.hamilton.arcair.device.LATransferPC;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PCPeer extends Peer {

	private static final String TAG = "PCPeer";

	private static final int PROPERTY_WRITE = 0x08;
	private static final int PROPERTY_NOTIFY = 0x10;

	private static final int WINDOW = 8;
	private static final int DATA_PER_PACKET = 18;

	private final GATTCharacteristic rx;
	private final GATTCharacteristic tx;
	/** Type code of the phone's files the PC fetches. */
	private byte fetchType = LATransferPC.FileType_cal.getData();
	private final List<PushFile> pushes = new ArrayList<PushFile>();

	private BTstack btstack;
	private int connectionHandle;
	private boolean running;
	// fetching: file count, current file index, name, size, the bytes received
	private int fileCount;
	private int fileIndex;
	private byte[] fileName;
	private int fileSize;
	private ByteArrayOutputStream received;
	// pushing: current push and the first packet of the window sent
	private int pushIndex;
	private int windowStart;

	/** A file of the PC's to push. */
	private static class PushFile {
		final byte type;
		final byte[] name;
		final byte[] content;

		PushFile(byte type, byte[] name, byte[] content) {
			this.type = type;
			this.name = name;
			this.content = content;
		}
	}

	PCPeer(String[] words) {
		super(new BD_ADDR(words[1]), new GATTService(new BT_UUID(LATransferPC.HamiltonSensors_TransferService_ServiceUUID)));
		for (int i = 2; i < words.length; i++) {
			if (words[i].equals("fetch")) {
				fetchType = (byte) Integer.parseInt(words[++i], 16);
			} else {
				i = option(words, i);
			}
		}
		rx = new GATTCharacteristic(new BT_UUID(LATransferPC.HamiltonSensors_TransferRXChannel_CharacteristicUUID), 0x22, PROPERTY_NOTIFY);
		tx = new GATTCharacteristic(new BT_UUID(LATransferPC.HamiltonSensors_TransferTXChannel_CharacteristicUUID), 0x24, PROPERTY_WRITE);
		characteristics.add(rx);
		characteristics.add(tx);
	}

	/** "push <type code, hex> <name> <content>" */
	@Override
	void addLine(String line) {
		String[] parts = line.split("\\s+", 4);
		if (!parts[0].equals("push")) {
			throw new IllegalArgumentException("unknown pc line " + line);
		}
		pushes.add(new PushFile((byte) Integer.parseInt(parts[1], 16), name8(parts[2]),
				parts[3].getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	byte[] read(GATTCharacteristic characteristic) {
		return new byte[0];
	}

	@Override
	void configure(BTstack btstack, int connectionHandle, GATTCharacteristic characteristic, int configuration) {
		if (characteristic.getValueHandle() == rx.getValueHandle()) {
			this.btstack = btstack;
			this.connectionHandle = connectionHandle;
			running = configuration != 0;
			if (running) {
				Log.i(TAG, "session starts");
				send(0x20);
			}
		}
	}

	/** An answer of the app; the command codes and layouts as LATransferPC writes them. */
	@Override
	void write(GATTCharacteristic characteristic, byte[] value) {
		if (!running || characteristic.getValueHandle() != tx.getValueHandle()) {
			return;
		}
		switch (value[0]) {
		case (byte) 0xA0: // protocol version: int32
			Log.i(TAG, "protocol version " + ByteBuffer.wrap(value, 1, 4).getInt());
			send(0x30);
			break;
		case (byte) 0xB0: // device name: 19 ASCII bytes
			Log.i(TAG, "device name " + new String(value, 1, 19, StandardCharsets.US_ASCII).trim());
			send(0x35, fetchType);
			break;
		case (byte) 0xB5: // file count: type (FF: unknown), int32
			fileCount = value[1] == fetchType ? ByteBuffer.wrap(value, 2, 4).getInt() : 0;
			Log.i(TAG, fileCount + " files of type " + fetchType + " on the phone");
			fileIndex = 0;
			nextFile();
			break;
		case (byte) 0xB8: // name and attributes: type, index, name8, int32 date, int32 size
			if (value[1] != fetchType) {
				stop("file " + fileIndex + " not listed");
				break;
			}
			fileName = Arrays.copyOfRange(value, 3, 11);
			fileSize = ByteBuffer.wrap(value, 15, 4).getInt();
			received = new ByteArrayOutputStream();
			send(concat(new byte[] {0x31, fetchType}, fileName));
			break;
		case (byte) 0xB1: // file packet: index, data
			int packets = received.size() / DATA_PER_PACKET;
			if (value[1] != (byte) packets) {
				stop("packet " + (value[1] & 0xFF) + " instead of " + packets);
				break;
			}
			received.write(value, 2, value.length - 2);
			if (received.size() >= fileSize) {
				send(concat(new byte[] {0x32, fetchType}, fileName));
			} else if ((packets + 1) % WINDOW == 0) {
				send(0xB1, 0x00, packets + 1 - WINDOW);
			}
			break;
		case (byte) 0xB2: // hash: type, MD5
			if (!Arrays.equals(Arrays.copyOfRange(value, 2, 18), md5(received.toByteArray()))) {
				stop("MD5 of " + text(fileName) + " doesn't match");
				break;
			}
			Log.i(TAG, "received " + text(fileName) + ", " + fileSize + " bytes, MD5 matches");
			fileIndex++;
			nextFile();
			break;
		case (byte) 0xD0: // put-file status: type, name8, status (00 new, 10 overwrite)
			if (value[10] != 0x00 && value[10] != 0x10) {
				stop("put-file refused");
				break;
			}
			windowStart = 0;
			sendWindow();
			break;
		case (byte) 0xD1: // window status: status (01: failed, send it again), first index
			if (value[2] != (byte) windowStart) {
				stop("window " + (value[2] & 0xFF) + " instead of " + windowStart);
				break;
			}
			if (value[1] == 0x00) {
				windowStart += WINDOW;
			}
			PushFile push = pushes.get(pushIndex);
			if (windowStart * DATA_PER_PACKET < push.content.length) {
				sendWindow();
			} else {
				send(concat(new byte[] {0x52, push.type}, md5(push.content)));
			}
			break;
		case (byte) 0xD2: // hash check: type, name8, status (00 match)
			if (value[10] != 0x00) {
				stop("pushed file's MD5 doesn't match");
				break;
			}
			Log.i(TAG, "pushed " + text(pushes.get(pushIndex).name) + ", MD5 matches");
			pushIndex++;
			nextPush();
			break;
		default:
			stop("unexpected answer " + (value[0] & 0xFF));
		}
	}

	private void nextFile() {
		if (fileIndex < fileCount) {
			send(0x38, fetchType, fileIndex);
		} else {
			pushIndex = 0;
			nextPush();
		}
	}

	private void nextPush() {
		if (pushIndex == pushes.size()) {
			running = false;
			Log.i(TAG, "session complete");
			return;
		}
		PushFile push = pushes.get(pushIndex);
		send(concat(concat(new byte[] {0x50, push.type}, push.name),
				ByteBuffer.allocate(4).putInt(push.content.length).array()));
	}

	/** The packets of the window from windowStart on: index, at most 18 bytes of the file (an empty file: one packet). */
	private void sendWindow() {
		byte[] content = pushes.get(pushIndex).content;
		for (int i = windowStart; i < windowStart + WINDOW && (i == 0 || i * DATA_PER_PACKET < content.length); i++) {
			send(concat(new byte[] {0x51, (byte) i}, Arrays.copyOfRange(content, i * DATA_PER_PACKET,
					Math.min(content.length, (i + 1) * DATA_PER_PACKET))));
		}
	}

	private void stop(String why) {
		running = false;
		Log.e(TAG, "session stopped: " + why);
	}

	private void send(int... bytes) {
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			value[i] = (byte) bytes[i];
		}
		send(value);
	}

	private void send(byte[] value) {
		btstack.notify(connectionHandle, rx, value);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** The name as 8 ASCII bytes, padded with spaces. */
	private static byte[] name8(String name) {
		return String.format("%-8s", name).getBytes(StandardCharsets.US_ASCII);
	}

	private static String text(byte[] name) {
		return new String(name, StandardCharsets.US_ASCII).trim();
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
