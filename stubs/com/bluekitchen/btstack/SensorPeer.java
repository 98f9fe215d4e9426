// Part of the BTstack stand-in (no class of the BTstack binding): a simulated sensor. It offers the sensor service
// with the TX and RX characteristics LASensor looks for, holds its Modbus registers as 16-bit words in register order,
// answers each request frame written to TX from what it holds, and keeps the answer for the next read of RX.
package com.bluekitchen.btstack;

import ch.hamilton.arcair.AdvertiserPacket;
import ch.hamilton.arcair.LAConstants;
import ch.hamilton.arcair.LAHelpers;
import ch.hamilton.arcair.device.LASensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SensorPeer extends Peer {

	private static final int PROPERTY_READ = 0x02;
	private static final int PROPERTY_WRITE = 0x08;

	// Modbus exception codes
	private static final int ILLEGAL_FUNCTION = 0x01;
	private static final int ILLEGAL_ADDRESS = 0x02;
	private static final int ILLEGAL_VALUE = 0x03;

	/** Data bytes a response carries at most: a 20-byte ATT value less the 3-byte header. */
	private static final int MAX_DATA = 17;

	private final GATTCharacteristic tx;
	private final GATTCharacteristic rx;

	/** Register address to the word's 2 bytes. */
	private final Map<Integer, byte[]> words = new HashMap<Integer, byte[]>();
	/** Registers whose line gave several values: each read of them steps to the next. */
	private final List<Steps> steps = new ArrayList<Steps>();
	private final Map<Integer, String> productionData = new HashMap<Integer, String>();
	private Integer password;
	private boolean locked;
	private byte[] response = new byte[0];

	private static class Steps {
		final int address;
		final List<byte[]> values;
		int next;

		Steps(int address, List<byte[]> values) {
			this.address = address;
			this.values = values;
		}
	}

	SensorPeer(String[] words) {
		super(new BD_ADDR(words[1]), new GATTService(new BT_UUID(LASensor.HamiltonSensors_SensorService_ServiceUUID)));
		for (int i = 2; i < words.length; i++) {
			if (words[i].equals("password")) {
				password = Integer.valueOf(words[++i]);
			} else if (words[i].equals("locked")) {
				locked = true;
			} else {
				i = option(words, i);
			}
		}
		tx = new GATTCharacteristic(new BT_UUID(LASensor.HamiltonSensors_TXChannel_CharacteristicUUID), 0x12, PROPERTY_WRITE);
		rx = new GATTCharacteristic(new BT_UUID(LASensor.HamiltonSensors_RXChannel_CharacteristicUUID), 0x14, PROPERTY_READ);
		characteristics.add(tx);
		characteristics.add(rx);
	}

	/**
	 * "production <field> <text>" or "<register> <type> <value> [| <value> ...]", the types being
	 * "ascii <words> <text>", "float", "int", "bits" (8 hex digits, big-endian bit order), "hex" (register bytes);
	 * a value of the numeric types may list several numbers, filling consecutive words.
	 */
	@Override
	void addLine(String line) {
		String[] parts = line.split("\\s+", 3);
		if (parts[0].equals("production")) {
			productionData.put(Integer.valueOf(parts[1]), parts.length > 2 ? parts[2] : "");
			return;
		}
		int address = Integer.parseInt(parts[0]);
		String values = parts[2];
		int asciiWords = 0;
		if (parts[1].equals("ascii")) {
			String[] ascii = values.split("\\s+", 2);
			asciiWords = Integer.parseInt(ascii[0]);
			values = ascii.length > 1 ? ascii[1] : "";
		}
		List<byte[]> encoded = new ArrayList<byte[]>();
		for (String value : values.split("\\|")) {
			encoded.add(encode(parts[1], value.trim(), asciiWords));
		}
		store(address, encoded.get(0));
		if (encoded.size() > 1) {
			steps.add(new Steps(address, encoded));
		}
	}

	/** Register order as the app's *FromModbusRegisters* decoders read it. */
	private static byte[] encode(String type, String value, int asciiWords) {
		byte[] bytes = new byte[0];
		if (type.equals("ascii")) {
			String text = LAHelpers.paddingStringWithWhiteSpaces(value, 2 * asciiWords);
			for (int i = 0; i < text.length(); i += 16) {
				bytes = LAHelpers.concatenateByteArrays(bytes, LAHelpers.asciiStringForModbusRegistersToByteArray(
						text.substring(i, Math.min(i + 16, text.length()))));
			}
			return Arrays.copyOf(bytes, 2 * asciiWords);
		}
		for (String number : value.split("\\s+")) {
			byte[] item;
			if (type.equals("float")) {
				item = LAHelpers.exchangeByteArray(LAHelpers.floatToByteArray(Float.parseFloat(number)), 0, 4);
			} else if (type.equals("int")) {
				item = LAHelpers.intForModbusRegistersToByteArray(Integer.parseInt(number));
			} else if (type.equals("bits")) {
				item = LAHelpers.exchangeByteArray(LAHelpers.hexStringToByteArray(number), 0, 4);
			} else if (type.equals("hex")) {
				item = LAHelpers.hexStringToByteArray(number);
			} else {
				throw new IllegalArgumentException("unknown type " + type);
			}
			bytes = LAHelpers.concatenateByteArrays(bytes, item);
		}
		return bytes;
	}

	private void store(int address, byte[] data) {
		for (int i = 0; 2 * i < data.length; i++) {
			words.put(address + i, Arrays.copyOfRange(data, 2 * i, 2 * i + 2));
		}
	}

	/** The bytes of n words from address on, or null if the sensor doesn't hold one of them. */
	private byte[] registers(int address, int n) {
		byte[] data = new byte[2 * n];
		for (int i = 0; i < n; i++) {
			byte[] word = words.get(address + i);
			if (word == null) {
				return null;
			}
			System.arraycopy(word, 0, data, 2 * i, 2);
		}
		return data;
	}

	private byte[] registersOrZeros(int address, int n) {
		byte[] data = registers(address, n);
		return data != null ? data : new byte[2 * n];
	}

	/**
	 * [17][0x07][sensor service UUID, least significant byte first] [21][0xFF][manufacturer data: status (the OR of
	 * the active warnings and errors folded to 4 bytes), the first 8 bytes of measurement values 1 and 6]
	 */
	@Override
	byte[] advertisingData() {
		byte[] data = Arrays.copyOf(super.advertisingData(), 20 + AdvertiserPacket.MANUFACTURER_DATA_LENGTH);
		data[18] = (byte) (1 + AdvertiserPacket.MANUFACTURER_DATA_LENGTH);
		data[19] = (byte) AdvertiserPacket.AD_TYPE_MANUFACTURER_DATA;
		byte[] warnings = registersOrZeros(LAConstants.hamiltonSensors_Modbus_CurrentlyActiveWarningsRegister,
				LAConstants.hamiltonSensors_Modbus_CurrentlyActiveWarningsLength);
		byte[] errors = registersOrZeros(LAConstants.hamiltonSensors_Modbus_CurrentlyActiveErrorsRegister,
				LAConstants.hamiltonSensors_Modbus_CurrentlyActiveErrorsLength);
		for (int i = 0; i < 16; i++) {
			data[20 + AdvertiserPacket.STATUS_OFFSET + i % 4] |= warnings[i] | errors[i];
		}
		System.arraycopy(registersOrZeros(LAHelpers.getRegisterAddressForValueOfMeasurementValue(1), 4), 0,
				data, 20 + AdvertiserPacket.HMG1_OFFSET, 8);
		System.arraycopy(registersOrZeros(LAHelpers.getRegisterAddressForValueOfMeasurementValue(6), 4), 0,
				data, 20 + AdvertiserPacket.HMG6_OFFSET, 8);
		return data;
	}

	@Override
	byte[] read(GATTCharacteristic characteristic) {
		return characteristic.getValueHandle() == rx.getValueHandle() ? response : new byte[0];
	}

	@Override
	void write(GATTCharacteristic characteristic, byte[] value) {
		if (characteristic.getValueHandle() == tx.getValueHandle()) {
			response = answer(value);
		}
	}

	/**
	 * Read [00][aH][aL][n] → [00][aH][aL][data, at most 17 bytes]; write [10][aH][aL][n][2n bytes] → [10][aH][aL][n];
	 * production data [50][6A][field] → [50][6A][field][ASCII, at most 17 bytes]; an exception is
	 * [20 (reads) or 30 (writes)][request bytes 1 and 2][code].
	 */
	private byte[] answer(byte[] request) {
		byte function = request[0];
		int address = ((request[1] & 0xFF) << 8) | (request[2] & 0xFF);
		int n = request.length > 3 ? request[3] & 0xFF : 0;
		if (locked) {
			return exception(function == LAConstants.hamiltonSensors_FunctionCode_Write
					? LAConstants.hamiltonSensors_FunctionCode_WriteException
					: LAConstants.hamiltonSensors_FunctionCode_ReadException,
					request, LAConstants.hamiltonSensors_Modbus_ExceptionCode_SensorLocked);
		}
		if (function == LAConstants.hamiltonSensors_FunctionCode_Read) {
			for (Steps step : steps) {
				if (step.address < address + n && address <= step.address) {
					store(step.address, step.values.get(step.next));
					step.next = (step.next + 1) % step.values.size();
				}
			}
			byte[] data = registers(address, n);
			if (data == null) {
				return exception(LAConstants.hamiltonSensors_FunctionCode_ReadException, request, ILLEGAL_ADDRESS);
			}
			return LAHelpers.concatenateByteArrays(Arrays.copyOf(request, 3),
					Arrays.copyOf(data, Math.min(data.length, MAX_DATA)));
		}
		if (function == LAConstants.hamiltonSensors_FunctionCode_Write) {
			byte[] data = Arrays.copyOfRange(request, 4, 4 + 2 * n);
			if (registers(address, n) == null) {
				return exception(LAConstants.hamiltonSensors_FunctionCode_WriteException, request, ILLEGAL_ADDRESS);
			}
			if (address == LAConstants.hamiltonSensors_Modbus_OperatorLevelRegister) {
				// level code, then the password; only the code is kept
				if (password != null && password != LAHelpers.byteArrayFromModbusRegistersToInt(
						Arrays.copyOfRange(data, 4, 8))) {
					return exception(LAConstants.hamiltonSensors_FunctionCode_WriteException, request, ILLEGAL_VALUE);
				}
				data = Arrays.copyOf(Arrays.copyOf(data, 4), 2 * n);
			}
			store(address, data);
			return Arrays.copyOf(request, 4);
		}
		if (function == LAConstants.hamiltonSensors_FunctionCode_ReadProductionData) {
			String text = productionData.get(request[2] & 0xFF);
			if (text == null) {
				return exception(LAConstants.hamiltonSensors_FunctionCode_ReadException, request, ILLEGAL_ADDRESS);
			}
			byte[] ascii = LAHelpers.asciiStringToByteArray(text);
			return LAHelpers.concatenateByteArrays(Arrays.copyOf(request, 3),
					Arrays.copyOf(ascii, Math.min(ascii.length, MAX_DATA)));
		}
		return exception(LAConstants.hamiltonSensors_FunctionCode_ReadException, request, ILLEGAL_FUNCTION);
	}

	private static byte[] exception(byte function, byte[] request, int code) {
		return new byte[] {function, request[1], request[2], (byte) code};
	}
}
