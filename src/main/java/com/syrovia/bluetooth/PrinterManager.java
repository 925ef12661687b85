/*
 * Defines the printer-manager contract: connection, printing and lifecycle methods, the state and
 * result enums reported through PrinterCallback, and value types for printer addresses and NFC tag
 * data. PrinterNfcInfo.parseNfcIntent checks a framed NFC payload and decodes it into a device
 * type, name, MAC address, address-type code, dpi and width. Its toPrinterAddress turns that data
 * into a PrinterAddress through PrinterExt.ConnectTypeMapper. PrinterHelper builds PrinterAddress
 * lists from the system's bonded Bluetooth devices, always tagged SPP, and returns
 * BluetoothPrinter.getInstance() as the default manager.
 */
package com.syrovia.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syrovia.adapter.BluetoothUtils;
import com.syrovia.common.DataUtils;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;


abstract public interface PrinterManager {
	public enum ConnectType {
		SPP,
		BLE,
		WiFi,
		;
	}

	/**
	 * Printer address value made of a MAC string, a connection type and an optional display name;
	 * equality ignores the display name.
	 */
	public static class PrinterAddress implements Cloneable {
		public final String macAddress;
		public final PrinterManager.ConnectType addressType;
		public final String shownName;

		public PrinterAddress(String macAddress, PrinterManager.ConnectType addressType) {
			this(null, macAddress, addressType);
		}

		public PrinterAddress(String shownName, String macAddress, PrinterManager.ConnectType addressType) {
			this.macAddress = macAddress;
			this.addressType = addressType;
			this.shownName = shownName;
		}

		public boolean hasMacAddress() {
			return ! TextUtils.isEmpty(macAddress);
		}

		public boolean matchesMacAddress(String address) {
			// The comparison ignores case, so "aa:bb:cc:dd:ee:ff" matches "AA:BB:CC:DD:EE:FF". A
			// null or empty argument never matches, and a null macAddress matches nothing because
			// equalsIgnoreCase(null) is false.
			return (TextUtils.isEmpty(address)) ? false : address.equalsIgnoreCase(macAddress);
		}

