/*
 * Extends the printer manager contract with three additions: a two-way mapping between ConnectType
 * and integer address-type codes, a mutable record of a printer's full parameter set, and a
 * callback interface with extra progress events. ConnectTypeMapper.fromCode decodes the same codes
 * that PrinterNfcInfo carries. Each code that toCode produces maps back to the same type through
 * fromCode. PrinterParam copies its three supported-value arrays when they are set, and its equals
 * compares every field, with arrays compared by content. PrinterCallback2 adds notifications for
 * parameter changes, bonding, packet sending, discovery and parameter setting.
 */
package com.syrovia.bluetooth;

import android.annotation.SuppressLint;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.DataUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.packet.ByteBuffer;

import java.util.Arrays;

@SuppressLint("DefaultLocale")
public interface PrinterExt extends PrinterManager {
	/**
	 * Maps ConnectType to and from integer address-type codes: toCode gives WiFi 0xf0, BLE 0x14
	 * and SPP 0x10, and each of these decodes back to its own type through fromCode.
	 */
	abstract class ConnectTypeMapper {
		public static int toCode(ConnectType connectType) {
			// A null connectType throws NullPointerException here, because the switch is on a null
			// enum; the default branch folds any other value into the SPP code.
			switch (connectType) {
				case WiFi:
					return 0xf0;
				case BLE:
					return 0x14;
				case SPP:
				default:
					return 0x10;
			}
		}

		public static ConnectType fromCode(int code) {
			// The WiFi range 0xf0 to 0xf7 is tested before the BLE bit, so the order matters: 0xf4
			// has bit 0x04 set yet decodes as WiFi, while 0x14 decodes as BLE and 0x10 or 0x00 as
			// SPP.
			if (code >= 0xf0 && code < 0xf8) {
				return ConnectType.WiFi;
			} else if ((code & 0x04) == 0x04) {
				return ConnectType.BLE;
			} else {
				return ConnectType.SPP;
			}
		}
	}

	/**
	 * Mutable snapshot with public fields, holding a printer's identity and settings together with
	 * the gap types, motor modes and languages it supports.
	 */
	class PrinterParam implements Cloneable {
		public int deviceType;
		public String deviceName;
		public String deviceVersion;
		public String softwareVersion;
		public String deviceAddress;
		public int addressType;
		public int dpi;
		public int width;
		public int density;
		public int speed;
		public int gapType;
		public int gapLength;
		public int motorMode;
		public int autoPowerOffMins;
		public int language;
		public int[] supportedGapTypes;
		public int[] supportedMotorModes;
		public int[] supportedLanguages;
		public String seriesName;
		public String devIntName;
		public int peripheralFlags;
		public int hardwareFlags;
		public int softwareFlags;

		public PrinterParam(int deviceType, String deviceName, String deviceVersion,
				String softwareVersion, String deviceAddress, int addressType, int dpi, int width,
				int density, int speed, int gapType, int gapLength, int motorMode,
				int autoPowerOffMins, int language, int[] supportedGapTypes, int[] supportedMotorModes,
				int[] supportedLanguages, String seriesName, String devIntName, int peripheralFlags, int hardwareFlags, int softwareFlags) {
			this.deviceType = deviceType;
			this.deviceName = deviceName;
			this.deviceVersion = deviceVersion;
			this.softwareVersion = softwareVersion;
			this.deviceAddress = deviceAddress;
			this.addressType = addressType;
			this.dpi = dpi;
			this.width = width;
			this.density = density;
			this.speed = speed;
			this.gapType = gapType;
			this.gapLength = gapLength;
			this.motorMode = motorMode;
			this.autoPowerOffMins = autoPowerOffMins;
			this.language = language;
			// The setters copy the caller's arrays and replace null or empty input with a
			// zero-length array, so after construction these three fields are never null unless
			// they are assigned directly.
			setSupportedGapTypes(supportedGapTypes);
			setSupportedMotorModes(supportedMotorModes);
			setSupportedLanguages(supportedLanguages);

			this.seriesName = seriesName;
			this.devIntName = devIntName;
			this.peripheralFlags = peripheralFlags;
			this.hardwareFlags = hardwareFlags;
			this.softwareFlags = softwareFlags;
		}