		public PrinterAddress copy() {
			PrinterAddress c = null;
			try {
				// Shallow clone: the copy shares the same strings and enum value as the original.
				c = (PrinterAddress)PrinterAddress.super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return c;
		}

		@Override
		public Object clone() {
			return copy();
		}

		@Override
		public boolean equals(Object o) {
			boolean ret = this == o;
			if(! ret && o != null) {
				try {
					if(o instanceof PrinterAddress) {
						PrinterAddress address = (PrinterAddress)o;
						// Against another PrinterAddress, both the connection type and the MAC
						// must match; a plain String is compared as a MAC alone.
						ret = (addressType == address.addressType) && matchesMacAddress(address.macAddress);
					} else if(o instanceof String) {
						ret = matchesMacAddress((String)o);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ret;
		}

		@Override
		public String toString() {
			return "PrinterAddress [shownName=" + shownName
					+ ", macAddress=" + macAddress
					+ ", addressType=" + addressType
					+ "]";
		}
	}

	/**
	 * Device description read from an NFC tag. The constructor is protected, so code outside the
	 * package and its subclasses obtains instances through parseNfcIntent.
	 */
	public static class PrinterNfcInfo implements Cloneable {
		public final int deviceType;
		public final String deviceName;
		public final String deviceAddress;
		public final int addressType;
		public final int dpi;
		public final int width;

		protected PrinterNfcInfo(int deviceType, String deviceName,
				String deviceAddress, int addressType, int dpi, int width) {
			this.deviceType = deviceType;
			this.deviceName = deviceName;
			this.deviceAddress = deviceAddress;
			this.addressType = addressType;
			this.dpi = dpi;
			this.width = width;
		}

		public static PrinterNfcInfo parseNfcIntent(Intent intent) {
			PrinterNfcInfo ret = null;
			if(intent == null) {
				return ret;
			}

			NdefMessage[] msgs = null;
			// Only the first NDEF message in the intent is used, and only its first record's
			// payload is decoded; a missing or empty extra yields null.
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null && rawMsgs.length > 0 && rawMsgs[0] != null) {
				NdefMessage msg = (NdefMessage)rawMsgs[0];
				msgs = new NdefMessage[] { msg };
			}
			if(msgs == null) {
				return ret;
			}

			// Frame: 0xAA header, length byte (excluding header, length and trailer), 0xBB trailer
			byte[] payload = msgs[0].getRecords()[0].getPayload();
			// Rejects payloads shorter than 9 bytes or lacking the 0xAA header and 0xBB trailer.
			// The length byte must also equal the total length minus 3; a 49-byte payload, for
			// example, must carry 46 in byte 1.
			if(payload == null || payload.length < 9 || payload[0] != (byte)0xAA || payload[payload.length - 1] != (byte)0xBB
					|| (payload[1] & 0xFF) != payload.length - 3) {
				return ret;
			}
			// The fields read below reach byte 47, and the trailer follows, so at least 49 bytes
			// are needed; a well-framed but shorter payload also returns null.
			if(payload.length < 49) {
				return ret;
			}
			// Both arguments are 24, so the name is decoded from bytes 24 through 47.
			String deviceName = StringUtils.fromBytes(payload, 24, 24);
			// The MAC is stored with its bytes reversed: if bytes 2 through 7 hold 01 02 03 04 05
			// 06, the address formats as "06:05:04:03:02:01".
			String deviceAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
					payload[7] & 0xFF, payload[6] & 0xFF, payload[5] & 0xFF,
					payload[4] & 0xFF, payload[3] & 0xFF, payload[2] & 0xFF);

			// The device type comes from byte 10 and the address-type code from byte 15, each read
			// as unsigned. Dpi is built from bytes 11 and 12, and width from bytes 13 and 14,
			// through DataUtils.bytesToInt.
			ret = new PrinterNfcInfo(payload[10] & 0xFF, deviceName, deviceAddress,
					payload[15] & 0xFF, DataUtils.bytesToInt(payload[11], payload[12]), DataUtils.bytesToInt(payload[13], payload[14]));
			return ret;
		}

		public PrinterAddress toPrinterAddress() {
			// The tag's device name becomes the shown name, and its address-type code is mapped
			// through ConnectTypeMapper.fromCode, so a code of 0xf0 gives a WiFi address and 0x14
			// a BLE one.
			return new PrinterAddress(deviceName, deviceAddress, PrinterExt.ConnectTypeMapper.fromCode(addressType));
		}

		public PrinterNfcInfo copy() {
			PrinterNfcInfo c = null;
			try {
				c = (PrinterNfcInfo)PrinterNfcInfo.super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return c;
		}

		@Override
		public Object clone() {
			return copy();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null)
				return false;
			try {
				// An argument that is not a PrinterNfcInfo makes the cast throw; the exception is
				// caught and printed, and the method returns false.
				PrinterNfcInfo other = (PrinterNfcInfo) o;
				return true
						&& this.addressType == other.addressType
						&& StringUtils.isEqual(this.deviceName, other.deviceName)
						&& StringUtils.isEqual(this.deviceAddress, other.deviceAddress)
						&& this.dpi == other.dpi
						&& this.deviceType == other.deviceType
						&& this.width == other.width
						;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		@SuppressLint("DefaultLocale")
		public String toString() {
			return "PrinterNfcInfo [deviceType=" + deviceType
					+ ", deviceName=" + deviceName
					+ ", deviceAddress=" + deviceAddress
					+ ", deviceAddrType=" + addressType
					+ ", deviceDPI=" + dpi
					+ ", deviceWidth=" + width
					+ "]";
		}
	}

	enum ConnectionState {
		Connecting,
		Connected,
		Connected2,
		Printing,
		Working,
		Disconnected,
		;
	}

	enum AdapterState {
		AdapterEnabling,
		AdapterEnabled,
		AdapterDisabled,
		DeviceBonding,
		DeviceBonded,
		DeviceUnbonded,
		;
	}

	enum CopyState {
		Connected,
		StartCopy,
		Success,
		Failed,
		;
	}

	enum PrintResult {
		OK,
		IsPrinting,
		IsRotating,
		VolTooLow,
		VolTooHigh,
		TphNotFound,
		TphTooHot,
		TphTooCold,
		TphOpened,
		CoverOpened,
		No_Paper,
		No_Ribbon,
		Unmatched_Ribbon,
		Usedup_Ribbon,
		Usedup_Ribbon2,
		Cancelled,
		Timeout,
		Other,
		;
	}

	enum PrintEventType {
		Start,
		Success,
		Success2,
		Failed,
		Cancelled,
		Timeout,
		Info,
		;
	}

	/**
	 * Events a manager reports: discovery with NFC info, connection state changes, print progress
	 * per copy, and adapter or bonding progress.
	 */
	interface PrinterCallback {
		void onPrinterDiscovery(PrinterAddress address, PrinterNfcInfo nfcInfo);
		void onStateChange(PrinterAddress address, ConnectionState state);

		void onPrintProgress(PrinterAddress address, Object obj, CopyState state, Object extra);

		void onProgressInfo(AdapterState state, Object obj);
	}

	interface EventListener {
		public void onEvent(PrintEventType event, Object value);
	}

	interface DataListener extends EventListener {
		public void onData(byte[] data);
	}

	abstract
	public boolean initialize(Context context, PrinterManager.PrinterCallback callback);

	abstract
	public boolean printBitmap(Bitmap bitmap, Bundle options);

	abstract
	public boolean printJob(BitmapSource source, Bundle options);

	abstract
	public boolean connectAddress(String address);

	abstract
	public boolean connectDevice(PrinterAddress address);

	abstract
	public boolean connectDeviceAndWait(PrinterAddress address);

	abstract
    public boolean connectAddressAndWait(String address);

	abstract
	public void quit();

	abstract
	public void disconnect();

	abstract
	public boolean reconnect();

	abstract
	public boolean reconnectAndWait();

	abstract
	public PrinterManager.ConnectionState getConnectionState();

	abstract
	public void cancel();

	abstract
	public PrinterNfcInfo getNfcInfo();

	/**
	 * Static helpers that build SPP PrinterAddress entries from bonded Bluetooth devices and
	 * supply the default manager.
	 */
	class PrinterHelper {

		public static PrinterManager getDefaultManager() {
			return BluetoothPrinter.getInstance();
		}

		/**
		 * Returns the bonded devices whose name matches any entry of names, ignoring case, either
		 * in full or in the short form from BluetoothUtils.getShortName. A null or empty name list
		 * disables filtering, and a null bonded set gives an empty list.
		 */
		public static List<PrinterManager.PrinterAddress> findDevicesByName(String names) {
			List<String> nameList = StringUtils.splitToList(names);
			Set<BluetoothDevice> spp = BluetoothUtils.getBondedDevices();
			List<PrinterManager.PrinterAddress> ret = new ArrayList<PrinterManager.PrinterAddress>();
			if (spp == null) {
				return ret;
			}
			for (BluetoothDevice device : spp) {
				if (nameList != null && nameList.size() > 0) {
					String shortName = BluetoothUtils.getShortName(device.getName());
					for (String name : nameList) {
						if (name.equalsIgnoreCase(shortName) || name.equalsIgnoreCase(device.getName())) {
							ret.add(new PrinterManager.PrinterAddress(device.getName(), device.getAddress(), PrinterManager.ConnectType.SPP));
							// Stops at the first matching name, so each device is added at most
							// once even when several names match it.
							break;
						}
					}
				} else {
					ret.add(new PrinterManager.PrinterAddress(device.getName(), device.getAddress(), PrinterManager.ConnectType.SPP));
				}
			}
			return ret;
		}

		public static PrinterManager.PrinterAddress getFirstPairedDevice() {
			Set<BluetoothDevice> spp = BluetoothUtils.getBondedDevices();
			if (spp != null && spp.size() > 0) {
				for (BluetoothDevice device : spp) {
					// Returns on the first iteration, so the result is whichever device the set
					// yields first; with no bonded devices, or a null set, null is returned.
					return new PrinterManager.PrinterAddress(device.getName(), device.getAddress(), PrinterManager.ConnectType.SPP);
				}
			}
			return null;
		}

		public static List<PrinterAddress> listPairedDevices() {
			// Passes null names; provided StringUtils.splitToList returns null or an empty list
			// for null, no name filter applies and every bonded device is listed.
			return findDevicesByName(null);
		}
	}
}