		/**
		 * Object.clone makes a shallow copy, so the strings and the three arrays are shared with
		 * the original. To change a copy's arrays, use the setters, which allocate fresh arrays,
		 * rather than writing elements in place. If cloning throws, the stack trace is printed and
		 * null is returned.
		 */
		public PrinterParam copy() {
			PrinterParam c = null;
			try {
				c = (PrinterParam)PrinterParam.super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return c;
		}

		public void setSupportedGapTypes(int[] supportedGapTypes) {
			if (supportedGapTypes != null && supportedGapTypes.length > 0) {
				this.supportedGapTypes = new int[supportedGapTypes.length];
				System.arraycopy(supportedGapTypes, 0, this.supportedGapTypes, 0, supportedGapTypes.length);
			} else {
				this.supportedGapTypes = new int[0];
			}
		}

		public void setSupportedMotorModes(int[] supportedMotorModes) {
			if (supportedMotorModes != null && supportedMotorModes.length > 0) {
				this.supportedMotorModes = new int[supportedMotorModes.length];
				System.arraycopy(supportedMotorModes, 0, this.supportedMotorModes, 0, supportedMotorModes.length);
			} else {
				this.supportedMotorModes = new int[0];
			}
		}

		public void setSupportedLanguages(int[] supportedLanguages) {
			if (supportedLanguages != null && supportedLanguages.length > 0) {
				this.supportedLanguages = new int[supportedLanguages.length];
				System.arraycopy(supportedLanguages, 0, this.supportedLanguages, 0, supportedLanguages.length);
			} else {
				this.supportedLanguages = new int[0];
			}
		}

		@Override
		public Object clone() {
			return copy();
		}

		/**
		 * Compares every field, strings through StringUtils.isEqual and arrays by content with
		 * Arrays.equals. An argument that is not a PrinterParam makes the cast throw
		 * ClassCastException, which is caught and printed, and the method then returns false.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null)
				return false;
			try {
				PrinterParam other = (PrinterParam) o;
				return true
						&& this.deviceType == other.deviceType
						&& StringUtils.isEqual(this.deviceName, other.deviceName)
						&& StringUtils.isEqual(this.deviceVersion, other.deviceVersion)
						&& StringUtils.isEqual(this.deviceAddress, other.deviceAddress)
						&& this.addressType == other.addressType
						&& this.dpi == other.dpi
						&& this.width == other.width
						&& this.gapLength == other.gapLength
						&& this.gapType == other.gapType
						&& this.language == other.language
						&& this.motorMode == other.motorMode
						&& this.density == other.density
						&& this.speed == other.speed
						&& this.autoPowerOffMins == other.autoPowerOffMins
						&& StringUtils.isEqual(this.softwareVersion, other.softwareVersion)
						&& Arrays.equals(this.supportedGapTypes, other.supportedGapTypes)
						&& Arrays.equals(this.supportedLanguages, other.supportedLanguages)
						&& Arrays.equals(this.supportedMotorModes, other.supportedMotorModes)
						&& StringUtils.isEqual(this.seriesName, other.seriesName)
						&& StringUtils.isEqual(this.devIntName, other.devIntName)
						&& this.peripheralFlags == other.peripheralFlags
						&& this.hardwareFlags == other.hardwareFlags
						&& this.softwareFlags == other.softwareFlags
						;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public String toString() {
			return "PrinterParam [deviceType=" + deviceType
					+ ", deviceName=" + deviceName
					+ ", deviceVersion=" + deviceVersion
					+ ", softwareVersion=" + softwareVersion
					+ ", deviceAddress=" + deviceAddress
					+ ", deviceAddrType=" + DataUtils.formatHex(addressType, true, ArrayUtil.HexStyle.WithOx)
					+ ", printerDPI=" + dpi
					+ ", printerWidth=" + width
					+ ", printDensity=" + density
					+ ", printSpeed=" + speed
					+ ", gapType=" + gapType
					+ ", gapLength=" + gapLength
					+ ", motorMode=" + motorMode
					+ ", autoPowerOffMins=" + autoPowerOffMins
					+ ", language=" + language
					+ ", supportedGapTypes=" + Arrays.toString(supportedGapTypes)
					+ ", supportedMotorModes=" + Arrays.toString(supportedMotorModes)
					+ ", supportedLanguages=" + Arrays.toString(supportedLanguages)
					+ ", seriesName = " + seriesName
					+ ", devIntName = " + devIntName
					+ ", peripheralFlags = " + DataUtils.toHex(peripheralFlags)
					+ ", hardwareFlags = " + DataUtils.toHex(hardwareFlags)
					+ ", softwareFlags = " + DataUtils.toHex(softwareFlags)
					+ "]";
		}
	}

	/**
	 * Callback variant that adds notifications for parameter changes (with the old and new
	 * PrinterParam), bonding, packet-list sending, device discovery and parameter setting, each
	 * tagged with a PrintEventType.
	 */
	interface PrinterCallback2 extends PrinterCallback {
		void onPrinterParamChanged(PrinterAddress address, PrinterParam oldParam, PrinterParam newParam);

		void onBondProgress(PrinterAddress address, PrintEventType event);

		void onSendDataProgress(ByteBuffer.PacketList packetList, PrintEventType event);

		void onDeviceDiscovery(PrintEventType event, Object value);

		void onSetParamProgress(PrinterAddress address, PrintEventType event);
	}
}
