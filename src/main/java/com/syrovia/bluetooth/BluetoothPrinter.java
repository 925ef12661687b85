/*
 * Drives one Bluetooth SPP label printer from a single message thread. Public calls such as
 * connect, printBitmap, pair and disconnect only post numbered messages. onHandleMessage feeds
 * each message to the main state machine, whose per-state handlers (chosen in onConnectionCommand)
 * open the socket, query the printer's settings, stream print pages against the printer's reported
 * free buffer and report progress. A second state machine handles pairing and device discovery and
 * posts its outcome back to the main one. Packets from the socket arrive through onPacketReceived,
 * which fills pendingParams and reposts them as messages. Requests a state cannot take yet are
 * copied to pendingMessages for re-sending, and flags set by requestFlags cancel queued messages
 * before dispatch.
 */
package com.syrovia.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.barcode.BarcodeWriterBase;
import com.syrovia.bt.BluetoothUtils;
import com.syrovia.bt.PacketReader;
import com.syrovia.common.AppEnvironment;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.DataUtils;
import com.syrovia.common.IntHolder;
import com.syrovia.common.Logger;
import com.syrovia.common.MessageThread;
import com.syrovia.common.StateMachine;
import com.syrovia.common.SyncObject;
import com.syrovia.common.TextHelper;
import com.syrovia.packet.ByteBuffer;
import com.syrovia.packet.DataPacket;
import com.syrovia.packet.PrinterConfigs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements PrinterCallback2 itself: every progress report goes through its own callback methods
 * at the end of the class, which log it and then pass it on to the registered listener.
 */
public class BluetoothPrinter extends MessageThread implements PrinterExt,
		PrinterExt.PrinterCallback2 {
	public static final Logger logger = Logger.getLogger("Bluetooth.Printer");

	private static BluetoothPrinter instance;

	/**
	 * Both switches are read once when the class loads. debugEnabled sends each new socket through
	 * the marker probe of onDebugCommand before setup. keepVisible creates the PrinterHandler and
	 * lets the wait state drop the link while AppEnvironment reports the app as not visible.
	 */
	private static boolean debugEnabled = BarcodeWriterBase
			.getBoolean(
					ResourceIds.iconWarning, false);
	private static boolean keepVisible = BarcodeWriterBase
			.getBoolean(
					ResourceIds.iconConnected, true);
	/**
	 * Seconds to wait before each automatic reconnect when no request is waiting.
	 * onDiscoveryCommand walks it with retryIndex, so after the fifth entry (47 s) no further
	 * timed attempt starts until another state resets retryIndex.
	 */
	private static long[] retryDelaysSec = { 2L, 5L, 11L, 23L, 47L };

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Lazily creates the single shared printer; quit() clears the slot so the next call
	 * builds a fresh instance.
	 */
	public static PrinterExt getInstance() {
		// Locking on the class, as quit() does when it clears the slot, keeps creating and
		// clearing the instance from interleaving between threads.
		synchronized (BluetoothPrinter.class) {
			if (instance == null) {
				instance = new BluetoothPrinter();
				logger.info("DzPrinter.getInstance() created.");
			}
			return instance;
		}
	}

	/**
	 * Payload of messages 4 (connect) and 16 (reconnect); target holds the PrinterAddress to
	 * connect to.
	 */
	public static final class ConnectRequest extends PrintRequest {
		protected ConnectRequest(PrinterManager.PrinterAddress printer,
				PrinterManager.EventListener listener) {
			super(printer, listener);
		}
	}

	/**
	 * Payload of message 256; target is the Bitmap, and options is read for PRINT_COPIES and
	 * handed to BitmapPackage.printBitmap.
	 */
	public static final class BitmapRequest extends PrintRequest {
		public final Bundle options;

		public BitmapRequest(Bitmap target,
				Bundle options, PrinterManager.EventListener listener) {
			super(target, listener);
			this.options = options;
		}
	}

	public static final class DataRequest extends PrintRequest {
		protected DataRequest() {
			super(null, null);
		}
	}

	public static final class SettingsRequest extends PrintRequest {

		protected SettingsRequest() {
			super(null, null);
		}
	}

	/**
	 * Payload of message 65536; the bond machine keeps it in pairTarget and matches bond
	 * broadcasts against its printer's MAC address.
	 */
	public final class PairTarget {
		public final PrinterManager.PrinterAddress printer;
		public final String pinCode;

		private PairTarget(PrinterManager.PrinterAddress printer, String pin) {
			String code;
			// A null or empty PIN falls back to "0000".
			if ((pin != null) && (!pin.isEmpty())) {
				code = pin;
			} else
				code = "0000";

			this.printer = printer;
			pinCode = code;
		}

		/**
		 * An address given as text is always treated as an SPP connection.
		 */
		public PairTarget(String address, String pin) {
			this(new PrinterManager.PrinterAddress(address,
							PrinterManager.ConnectType.SPP), pin);
		}
	}

	/**
	 * Base of every request payload; handlers that refuse, cancel or finish a request report to
	 * listener with target as the event's object.
	 */
	public static class PrintRequest {
		public final Object target;
		public final PrinterManager.EventListener listener;

		protected PrintRequest(Object target,
				PrinterManager.EventListener listener) {
			this.target = target;
			this.listener = listener;
		}
	}

	protected static int defaultFlags() {
		return 0;
	}

	/**
	 * A non-null context is half of isRunning(); onDestroy nulls it, after which public calls that
	 * check isRunning return early.
	 */
	private Context context;
	/**
	 * The outside listener; never this object itself (see initialize()).
	 */
	private PrinterManager.PrinterCallback listener;
	/**
	 * mainFsm owns the states handled in onConnectionCommand and bondFsm those in
	 * onBondFsmCommand; both are created in onInitialize and sent to state 0 in onDestroy.
	 */
	private StateMachine mainFsm;
	protected StateMachine bondFsm;
	/**
	 * The pairing job the bond machine is working on; its start state sets this back to null on
	 * entry.
	 */
	protected PairTarget pairTarget;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	/**
	 * Held while working or printing; wakeLockReleaser, when posted, runs after the quiet period
	 * set in releaseWakeLock.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private Runnable wakeLockReleaser = null;
	/**
	 * Copies of messages a state deferred (handler result 2), in arrival order.
	 * removePendingMessages re-sends them and cancelPendingMessages cancels them. The list is null
	 * rather than empty when nothing is deferred.
	 */
	private ArrayList<Message> pendingMessages;
	/**
	 * Cancel mask from requestFlags: until the next message 2 is handled, any message whose what
	 * shares a bit with it is cancelled instead of dispatched.
	 */
	private int pendingFlags = 0;
	/**
	 * Listener of the operation in progress; dispatchEvent clears it after any event other than
	 * Start or Info.
	 */
	private PrinterManager.EventListener currentRequest;
	protected Thread workerThread;
	private BroadcastReceiver adapterReceiver;
	private BroadcastReceiver discoveryReceiver;
	/**
	 * The printer last passed to connect(); reconnect and the print calls refuse to run until it
	 * is set.
	 */
	private PrinterManager.PrinterAddress lastPrinter;
	/**
	 * The printer the main machine is connecting to or linked with; states compare it with the
	 * printer carried by message 9437184.
	 */
	protected PrinterManager.PrinterAddress connectedPrinter = null;
	private PrinterManager.ConnectionState state = PrinterManager.ConnectionState.Disconnected;
	/**
	 * Woken by onStateChange so that waitForState rechecks the state without waiting out its
	 * slice.
	 */
	private SyncObject stateWaiter = new SyncObject();
	/**
	 * The last packet reposted by onPacketReceived, stored by onHandleMessage just before message
	 * 536870912 is dispatched.
	 */
	private DataPacket readData;

	/**
	 * Reuses the connected or last-requested PrinterAddress object when the MAC matches, so events
	 * for a known device carry the object the states compare with equals. Otherwise it builds a
	 * new address with its shown name filled in.
	 */
	private PrinterManager.PrinterAddress obtainPrinter(String name, String address,
			PrinterManager.ConnectType type) {
		synchronized (lock) {
			if ((connectedPrinter != null)
					&& (connectedPrinter.matchesMacAddress(address))) {
				return connectedPrinter;
			}
			if ((lastPrinter != null)
					&& (lastPrinter.matchesMacAddress(address))) {
				return lastPrinter;
			}
		}
		return resolvePrinterName(new PrinterManager.PrinterAddress(name, address, type));
	}

	protected final PrinterManager.PrinterAddress findPrinter(String name, String address) {
		return obtainPrinter(name, address,
				PrinterManager.ConnectType.SPP);
	}

	/**
	 * Both parameter sets start from fromInfo(null), so they are non-null before any connect; the
	 * PrinterHandler exists only when keepVisible is on.
	 */
	private BluetoothPrinter() {
		this.currentParams = PrinterConfigs.fromInfo(null);
		this.handler = keepVisible ? new PrinterHandler(this) : null;
		this.pendingParams = PrinterConfigs.fromInfo(null);
	}

	/**
	 * Posts the connect, then blocks the caller for up to 4.5 s waiting for the Connected state.
	 */
	@Override
	public boolean connectDeviceAndWait(PrinterManager.PrinterAddress printer) {
		if (!this.connectDevice(printer)) {
			return false;
		}
		// Disconnected falls through to the wait only when the NFC info holds an address or a
		// paired device exists. Connecting always waits. Any other state, such as Connected or
		// Printing, returns true at once.
		switch (getConnectionState()) {
		case Disconnected:
			if (TextUtils.isEmpty(getNfcInfo().deviceAddress) && PrinterManager.PrinterHelper.getFirstPairedDevice() == null) {
				return false;
			}
		case Connecting:
			return this.waitForState(PrinterManager.ConnectionState.Connected, 4500L);
		default:
			return true;
		}
	}

	@Override
	public boolean connectAddressAndWait(String address) {
		return connectDeviceAndWait(BluetoothUtils.toPrinterAddress(address));
	}

	@Override
	public void quit() {
		// The listener is cleared first so shutdown makes no further callbacks.
		synchronized (lock) {
			this.listener = null;
		}
		// Only the current singleton frees the slot, so a stale instance that quits cannot clear a
		// newer one.
		synchronized (BluetoothPrinter.class) {
			if (this == instance) {
				instance = null;
			}
		}
		if (this.isRunning()) {
			removeAllMessages();
			synchronized (lock) {
				// Sets every one of the low 20 bits and then clears bit 3 (value 8). Each queued
				// message whose what lies in those bits is then cancelled through onCancelMessage;
				// a queued print (256), for example, is cancelled. Message 8, sent below, still
				// reaches the state machine.
				this.pendingFlags |= 0xFFFFF;
				this.pendingFlags &= 0xFFFFFFF7;
			}
			// The wake lock is released immediately rather than after the usual 15 s delay.
			releaseWakeLock(true);
			sendEmptyMessage(8);
			logger.debug("DzPrinter.quit() ...");
		}
		super.quit();
	}

	/**
	 * Records flags in pendingFlags and posts message 2 carrying them. Messages queued ahead of
	 * that message 2 whose what shares a bit are cancelled as they come up. When message 2 itself
	 * is handled, onHandleMessage folds the collected flags into its arg1 and clears them. The
	 * states then read arg1; for example, 256 makes onStatusCommand end the running print as
	 * Cancelled.
	 */
	public void requestFlags(int flags) {
		synchronized (lock) {
			if (!isRunning()) {
				return;
			}
			synchronized (lock) {
				this.pendingFlags |= flags;
			}
			sendArgMessage(2, flags);
		}
	}

	public boolean pair(String address) {
		return pair(address, null);
	}

	/**
	 * Posts message 65536 with a PairTarget; returns false when the address is empty or the thread
	 * is not running. The bond machine first makes sure the adapter is on, then pairs.
	 */
	public boolean pair(String address, String pin) {
		if (!TextUtils.isEmpty(address) && isRunning()) {
			return sendObjectMessage(65536, new PairTarget(address, pin));
		}
		return false;
	}

	@Override
	protected final void onInitialize() {
		super.onInitialize();
		this.mainFsm = new ForwardingCallback(this,
				"DzPrinter.MainFsm");
		this.bondFsm = new BondStateMachine(
				this, "DzPrinter.BondFsm");
		// Both machines start in state 16777216, whose handlers re-send deferred messages on their
		// first tick.
		this.mainFsm.transitTo(16777216);
		this.bondFsm.transitTo(16777216);
		this.adapterReceiver = new BluetoothStateReceiver(this);
		// Subscribes BluetoothStateReceiver to adapter state, bond state and pairing-request
		// broadcasts; onDestroy unregisters it.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter
				.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		localIntentFilter
				.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		localIntentFilter
				.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		this.context.registerReceiver(this.adapterReceiver, localIntentFilter);
	}

	/**
	 * Both machines are sent to state 0 and released before context is nulled, because handlers
	 * such as the discovery exit still use context. Nulling context and listener last makes
	 * isRunning() false.
	 */
	@Override
	protected final void onDestroy() {
		if (this.bondFsm != null) {
			this.bondFsm.transitTo(0);
			this.bondFsm = null;
		}
		if (this.mainFsm != null) {
			this.mainFsm.transitTo(0);
			this.mainFsm = null;
		}
		if (this.adapterReceiver != null) {
			this.context.unregisterReceiver(this.adapterReceiver);
			this.adapterReceiver = null;
		}
		if (this.handler != null) {
			AppEnvironment.handlers.remove(this.handler);
		}
		synchronized (lock) {
			this.state = PrinterManager.ConnectionState.Disconnected;
			this.context = null;
			this.listener = null;
		}
		super.onDestroy();
	}

	/**
	 * Each adapter change goes to both machines. The non-short-circuit | makes the second dispatch
	 * run even when the first handled the event, and the result only feeds the progress report.
	 * STATE_OFF is not forwarded; the states react to TURNING_OFF (3145728).
	 */
	protected final void onAdapterStateChanged(int state) {
		boolean handled;
		switch (state) {
		case BluetoothAdapter.STATE_TURNING_ON:
			handled = (this.mainFsm.handle(1048576) != 0)
					| (this.bondFsm.handle(1048576) != 0);
			onProgressInfo(PrinterManager.AdapterState.AdapterEnabling,
					Boolean.valueOf(handled));
			break;
		case BluetoothAdapter.STATE_ON:
			handled = (this.mainFsm.handle(2097152) != 0)
					| (this.bondFsm.handle(2097152) != 0);
			onProgressInfo(PrinterManager.AdapterState.AdapterEnabled,
					Boolean.valueOf(handled));
			break;
		case BluetoothAdapter.STATE_TURNING_OFF:
			handled = (this.mainFsm.handle(3145728) != 0)
					| (this.bondFsm.handle(3145728) != 0);
			onProgressInfo(PrinterManager.AdapterState.AdapterDisabled,
					Boolean.valueOf(handled));
			break;
		}
	}

	/**
	 * Maps bond broadcasts to machine events (6291456 unbonded, 4194304 bonding, 5242880 bonded);
	 * a progress report is made only when a machine handled the event.
	 */
	protected final void onBondStateChanged(BluetoothDevice device, int state) {
		switch (state) {
		case BluetoothDevice.BOND_NONE:
			// both state machines always receive the event
			if ((this.mainFsm.dispatch(6291456, 0, device) != 0)
					| (this.bondFsm.dispatch(6291456, 0, device) != 0)) {
				onProgressInfo(PrinterManager.AdapterState.DeviceUnbonded,
						findPrinter(device.getName(), device.getAddress()));
			}
			break;
		case BluetoothDevice.BOND_BONDING:
			if (this.bondFsm.dispatch(4194304, 0, device) != 0) {
				onProgressInfo(PrinterManager.AdapterState.DeviceBonding,
						findPrinter(device.getName(), device.getAddress()));
			}
			break;
		case BluetoothDevice.BOND_BONDED:
			if (this.bondFsm.dispatch(5242880, 0, device) != 0) {
				onProgressInfo(PrinterManager.AdapterState.DeviceBonded,
						findPrinter(device.getName(), device.getAddress()));
			}
			break;
		// 10000 is not a framework bond state. It is forwarded only to the bond machine as
		// 7340032, which its pairing state answers by scheduling BondDeviceTask for the target
		// device.
		case 10000:
			this.bondFsm.dispatch(7340032, 0, device);
			break;
		}
	}

	/**
	 * Returns null once the printer stops running, so callbacks made after shutdown go nowhere.
	 */
	private PrinterManager.PrinterCallback getListener() {
		synchronized (lock) {
			if (!isRunning())
				return null;
			return listener;
		}
	}

	/**
	 * Clears the socket, streams and reader under lock, so packets or a close from the old
	 * PacketReader no longer pass isActiveConnection. It then posts 9437184 with the printer found
	 * for the socket's MAC, and only states whose connectedPrinter matches react. With no socket
	 * open it does nothing, so repeated calls from several exit handlers close the socket only
	 * once.
	 */
	private void closeConnection() {
		synchronized (lock) {
			if (socket != null) {
				PrinterManager.PrinterAddress printer = findPrinter(null, socket.getRemoteDevice()
						.getAddress());
				BluetoothUtils.closeSocket(socket);
				socket = null;
				inputStream = null;
				outputStream = null;
				connection = null;
				sendObjectMessage(9437184, printer);
			}
		}
	}

	/**
	 * A reader from an earlier socket can report its close late; only the current reader tears the
	 * link down.
	 */
	protected final void onSocketClosed(PacketReader connection) {
		if (isActiveConnection(connection)) {
			closeConnection();
		}
	}

	protected final void onReadMessage(PacketReader connection, String text) {
		isActiveConnection(connection);
	}

	/**
	 * Parses replies into pendingParams, which syncParams later publishes. The reply to 119 is
	 * posted as message 268435456; every other accepted packet is reposted as 536870912 for states
	 * that wait on raw data.
	 */
	protected final void onPacketReceived(PacketReader connection, DataPacket packet) {
		if (!isActiveConnection(connection)) {
			return;
		}
		switch (packet.type) {
		// A marker reply whose first byte is -127 calls DataPacket.resetMarkers(); onDebugCommand
		// called useAltMarkers() before sending this query.
		case -128:
			if (packet.getFirstByte() == -127) {
				DataPacket.resetMarkers();
				if (logger.isVerbose()) {
					logger.debug("This printer supported command package start char is "
							+ DataUtils.formatHex(DataPacket.startByte & 0xFF, true, ArrayUtil.HexStyle.WithOx));
				}
			}
			break;
		case -125:
			this.pendingParams.peripheralFlags = packet.getFirstByte() & 0xff;
			break;
		case -124:
			// A short reply carries only hardware flags, and the software flags are derived from
			// them. For example, hardwareFlags 0x17 gives (0x17 & 0x30) | 1 = 0x11.
			this.pendingParams.hardwareFlags = packet.getInt();
			if (packet.size() >= 8) {
				this.pendingParams.softwareFlags = packet.readInt(0, 4);
				break;
			}
			this.pendingParams.softwareFlags = this.pendingParams.hardwareFlags & 0x30 | 1;
			break;
		case 66:
			this.pendingParams.gapType = packet.getFirstByte() & 0xff;
			break;
		case 67:
			this.pendingParams.density = packet.getFirstByte() & 0xff;
			break;
		case 68:
			this.pendingParams.speed = packet.getFirstByte() & 0xff;
			break;
		case 69:
			this.pendingParams.gapLength = packet.getCompactShort();
			break;
		case 71:
			this.pendingParams.motorMode = packet.getFirstByte() & 0xff;
			break;
		case 72:
			this.pendingParams.autoPowerOffMins = packet.getCompactShort();
			break;
		case 73:
			this.pendingParams.language = packet.getFirstByte() & 0xff;
			break;
		case 82:
			this.pendingParams.setSupportedGapTypes(packet.getUnsignedBytes());
			break;
		case 87:
			this.pendingParams.setSupportedMotorModes(packet.getUnsignedBytes());
			break;
		case 89:
			this.pendingParams.setSupportedLanguages(packet.getUnsignedBytes());
			break;
		case 112:
			// The status byte from the 112 query; the print states read it once the buffer-size
			// reply that follows has arrived.
			this.lastCommand = packet.getFirstByte();
			break;
		case 113:
			this.pendingParams.dpi = packet.getShort();
			break;
		case 114:
			this.pendingParams.width = packet.getShort();
			break;
		case 119:
			// free buffer size reported in units of 500 bytes
			this.sentBytes = packet.getCompactShort() * 500;
			// Bytes after the first are expected to be zero; any other value is only logged.
			if (logger.isWarn() && (packet.size() >= 2 && packet.data[1] != 0
					|| packet.size() >= 3 && packet.data[2] != 0)) {
				logger.warn("CMD_BUFFER_SIZE with ERROR: " + Arrays.toString(packet.data));
			}
			// Returns without reposting the packet, so states see this reply only as message
			// 268435456. Because 119 is written last in every batch built here, that message is
			// what the setup and print states wait for.
			sendEmptyMessage(268435456);
			return;
		case 120:
			this.pendingParams.deviceType = packet.getFirstByte() & 0xff;
			break;
		case 121:
			// Which name a 121 reply fills depends on the query order set in sendSetupCommands.
			// With flags 255, the plain 121 fills deviceName, then 121 83 fills seriesName and 121
			// 68 fills devIntName, as the index goes 1, 2, 3. Later 121 replies are ignored.
			switch (this.stringFieldIndex) {
			case 1:
				this.pendingParams.deviceName = packet.getString();
				this.stringFieldIndex++;
				break;
			case 2:
				this.pendingParams.seriesName = packet.getString();
				this.pendingParams.seriesName = TextHelper.normalize(this.pendingParams.seriesName);
				this.stringFieldIndex++;
				break;
			case 3:
				this.pendingParams.devIntName = packet.getString();
				this.pendingParams.devIntName = TextHelper.normalize(this.pendingParams.devIntName);
				this.stringFieldIndex++;
				break;
			default:
				break;
			}
			break;
		case 122: {
			// Splits the hex text after its first digit; for example, "23" becomes "2.3".
			String version = IntHolder.toHexString(packet.getFirstByte(), true);
			this.pendingParams.deviceVersion = version.substring(0, 1) + "." + version.substring(1);
			break;
		}
		case 124:
			this.pendingParams.softwareVersion = packet.getString();
			break;
		case 125:
			// The address list also sets addressType and deviceAddress in pendingParams.
			parseAddress(packet);
			break;
		default:
			break;
		}
		sendObjectMessage(536870912, packet);
	}

	private PrinterManager.PrinterAddress getConnectedPrinter() {
		synchronized (lock) {
			return connectedPrinter;
		}
	}

	/**
	 * Parameter refresh, state 539033600, entered from a 512 request or after settings were
	 * written. It re-sends the setup queries on a fresh copy of currentParams. It returns to the
	 * wait state 536936448 when the buffer-size reply arrives, after 3 s, or when flag 0x200
	 * cancels it.
	 */
	private int onMainCommand(int event, int arg) {
		switch (event) {
		case 2:
			if ((arg & 0x200) != 0) {
				this.mainFsm.transitTo(536936448);
				return 1;
			}
			return 0;
		case 268435456:
			syncParams();
			this.mainFsm.transitTo(536936448);
			return 1;
		case StateMachine.ENTER:
			synchronized (lock) {
				this.pendingParams = this.currentParams.copy();
			}
			// Printers on the default markers get both query batches (255), others only the first;
			// a failed write goes straight back to waiting.
			if (!sendSetupCommands(DataPacket.hasDefaultMarkers() ? 255 : 1)) {
				this.mainFsm.transitTo(536936448);
				return 0;
			}
			setState(PrinterManager.ConnectionState.Working);
			acquireWakeLock();
			this.mainFsm.startTimeout(3000L);
			return 0;
		case StateMachine.EXIT:
			// Uses the delayed 15 s release, so a job that follows soon finds the wake lock still
			// held.
			releaseWakeLock(false);
			this.mainFsm.stopTimeout();
			return 0;
		case StateMachine.TIMEOUT:
			this.mainFsm.transitTo(536936448);
			return 1;
		}
		return 0;
	}

	/**
	 * Identity check against the current reader; closeConnection nulls the field, so after a close
	 * no reader matches.
	 */
	private boolean isActiveConnection(PacketReader conn) {
		synchronized (lock) {
			return conn == this.connection;
		}
	}

	/**
	 * Socket step, state 268632064. One tick after entry starts SocketConnectTask on its own
	 * thread with a 10 s timeout, and message 8388608 brings back the socket. On timeout or
	 * without usable streams the state falls back to 33554432; otherwise it installs a
	 * StreamReader and moves on to setup.
	 */
	private int onConnectCommand(int event, Object data) {
		switch (event) {
		case StateMachine.ENTER:
			this.mainFsm.startTick(10L);
			return 0;
		case StateMachine.EXIT:
			this.mainFsm.stopTimeout();
			this.mainFsm.stopTick();
			synchronized (lock) {
				// Dropping the reference does not stop a running worker; a socket it delivers when
				// no state takes 8388608 is closed in onHandleMessage.
				this.workerThread = null;
			}
			return 0;
		case StateMachine.TIMEOUT:
			dispatchEvent(PrinterManager.PrintEventType.Timeout,
					this.connectedPrinter);
			this.mainFsm.transitTo(33554432);
			return 1;
		// Runs once, since the tick is not restarted; from here the 10 s timeout bounds the
		// worker.
		case StateMachine.TICK:
			Thread workerThread = new Thread(new SocketConnectTask(this));
			synchronized (lock) {
				this.workerThread = workerThread;
			}
			workerThread.start();
			this.mainFsm.startTimeout(10000L);
			return 1;
		case 8388608:
			if ((data instanceof BluetoothSocket)) {
				BluetoothSocket localBluetoothSocket = (BluetoothSocket) data;

				InputStream inputStream = null;
				OutputStream outputStream = null;
				try {
					inputStream = localBluetoothSocket.getInputStream();
					outputStream = localBluetoothSocket.getOutputStream();
				} catch (IOException localIOException) {
					localIOException.printStackTrace();
				}
				if ((inputStream == null) || (outputStream == null)) {
					this.mainFsm.transitTo(33554432);
					return 1;
				}
				this.socket = localBluetoothSocket;
				this.inputStream = inputStream;
				this.outputStream = outputStream;
				// sentBytes tracks free printer buffer; it starts at 0, so nothing is written
				// before the first buffer-size reply.
				this.sentBytes = 0;
				synchronized (lock) {
					this.connection = new StreamReader(this,
							this.inputStream);
				}
				// With debugEnabled the new link first goes through the marker probe; otherwise
				// the markers are reset and setup starts directly.
				if (debugEnabled) {
					this.mainFsm.transitTo(268697600);
				} else {
					DataPacket.resetMarkers();
					this.mainFsm.transitTo(268763136);
				}
			} else {
				this.mainFsm.transitTo(33554432);
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Used on message 9437184 so that a close reported for another device does not disturb the
	 * current one.
	 */
	private boolean isCurrentPrinter(Object data)
	{
		if (!(data instanceof PrinterManager.PrinterAddress))
			return false;

		return ((PrinterManager.PrinterAddress) data).equals(getConnectedPrinter());
	}

	/**
	 * Handler for the parent state 268435456 that spans the whole link; its exit (EXIT) closes the
	 * socket and reports Failed, so every leave from the group drops the connection.
	 */
	private int onBondCommand(int event, int arg, Object data) {
		switch (event) {
		case StateMachine.ENTER:
			// Keeps the parameters learned earlier when the MAC matches; otherwise it starts from
			// defaults for the new printer.
			synchronized (lock) {
				if (!this.connectedPrinter
						.matchesMacAddress(this.currentParams.deviceAddress)) {
					this.currentParams = PrinterConfigs
							.fromInfo(this.connectedPrinter);
				}
			}
			// With arg 1 the Connecting state and Start event are skipped; arg 1 comes from the
			// automatic reconnect transitions in onDiscoveryCommand and onConnectingCommand.
			if (arg != 1) {
				setState(PrinterManager.ConnectionState.Connecting);
				dispatchEvent(PrinterManager.PrintEventType.Start,
						this.connectedPrinter);
			}
			return 0;
		// A connect for the printer already being linked finishes the old request with Success2
		// and adopts the new listener. A connect for another printer moves to 33554432 and is
		// deferred (result 2).
		case 4:
			if ((data instanceof ConnectRequest)) {
				ConnectRequest request = (ConnectRequest) data;
				synchronized (lock) {
					if (this.connectedPrinter.equals(request.target)) {
						dispatchEvent(PrinterManager.PrintEventType.Success2,
								this.connectedPrinter);
						this.currentRequest = request.listener;
						setState(PrinterManager.ConnectionState.Connecting);
						dispatchEvent(
								PrinterManager.PrintEventType.Start,
								this.connectedPrinter);
						return 3;
					}
				}
				this.mainFsm.transitTo(33554432);
				return 2;
			}
			return 4;
		// Bits 0x14, which disconnect() sets through 65300 = 0xFF14, abandon the attempt and
		// report Cancelled.
		case 2:
			if ((arg & 0x14) != 0) {
				this.mainFsm.transitTo(16777216);
				dispatchEvent(PrinterManager.PrintEventType.Cancelled,
						this.connectedPrinter);
			}
			return 1;
		case 8:
		case 3145728:
			this.mainFsm.transitTo(16777216);
			return 1;
		case 9437184:
			if (isCurrentPrinter(data)) {
				this.mainFsm.transitTo(33554432);
				return 1;
			}
			return 0;
		case StateMachine.EXIT:
			closeConnection();
			dispatchEvent(PrinterManager.PrintEventType.Failed,
					this.connectedPrinter);
			return 0;
		}
		// A request message, whose what lies only within 0xFF00 (such as 256, 1024 or 2048), is
		// deferred until the link is ready.
		if ((event & 0xFF00) == event) {
			return 2;
		}
		return 0;
	}

	/**
	 * Disconnected state 33554432, entered after a lost or failed link. It accepts new connect
	 * requests and schedules automatic reconnects with increasing delays. Request messages are
	 * either deferred behind a reconnect or failed at once.
	 */
	private int onDiscoveryCommand(int event, int arg, Object data) {
		switch (event) {
		case 2:
			if ((arg & 0x14) != 0) {
				this.mainFsm.transitTo(16777216);
				return 3;
			}
			return 0;
		case 4:
		case 16:
			if ((data instanceof ConnectRequest)) {
				ConnectRequest request = (ConnectRequest) data;
				synchronized (lock) {
					this.currentRequest = request.listener;
					this.connectedPrinter = resolvePrinterName((PrinterManager.PrinterAddress) request.target);
					this.currentParams = PrinterConfigs
							.fromInfo(this.connectedPrinter);
				}
				// arg is 1 only for message 16 with a non-zero arg, which reconnect(true, ...)
				// sends from the tick below; connect() sends 4, which gives 0.
				this.mainFsm.transitWithArg(268500992, event == 16 && arg != 0 ? 1 : 0);
				return 3;
			}
			return 4;
		case 8:
		case 3145728:
			this.mainFsm.transitTo(16777216);
			return 3;
		case StateMachine.ENTER:
			AppEnvironment.updateState();
			setState(PrinterManager.ConnectionState.Disconnected);
			// A deferred request (what within 0xFF00) makes retries fast: three attempts 1 s
			// apart, then the fourth entry cancels those requests and resets the count. Without
			// one, the delays follow retryDelaysSec; for example, the third entry waits 11 s, and
			// after the fifth no tick starts.
			boolean hasPendingRequest = false;
			if (this.pendingMessages != null) {
				for (int i = this.pendingMessages.size() - 1; i >= 0; i--) {
					if ((this.pendingMessages.get(i).what & 0xFF00) != 0) {
						hasPendingRequest = true;
						break;
					}
				}
			}

			if (hasPendingRequest) {
				if (this.retryIndex < 3) {
					this.mainFsm.startTick(1000L);
					this.retryIndex += 1;
				} else {
					cancelPendingMessages(65280);
					this.mainFsm.startTick(1000L);
					this.retryIndex = 0;
				}
			} else {
				if (this.retryIndex < retryDelaysSec.length) {
					this.mainFsm
							.startTick(retryDelaysSec[this.retryIndex] * 1000L);
					this.retryIndex += 1;
				}
			}
			return 0;
		case StateMachine.EXIT:
			this.mainFsm.stopTick();
			return 0;
		// Waits while the adapter is discovering or the app is not visible, checking again every
		// second.
		case StateMachine.TICK:
			if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()
					&& AppEnvironment.getVisibility() == AppEnvironment.Visibility.Visible) {
				reconnect(true, null);
				return 1;
			}
			this.mainFsm.startTick(1000L);
			return 1;
		default:
			// A request arriving here is deferred when a last printer is known and a reconnect
			// could be posted. Otherwise it gets result 4, and when connectedPrinter is set its
			// listener and the matching progress callback receive Failed.
			if ((event & 0xFF00) == event) {
				synchronized (lock) {
					if ((this.lastPrinter != null) && (reconnect())) {
						return 2;
					}
				}
				PrinterManager.PrinterAddress printer = getConnectedPrinter();
				if (printer != null) {
					if ((data instanceof PrintRequest)) {
						PrintRequest request = (PrintRequest) data;
						if (request.listener != null) {
							request.listener.onEvent(
									PrinterManager.PrintEventType.Failed,
									request.target);
						}
					}
					switch (event) {
					case 256:
						if ((data instanceof BitmapRequest)) {
							BitmapRequest request = (BitmapRequest) data;
							onPrintProgress(printer, request.target,
									PrinterManager.CopyState.Failed,
									PrinterManager.PrintResult.Other);
						}
						break;
					case 1024:
						onSetParamProgress(printer,
								PrinterManager.PrintEventType.Failed);
						break;
					case 2048:
						if ((data instanceof DataRequest)) {
							DataRequest request = (DataRequest) data;
							onSendDataProgress(
									(ByteBuffer.PacketList) request.target,
									PrinterManager.PrintEventType.Failed);
						}
						break;
					default:
						break;
					}
				}
				return 4;
			}
			return 0;
		}
	}

	/**
	 * Fills in the shown name from the system when it is missing and returns a new address; a
	 * named address, or null, is returned as is.
	 */
	protected static PrinterManager.PrinterAddress resolvePrinterName(PrinterManager.PrinterAddress printer) {

		if ((printer != null) && (printer.shownName == null)) {
			return new PrinterManager.PrinterAddress(BluetoothUtils.getDeviceName(printer.macAddress),
					printer.macAddress, printer.addressType);
		}
		return printer;
	}

	/**
	 * Posts message 16 for lastPrinter, with arg 1 when enabled; returns false when not running or
	 * when no printer was ever connected.
	 */
	private boolean reconnect(boolean enabled, PrinterManager.EventListener listener) {
		if (isRunning()) {
			PrinterManager.PrinterAddress printer;
			synchronized (lock) {
				if (lastPrinter == null)
					return false;
				printer = lastPrinter;
			}
			logger.debug("DzPrinter.reconnect(" + printer + ", " + enabled
					+ ")");

			return sendFullMessage(16, enabled ? 1 : 0,
					new ConnectRequest(printer, listener));
		}
		return false;
	}

	@Override
	public boolean reconnect() {
		return reconnect(false, null);
	}

	@Override
	public PrinterManager.ConnectionState getConnectionState() {
		synchronized (lock) {
			return state;
		}
	}

	/**
	 * Connected2 stores Connected and always notifies, even when the state is already Connected,
	 * so a repeated connect to the same printer still gets its callback. Any other state notifies
	 * only on a change, and no callback is made while connectedPrinter is null.
	 */
	private void setState(PrinterManager.ConnectionState state) {
		PrinterManager.PrinterAddress printer = null;
		synchronized (lock) {
			if (state == PrinterManager.ConnectionState.Connected2) {
				this.state = PrinterManager.ConnectionState.Connected;
				printer = this.connectedPrinter;
			} else if (this.state != state) {
				this.state = state;
				printer = this.connectedPrinter;
			}
		}
		if (printer != null)
			onStateChange(printer, state);
	}

	@Override
	public boolean connectDevice(PrinterManager.PrinterAddress printer) {
		return connect(printer, null);
	}

	@Override
	public boolean connectAddress(String address) {
		return connectAddress(address, null);
	}

	public boolean connectAddress(String address, PrinterManager.EventListener listener) {
		return connect(BluetoothUtils.toPrinterAddress(address), listener);
	}

	/**
	 * Requires a MAC address and a running thread. The printer is copied and remembered as
	 * lastPrinter before message 4 is posted. currentParams are reset when no printer was known
	 * before or the MAC differs from the one the parameters came from.
	 */
	public boolean connect(PrinterManager.PrinterAddress printer,
			PrinterManager.EventListener request) {
		if ((printer != null)
				&& (printer.hasMacAddress())
				&& (isRunning())) {
			PrinterManager.PrinterAddress lastPrinter = printer.copy();
			synchronized (lock) {
				if ((this.lastPrinter == null)
						|| (!lastPrinter
								.matchesMacAddress(this.currentParams.deviceAddress))) {
					this.currentParams = PrinterConfigs
							.fromInfo(lastPrinter);
				}
				this.lastPrinter = lastPrinter;
			}
			logger.debug("DzPrinter.connect(" + lastPrinter + ")");
			return sendObjectMessage(4, new ConnectRequest(
					lastPrinter, request));
		}
		return false;
	}

	/**
	 * Same waiting rules as connectDeviceAndWait, applied to a reconnect of lastPrinter.
	 */
	@Override
	public boolean reconnectAndWait() {
		if (!reconnect()) {
			return false;
		}

		switch (getConnectionState()) {
		case Disconnected:
			if (TextUtils.isEmpty(getNfcInfo().deviceAddress) && PrinterManager.PrinterHelper.getFirstPairedDevice() == null)
				return false;
		case Connecting:
			return this.waitForState(PrinterManager.ConnectionState.Connected, 4500L);
		default:
			return true;
		}
	}

	/**
	 * Polls in slices of at most 100 ms and is woken early by onStateChange; a negative timeout
	 * waits without limit. For example, 4500 puts the deadline 4.5 s ahead and returns false once
	 * that point has passed; a remaining time of exactly 0 becomes a 1 ms wait.
	 */
	public boolean waitForState(PrinterManager.ConnectionState state, long timeout) {
		long endtime;
		for (endtime = (timeout >= 0L ? timeout + SystemClock.uptimeMillis()
				: -1L); state != getConnectionState();) {
			if (endtime < 0L)
				timeout = 100L;
			else {
				timeout = endtime - SystemClock.uptimeMillis();
				if (timeout < 0L) {
					return false;
				}
				if (timeout == 0L)
					timeout = 1L;
				else if (timeout > 100L)
					timeout = 100L;
			}
			this.stateWaiter.waitFor(timeout);
		}
		return true;
	}

	/**
	 * Parsing writes only into pendingParams; syncParams replaces currentParams with another
	 * object instead of writing into it.
	 */
	public PrinterExt.PrinterParam getParams() {
		synchronized (lock) {
			return this.currentParams;
		}
	}

	/**
	 * Built from the current parameters, so it reflects the values published by the last
	 * syncParams or the defaults set on connect.
	 */
	@Override
	public PrinterManager.PrinterNfcInfo getNfcInfo() {
		PrinterExt.PrinterParam param = getParams();
		return new PrinterManager.PrinterNfcInfo(param.deviceType,
				param.deviceName, param.deviceAddress,
				param.addressType, param.dpi, param.width);
	}

	/**
	 * Flag 256 cancels queued print messages (what 256); once message 2 is handled, it also makes
	 * onStatusCommand end a running print as Cancelled.
	 */
	@Override
	public void cancel() {
		requestFlags(256);
	}

	/**
	 * 65300 is 0xFF14. Bits 0x14 cancel queued connects (4 and 16) and abort a connect in
	 * progress, and 0xFF00 cancels queued request messages. Message 8 then sends the linked states
	 * back to 16777216.
	 */
	@Override
	public void disconnect() {
		if (isRunning()) {
			logger.debug("DzPrinter.disconnect()");
			requestFlags(65300);
			sendEmptyMessage(8);
		}
	}

	/**
	 * Requires both a context and the message thread's handler.
	 */
	@Override
	public final boolean isRunning() {
		synchronized (lock) {
			return this.context != null && threadHandler != null;
		}
	}

	/**
	 * A callback equal to this is stored as null, because each forwarding callback at the end of
	 * the class would otherwise call itself again. On a running instance a second call only
	 * replaces context and listener; otherwise the thread is started and message 1 is posted.
	 */
	@Override
	public boolean initialize(Context context, PrinterManager.PrinterCallback callback) {
		if (context == null) {
			context = AppEnvironment.getContext();
			if (context == null) {
				return false;
			}
		}
		synchronized (lock) {
			this.context = context.getApplicationContext();
			this.listener = callback == this ? null : callback;
		}
		if (isRunning()) {
			return true;
		}
		// On failure, onDestroy clears context and listener, so isRunning stays false.
		if (!startThread(8)) {
			logger.warn("DzPrinter.init() start thread failed!");
			onDestroy();
			return false;
		}
		logger.debug("DzPrinter.init() success.");
		return sendEmptyMessage(1);
	}

	@Override
	public boolean printBitmap(Bitmap bitmap, Bundle bundle) {
		return printBitmap(bitmap, bundle, null);
	}

	/**
	 * Only queues message 256; whether it prints depends on the state it meets, which may defer it
	 * behind a reconnect or fail it. A printer must have been requested with connect first.
	 */
	public boolean printBitmap(Bitmap bitmap, Bundle bundle,
			PrinterManager.EventListener listener) {
		if (bitmap == null) {
			return false;
		}
		synchronized (lock) {
			if ((!isRunning()) || (this.lastPrinter == null)) {
				return false;
			}
		}
		return sendObjectMessage(256, new BitmapRequest(bitmap, bundle, listener));
	}

	@Override
	public boolean printJob(BitmapSource source, Bundle bundle) {
		return printJob(source, bundle, null);
	}

	/**
	 * Queues one message 256 per bitmap in list order and stops at the first refusal; bitmaps
	 * already queued stay queued. A null or empty list returns false.
	 */
	public boolean printJob(BitmapSource source,
			Bundle bundle, PrinterManager.EventListener listener) {
		List<Bitmap> list;

		if (source == null) {
			return false;
		}
		synchronized (lock) {
			if ((!isRunning()) || (this.lastPrinter == null)) {
				return false;
			}
		}
		list = source.getBitmaps();

		if (list != null && list.size() > 0) {
			for (Bitmap bitmap : list) {
				if (!printBitmap(bitmap, bundle, listener))
					return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * The first entry with a non-zero type and an address that is not all zero wins. Its type
	 * becomes addressType, and its six bytes, each through IntHolder.toHexString, are joined with
	 * colons; substring(1) drops the colon the loop puts in front. With no such entry, addressType
	 * stays 0 and deviceAddress is left as it was, and a trailing partial entry is ignored by the
	 * division.
	 */
	private void parseAddress(DataPacket packet) {
		if ((packet == null) || (packet.data.length <= 1)) {
			return;
		}
		this.pendingParams.addressType = 0;
		// entries of 7 bytes: address type followed by a 6-byte address
		int count = packet.data.length / 7;
		for (int j = 0; j < count; j++) {
			int k = packet.data[(j * 7)] & 0xFF;
			int m = 1;
			for (; m < 7; m++) {
				if (packet.data[(j * 7 + m)] != 0)
					break;
			}
			if ((k == 0) || (m >= 7))
				continue;

			this.pendingParams.addressType = k;
			String address = "";
			for (int n = 1; n < 7; n++) {
				address = address
						+ ":"
						+ IntHolder.toHexString(packet.data[(j * 7 + n)],
								true);
			}
			this.pendingParams.deviceAddress = address.substring(1);
			return;
		}
	}

	/**
	 * Leaves the setup states for the wait state 536936448 while keeping the link. With socket
	 * null during the transition, closeConnection() run by any exit handler finds nothing to
	 * close, and the socket is restored afterwards. Callers dispatch Success first, which clears
	 * currentRequest, so a Failed sent by an exit reaches no listener.
	 */
	private void dropSocket(int event) {
		BluetoothSocket localBluetoothSocket = this.socket;
		this.socket = null;
		this.mainFsm.transitTo(536936448);
		this.socket = localBluetoothSocket;
	}

	/**
	 * Setup state 268763136 after a socket opens: a tick sends the first query batch, with a 5 s
	 * limit. On the buffer-size reply, printers on the default markers continue to the extended
	 * queries in 268828672, and others publish the parameters and report success. A timeout or
	 * failed write falls back to 16777216.
	 */
	private int onPrepareCommand(int event) {
		switch (event) {
		case 268435456:
			if (DataPacket.hasDefaultMarkers()) {
				this.mainFsm.transitTo(268828672);
				return 1;
			}
			syncParams();
			dispatchEvent(PrinterManager.PrintEventType.Success, this.connectedPrinter);
			dropSocket(536936448);
			return 1;
		case StateMachine.ENTER:
			synchronized (lock) {
				this.pendingParams = this.currentParams.copy();
			}
			this.mainFsm.startTimeout(5000L);
			this.mainFsm.startTick(10L);
			break;
		case StateMachine.EXIT:
			this.mainFsm.stopTimeout();
			this.mainFsm.stopTick();
			break;
		case StateMachine.TIMEOUT:
			this.mainFsm.transitTo(16777216);
			return 1;
		case StateMachine.TICK:
			if (!sendSetupCommands(1)) {
				this.mainFsm.transitTo(16777216);
			}
			return 1;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Fails the running print to both the request listener and the print callback, then picks the
	 * next state from the event that caused it. 8 and 3145728 go to 16777216, a closed socket
	 * (9437184) goes to 33554432, and anything else returns to the wait state 536936448.
	 */
	private void reportError(PrinterManager.PrintResult result, int event) {
		dispatchEvent(PrinterManager.PrintEventType.Failed, this.currentData);
		onPrintProgress(this.connectedPrinter, this.currentData,
				PrinterManager.CopyState.Failed, result);
		switch (event) {
		case 8:
		case 3145728:
			this.mainFsm.transitTo(16777216);
			break;
		case 9437184:
			this.mainFsm.transitTo(33554432);
			break;
		default:
			this.mainFsm.transitTo(536936448);
			break;
		}
	}

	/**
	 * Codes above 20 are printer errors: they are mapped to a PrintResult (unknown ones become
	 * Other) and end the job through reportError. Codes of 20 and below return false and leave the
	 * decision to the caller; for example, 35 reports No_Paper and returns to the wait state.
	 */
	private boolean handleStatusCode(byte status) {
		boolean handled = false;
		if (status > 20) {
			PrinterManager.PrintResult printStatus;

			switch (status) {
			case 30:
				printStatus = PrinterManager.PrintResult.VolTooLow;
				break;
			case 31:
				printStatus = PrinterManager.PrintResult.VolTooHigh;
				break;
			case 32:
				printStatus = PrinterManager.PrintResult.TphNotFound;
				break;
			case 33:
				printStatus = PrinterManager.PrintResult.TphTooHot;
				break;
			case 34:
				printStatus = PrinterManager.PrintResult.CoverOpened;
				break;
			case 35:
				printStatus = PrinterManager.PrintResult.No_Paper;
				break;
			case 36:
				printStatus = PrinterManager.PrintResult.TphOpened;
				break;
			case 37:
				printStatus = PrinterManager.PrintResult.No_Ribbon;
				break;
			case 38:
				printStatus = PrinterManager.PrintResult.Unmatched_Ribbon;
				break;
			case 39:
				printStatus = PrinterManager.PrintResult.TphTooCold;
				break;
			case 40:
				printStatus = PrinterManager.PrintResult.Usedup_Ribbon;
				break;
			case 41:
				printStatus = PrinterManager.PrintResult.Usedup_Ribbon2;
				break;
			default:
				printStatus = PrinterManager.PrintResult.Other;
				break;
			}
			if (printStatus != null) {
				reportError(printStatus, 0);
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Writes buffer bytes from 0 up to its position and flushes; an IOException gives false, which
	 * callers treat as a failed step.
	 */
	private boolean writePackage(ByteBuffer buffer) {
		try {
			if (logger.isVerbose())
				logger.debug("writePackage start writeSize:"
						+ buffer.getPosition());
			this.outputStream.write(buffer.buffer, 0,
					buffer.getPosition());
			this.outputStream.flush();
			if (logger.isVerbose())
				logger.debug("writePackage end");
			return true;
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
		return false;
	}

	/**
	 * Calls currentRequest, then drops it after a final event, so a Failed sent later by an exit
	 * handler is not delivered once Success, Timeout or Cancelled has been.
	 */
	private void dispatchEvent(PrinterManager.PrintEventType type, Object target) {
		if (this.currentRequest != null) {
			this.currentRequest.onEvent(type, target);
			// Start and Info keep the listener for further events
			switch (type) {
			case Start:
			case Info:
				break;
			default:
				this.currentRequest = null;
				break;
			}
		}
	}

	/**
	 * Idle state 16777216, with no link and no retry pending. Requests other than connects fail at
	 * once with result 4, while connects (4 or 16) choose the printer and start pairing in
	 * 268500992.
	 */
	private int onConnectingCommand(int event, int arg, Object data)
	{
		// A connect request goes ahead below; every other request fails here.
		if (data instanceof PrintRequest && !(data instanceof ConnectRequest)) {
			PrintRequest request = (PrintRequest) data;
			if (request.listener != null) {
				request.listener.onEvent(
						PrinterManager.PrintEventType.Failed,
						request.target);
			}
		}
		switch (event) {
		case 256:
			if ((connectedPrinter != null)
					&& ((data instanceof BitmapRequest))) {
				BitmapRequest request = (BitmapRequest) data;
				onPrintProgress(connectedPrinter, request.target,
						PrinterManager.CopyState.Failed,
						PrinterManager.PrintResult.Other);
			}
			return 4;
		case 1024:
			if (connectedPrinter != null) {
				onSetParamProgress(connectedPrinter,
						PrinterManager.PrintEventType.Failed);
			}
			return 4;
		case 2048:
			if (data instanceof DataRequest) {
				onSendDataProgress((ByteBuffer.PacketList) ((DataRequest) data).target,
						PrinterManager.PrintEventType.Failed);
			}
			return 4;
		// setState runs before connectedPrinter is cleared, so the Disconnected callback still
		// names the printer that was lost. The handler added by onIdleCommand is removed here.
		case StateMachine.ENTER:
			AppEnvironment.handlers.remove(this.handler);
			setState(PrinterManager.ConnectionState.Disconnected);
			this.currentRequest = null;
			this.connectedPrinter = null;
			this.retryIndex = 0;
			this.mainFsm.startTick(10L);
			return 0;
		case StateMachine.EXIT:
			this.mainFsm.stopTick();
			return 0;
		// One tick after entry re-sends every deferred message with a bit in 0xFFFF, so connects
		// put off by earlier states are handled here.
		case StateMachine.TICK:
			removePendingMessages(65535);

			return 1;
		case 4:
		case 16:
			if ((data instanceof ConnectRequest)) {
				ConnectRequest request = (ConnectRequest) data;
				synchronized (lock) {
					this.currentRequest = request.listener;
					this.connectedPrinter = resolvePrinterName((PrinterManager.PrinterAddress) request.target);
					this.currentParams = PrinterConfigs
							.fromInfo(this.connectedPrinter);
				}
				this.mainFsm.transitWithArg(268500992, event == 16 && arg != 0 ? 1
						: 0);

				return 3;
			}
			return 4;
		default:
			return 0;
		}
	}

	/**
	 * Reports a message that was cancelled before any state handled it: the request listener gets
	 * Cancelled, then the callback that matches the message kind.
	 */
	private void onCancelMessage(Message message) {
		if (logger.isVerbose()) {
			logger.verbose("DzPrinter.onCancelMessage(%s)",
					message.toString());
		}
		if ((message.obj instanceof PrintRequest)) {
			PrintRequest request = (PrintRequest) message.obj;
			if (request.listener != null) {
				request.listener.onEvent(
						PrinterManager.PrintEventType.Cancelled,
						request.target);
			}
		}
		switch (message.what) {
		case 4:
		case 16:
			if ((message.obj instanceof ConnectRequest)) {
				// A cancelled connect reports its target as Disconnected straight to the callback,
				// without going through setState.
				PrinterManager.PrinterAddress target = resolvePrinterName((PrinterManager.PrinterAddress) ((ConnectRequest) message.obj).target);

				onStateChange(target, PrinterManager.ConnectionState.Disconnected);
			}
			break;
		case 256:
			if ((connectedPrinter != null)
					&& ((message.obj instanceof BitmapRequest))) {
				BitmapRequest request = (BitmapRequest) message.obj;
				onPrintProgress(connectedPrinter, request.target,
						PrinterManager.CopyState.Failed,
						PrinterManager.PrintResult.Cancelled);
			}
			break;
		case 1024:
			if (connectedPrinter != null) {
				onSetParamProgress(connectedPrinter,
						PrinterManager.PrintEventType.Cancelled);
			}
			break;
		case 2048:
			if ((message.obj instanceof DataRequest)) {
				ByteBuffer.PacketList target = (ByteBuffer.PacketList) ((DataRequest) message.obj).target;
				onSendDataProgress(target,
						PrinterManager.PrintEventType.Cancelled);
			}
			break;
		case 65536:
			if ((message.obj instanceof PairTarget)) {
				onBondProgress(((PairTarget) message.obj).printer,
						PrinterManager.PrintEventType.Cancelled);
			}
			break;
		case 131072:
			onDeviceDiscovery(PrinterManager.PrintEventType.Cancelled, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Walks backwards so that removals do not skip entries, and re-posts each match to the queue
	 * for a fresh dispatch. It returns how many it re-posted, which callers use to tell whether a
	 * request is on its way.
	 */
	private int removePendingMessages(int flags) {
		int count = 0;
		if (this.pendingMessages != null) {
			for (int i = this.pendingMessages.size() - 1; i >= 0; i--) {
				Message message = this.pendingMessages.get(i);
				if ((message.what & flags) != 0) {
					this.pendingMessages.remove(i);
					sendMessage(message);
					count++;
				}
			}
			if (this.pendingMessages.size() <= 0) {
				this.pendingMessages = null;
			}
		}
		return count;
	}

	/**
	 * Same walk as removePendingMessages, but each match is reported through onCancelMessage
	 * instead of being re-posted.
	 */
	private void cancelPendingMessages(int flags) {
		if (this.pendingMessages != null) {
			for (int i = this.pendingMessages.size() - 1; i >= 0; i--) {
				Message message = this.pendingMessages.get(i);
				if ((message.what & flags) != 0) {
					this.pendingMessages.remove(i);
					onCancelMessage(message);
				}
			}
			if (this.pendingMessages.size() <= 0) {
				this.pendingMessages = null;
			}
		}
	}

	/**
	 * Publishes pendingParams as currentParams when they differ, keeps a fresh copy as the new
	 * pendingParams for later packets, and reports the old and new sets outside the lock. Returns
	 * false when there is no printer, no pending set, or no change.
	 */
	private boolean syncParams() {
		PrinterExt.PrinterParam curParams, newParams;
		synchronized (lock) {
			if (connectedPrinter == null)
				return false;

			if (pendingParams == null)
				return false;

			if (currentParams.equals(pendingParams)) {
				return false;
			}
			curParams = currentParams;
			newParams = pendingParams;
			currentParams = newParams;
			pendingParams = newParams.copy();
		}

		onPrinterParamChanged(connectedPrinter, curParams, newParams);
		return true;
	}

	/**
	 * True when the bond machine's target is the printer the main machine is connecting to.
	 */
	private boolean isTargetConnected() {
		synchronized (lock) {
			if (this.connectedPrinter != null && this.pairTarget != null) {
				return this.connectedPrinter.equals(this.pairTarget.printer);
			}
		}
		return false;
	}

	// Dispatches a main state machine event to the handler of the given state.
	protected final int onConnectionCommand(int state, int event, int arg, Object data) {
		switch (state) {
		case 16777216:
			return onConnectingCommand(event, arg, data);
		case 33554432:
			return onDiscoveryCommand(event, arg, data);
		case 268435456:
			return onBondCommand(event, arg, data);
		// Pairing step. Entry posts a pair request for the printer, with a 65 s limit. The bond
		// machine answers with 5242880: arg 1, set when the device was found already bonded, leads
		// to the socket step 268632064, while arg 0, as after a failure, timeout or cancel, falls
		// back to 33554432.
		case 268500992:
			switch (event) {
			case 5242880:
				if (arg != 0) {
					this.mainFsm.transitTo(268632064);
					return 1;
				}
				this.mainFsm.transitTo(33554432);
				return 1;
			case StateMachine.ENTER:
				pair(this.connectedPrinter.macAddress);
				mainFsm.startTimeout(65000L);
				return 0;
			case StateMachine.EXIT:
				this.mainFsm.stopTimeout();
				// Leaving this step stops a bond job still aimed at this printer. The plain
				// transitTo carries no outcome, so the bond exit neither reports nor posts 5242880
				// back.
				if (isTargetConnected()) {
					this.bondFsm.transitTo(16777216);
				}
				return 0;
			case StateMachine.TIMEOUT:
				dispatchEvent(
						PrinterManager.PrintEventType.Timeout,
						this.connectedPrinter);
				this.mainFsm.transitTo(33554432);
				return 1;
			default:
				return 0;
			}
		case 268632064:
			return onConnectCommand(event, data);
		case 268697600:
			// Without debugEnabled this state does nothing, since onConnectCommand enters it only
			// when the flag is on.
			if (debugEnabled) {
				return onDebugCommand(event);
			}
			return 0;
		case 268763136:
			return onPrepareCommand(event);
		case 268828672:
			return onDownloadCommand(event);
		case 536870912:
			return onIdleCommand(event, data);
		case 536936448:
			return onWaitCommand(event, data);
		case 537001984:
			return onDeviceRemoved(event);
		case 537919744:
			return onSyncCommand(event, arg);
		case 537920000:
			return onRequestCommand(event, arg, data);
		case 537985024:
			return onStatusCommand(event, arg, data);
		case 537985280:
			return onJobCommand(event, data);
		case 537989376:
			return onSendBytes(event);
		case 537989632:
			return onWaitSendCommand(event);
		case 537993472:
			return onWaitJobCommand(event);
		case 538116096:
			return onPrepareSendCommand(event, arg, data);
		case 538120448:
			return onSendData(event, data);
		case 538120704:
			return onWaitSendData(event);
		case 538120960:
			return onWaitReadData(event);
		case 539033600:
			return onMainCommand(event, arg);
		case 539099136:
			return onSendSettings(event, arg, data);
		default:
			return 0;
		}
	}

	/**
	 * After the last page of a copy, polls the status with 112 and 119 each tick and decides from
	 * lastCommand. 1 or 2 keep polling every 200 ms. 20, 30, 33 and 39 keep polling but give up 10
	 * s later through DELAY. Any other value that handleStatusCode does not treat as an error
	 * completes the copy.
	 */
	private int onWaitJobCommand(int event) {
		switch (event) {
		case 268435456:
			switch (this.lastCommand) {
			case 1:
			case 2:
				this.mainFsm.stopTimeout();
				this.mainFsm.startTick(200L);
				this.mainFsm.stopDelay();
				break;
			case 20:
			case 30:
			case 33:
			case 39:
				this.mainFsm.stopTimeout();
				this.mainFsm.startTick(200L);
				if (!this.mainFsm.isDelaying()) {
					this.mainFsm.startDelay(10000L);
				}
				break;
			default:
				if (!handleStatusCode(this.lastCommand)) {
					dispatchEvent(PrinterManager.PrintEventType.Success,
							this.currentData);
					onPrintProgress(this.connectedPrinter, this.currentData,
							PrinterManager.CopyState.Success,
							Integer.valueOf(this.copyIndex));
					// Copies count from 1. For example, with 3 copies, after copy 1 copyIndex
					// becomes -2, the head page is sent again, and onSendBytes flips it to 2 when
					// writing starts.
					if (this.copyIndex >= this.copies) {
						this.mainFsm.transitTo(536936448);
					} else {
						this.pageSender = this.printJob.getHead();
						if (this.pageSender == null) {
							reportError(PrinterManager.PrintResult.Other, 0);
						} else {
							this.copyIndex = (-(this.copyIndex + 1));
							this.mainFsm.transitTo(537989632);
						}
					}
				}
				break;
			}
			return 1;
		case StateMachine.ENTER:
			this.mainFsm.startTick(10L);
			return 0;
		case StateMachine.EXIT:
			this.mainFsm.stopTimeout();
			this.mainFsm.stopTick();
			this.mainFsm.stopDelay();
			return 0;
		case StateMachine.TIMEOUT:
			reportError(PrinterManager.PrintResult.Timeout, 0);
			return 1;
		case StateMachine.TICK:
			if (!sendPrinterCheck(false)) {
				reportError(PrinterManager.PrintResult.Other, 0);
				return 1;
			}
			this.mainFsm.startTimeout(3000L);
			return 1;
		// After 10 s of a transient status: success if every copy was printed, otherwise the
		// status code, or Other, fails the job.
		case StateMachine.DELAY:
			if (this.copyIndex >= this.copies) {
				dispatchEvent(PrinterManager.PrintEventType.Success,
						this.currentData);
				onPrintProgress(this.connectedPrinter, this.currentData,
						PrinterManager.CopyState.Success,
						Integer.valueOf(this.copyIndex));
				this.mainFsm.transitTo(536936448);
				return 1;
			}
			if (!handleStatusCode(this.lastCommand)) {
				reportError(PrinterManager.PrintResult.Other, 0);
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Data-transfer wait, state 538120704. It polls the buffer size until the free space covers
	 * the next packet, then returns to 538120448. 60 s without a reply, or a failed query, ends
	 * the transfer.
	 */
	private int onWaitSendData(int event) {
		switch (event) {
		case StateMachine.ENTER:
		case 268435456:
			if (this.sentBytes >= this.pageSender.getPosition()) {
				this.mainFsm
						.transitTo(538120448);
			} else
				this.mainFsm.startTick(10L);
			return 1;
		case StateMachine.TIMEOUT:
			dispatchEvent(PrinterManager.PrintEventType.Timeout,
					this.printJob);
			onSendDataProgress(this.printJob, PrinterManager.PrintEventType.Timeout);
			this.mainFsm.transitTo(536936448);
			return 1;
		case StateMachine.TICK:
			if (!sendBufferQuery()) {
				dispatchEvent(PrinterManager.PrintEventType.Failed,
						this.printJob);
				onSendDataProgress(this.printJob, PrinterManager.PrintEventType.Failed);
				this.mainFsm.transitTo(536936448);
			} else {
				this.mainFsm.startTimeout(60000L);
			}
			return 1;
		case StateMachine.EXIT:
			this.mainFsm.stopTimeout();
			this.mainFsm.stopTick();
			return 0;
		}
		return 0;
	}

	/**
	 * Extended query step, state 268828672, for printers on the default markers. It sends the
	 * second query batch and, on its buffer-size reply, publishes the parameters and reports
	 * success.
	 */
	private int onDownloadCommand(int event) {
		switch (event) {
		case 268435456:
			syncParams();
			dispatchEvent(PrinterManager.PrintEventType.Success,
					this.connectedPrinter);
			dropSocket(536936448);
			return 1;
		case StateMachine.ENTER:
			this.mainFsm.startTimeout(5000L);
			this.mainFsm.startTick(10L);
			return 0;
		case StateMachine.EXIT:
			this.mainFsm.stopTimeout();
			this.mainFsm.stopTick();
			return 0;
		case StateMachine.TIMEOUT:
			// No answer to the extended queries: connected with what the first batch gave.
			syncParams();
			dispatchEvent(PrinterManager.PrintEventType.Success,
					this.connectedPrinter);
			dropSocket(536936448);
			return 1;
		case StateMachine.TICK:
			if (!sendSetupCommands(2)) {
				this.mainFsm.transitTo(536936448);
			}
			return 1;
		}
		return 0;
	}

	/**
	 * State 537985024. Cancel flag 256, disconnect (8), adapter off (3145728) and a closed socket
	 * (9437184) end the job through reportError. Entry shows Printing and holds the wake lock.
	 * Exit clears the job fields, and its Failed reaches a listener only if no final event was
	 * sent before.
	 */
	private int onStatusCommand(int event, int arg, Object data) {
		switch (event) {
		case 2:
			if ((arg & 0x100) != 0) {
				reportError(PrinterManager.PrintResult.Cancelled, event);
				return 1;
			}
			return 0;
		case 8:
		case 3145728:
			reportError(PrinterManager.PrintResult.Cancelled, event);
			return 1;
		case 9437184:
			if (isCurrentPrinter(data)) {
				reportError(PrinterManager.PrintResult.Other, event);
			}
			return 1;
		case StateMachine.ENTER:
			setState(PrinterManager.ConnectionState.Printing);
			acquireWakeLock();
			return 0;
		case StateMachine.EXIT:
			dispatchEvent(PrinterManager.PrintEventType.Failed,
					this.currentData);
			releaseWakeLock(false);
			this.currentData = null;
			this.printJob = null;
			this.pageSender = null;
			this.copies = 0;
			return 0;
		}
		return 0;
	}

	/**
	 * Print buffer wait, state 537989632. On entry and on each buffer-size reply, it moves on to
	 * the writing state 537989376 once sentBytes covers the next page. Otherwise it queries again
	 * on the next tick and allows 3 s for a reply.
	 */
	private int onWaitSendCommand(int event) {
		switch (event) {
		case 268435456:
		case StateMachine.ENTER:
			if (this.sentBytes >= this.pageSender.getPosition()) {
				this.mainFsm
						.transitTo(537989376);
			} else
				this.mainFsm.startTick(10L);
			return 0;
		case StateMachine.TIMEOUT:
			reportError(PrinterManager.PrintResult.Timeout, 0);
			return 1;
		case StateMachine.TICK:
			if (!sendBufferQuery())
				reportError(PrinterManager.PrintResult.Other, 0);
			else {
				this.mainFsm.startTimeout(3000L);
			}
			return 1;
		case StateMachine.EXIT:
			this.mainFsm.stopTimeout();
			this.mainFsm.stopTick();
			return 0;
		}
		return 0;
	}

	/**
	 * Waits up to 3 s for the first reply that is not a marker reply (-128), passes its encoded
	 * bytes to a DataListener and completes the transfer.
	 */
	private int onWaitReadData(int event) {
		switch (event) {
		case 536870912:
			if (this.readData.type != -128) {
				if ((this.currentRequest instanceof PrinterManager.DataListener)) {
					((PrinterManager.DataListener) this.currentRequest)
							.onData(this.readData.encode());
				}
				dispatchEvent(PrinterManager.PrintEventType.Success,
						this.printJob);
				onSendDataProgress(this.printJob, PrinterManager.PrintEventType.Success);
				this.mainFsm.transitTo(536936448);
			}
			return 1;
		case StateMachine.ENTER:
			this.mainFsm.startTimeout(3000L);
			return 0;
		case StateMachine.TIMEOUT:
			dispatchEvent(PrinterManager.PrintEventType.Timeout, this.printJob);

			onSendDataProgress(this.printJob, PrinterManager.PrintEventType.Timeout);
			this.mainFsm.transitTo(536936448);
			return 1;
		case StateMachine.EXIT:
			this.mainFsm.stopTimeout();
			return 0;
		}
		return 0;
	}

	/**
	 * State 536870912, entered as Connected. Its exit closes the socket, so leaving through a
	 * disconnect, adapter off or reconnect (16) drops the link. A plain connect (4) is absorbed,
	 * and request messages are deferred (result 2).
	 */
	private int onIdleCommand(int event, Object data) {
		switch (event) {
		case 9437184:
			if (isCurrentPrinter(data)) {
				this.mainFsm.transitTo(33554432);
				return 1;
			}
			return 0;
		case 8:
		case 3145728:
			this.mainFsm.transitTo(16777216);
			return 1;
		case 4:
			return 1;
		case 16:
			this.mainFsm.transitTo(16777216);
			return 2;
		case StateMachine.ENTER:
			setState(PrinterManager.ConnectionState.Connected);
			this.retryIndex = 0;
			if (keepVisible) {
				AppEnvironment.addHandler(this.handler);
			}
			return 0;
		case StateMachine.EXIT:
			closeConnection();
			return 0;
		default:
			if ((event & 0xFF00) == event) {
				return 2;
			}
			return 0;
		}
	}

	/**
	 * Ready state 536936448 between jobs. A request message (what within 0xFF00) is deferred and
	 * opens the sync step 537919744, with its what as arg. A connect to the current printer does
	 * the same with arg 4, and a connect to another printer goes back to 16777216. A tick each
	 * second re-sends deferred messages; with keepVisible, it also moves to 537001984 while the
	 * app is hidden.
	 */
	private int onWaitCommand(int event, Object data) {
		switch (event) {
		case 805306368:
			break;
		case 4:
			if ((data instanceof ConnectRequest)) {
				ConnectRequest request = (ConnectRequest) data;
				PrinterManager.PrinterAddress printer = getConnectedPrinter();
				if (printer != null) {
					if (printer.equals(request.target)) {
						this.mainFsm.transitWithArg(537919744, event);

						return 3;
					}
					this.mainFsm.transitTo(16777216);

					return 2;
				}
			}
			return 4;
		case StateMachine.ENTER:
			setState(PrinterManager.ConnectionState.Connected);
			this.mainFsm.startTick(10L);
			return 0;
		case StateMachine.EXIT:
			this.mainFsm.stopTick();
			return 0;
		case StateMachine.TICK:
			this.mainFsm.startTick(1000L);
			if (removePendingMessages(65535) > 0) {
				return 1;
			}
			break;
		default:
			if ((event & 0xFF00) == event) {
				this.mainFsm.transitWithArg(537919744, event);

				return 2;
			}
			return 0;
		}
		if (keepVisible && AppEnvironment.getVisibility() != AppEnvironment.Visibility.Visible) {
			this.mainFsm.transitTo(537001984);
		}
		return 1;
	}

	/**
	 * Checks the link with a buffer query before acting. On the reply, a connect (param 4) reports
	 * Connected again; otherwise deferred messages are re-sent and the request step 537920000
	 * waits for them. No reply within 3 s, or a failed write, treats the link as lost (33554432).
	 */
	private int onSyncCommand(int event, int arg) {
		switch (event) {
		case 268435456:
			if (this.mainFsm.param == 4) {
				setState(PrinterManager.ConnectionState.Connected2);
			} else if (removePendingMessages(65535) > 0) {
				this.mainFsm.transitTo(537920000);
				return 1;
			}
			this.mainFsm.transitTo(536936448);
			return 1;
		case StateMachine.ENTER:
			this.mainFsm.param = arg;
			if (!sendBufferQuery()) {
				this.mainFsm.transitTo(33554432);
				return 0;
			}
			this.mainFsm.startTimeout(3000L);
			return 0;
		case StateMachine.EXIT:
			this.mainFsm.stopTimeout();
			return 0;
		case StateMachine.TIMEOUT:
			this.mainFsm.transitTo(33554432);
			return 1;
		default:
			if ((event & 0xFF00) == event) {
				return 2;
			}
			return 0;
		}
	}

	/**
	 * Print setup state 537985280. Entry turns the BitmapRequest into a packet list: BitmapPackage
	 * for a Bitmap, PrintSettings for a CommandSource. It reads PRINT_COPIES (values below 1
	 * become 1) and sends a status check; the reply decides whether sending starts.
	 */
	private int onJobCommand(int event, Object data) {
		switch (event) {
		case StateMachine.EXIT:
			this.mainFsm.stopTimeout();
			this.mainFsm.stopTick();
			return 0;
		case 268435456:
			// 20 is also the value sendPrinterCheck presets, so a missing status reply looks the
			// same. 30, 33 and 39 map to VolTooLow, TphTooHot and TphTooCold in handleStatusCode.
			// All four are retried, and the 5 s tick then fails the job.
			switch (this.lastCommand) {
			case 20:
			case 30:
			case 33:
			case 39:
				if (!sendPrinterCheck(false)) {
					reportError(PrinterManager.PrintResult.Other, 0);
				} else {
					this.mainFsm.startTimeout(3000L);
					if (!this.mainFsm.isTicking())
						this.mainFsm.startTick(5000L);
				}
				return 1;
			default:
				if (!handleStatusCode(this.lastCommand)) {
					this.mainFsm.transitTo(537989632);
				}
				return 1;
			}
		case StateMachine.ENTER:
			if ((data instanceof BitmapRequest)) {
				BitmapRequest request = (BitmapRequest) data;
				this.currentRequest = request.listener;
				this.currentData = request.target;
				Bundle printBundle = request.options;
				dispatchEvent(PrinterManager.PrintEventType.Start,
						this.currentData);
				onPrintProgress(
						this.connectedPrinter,
						this.currentData,
						PrinterManager.CopyState.Connected,
						this.connectedPrinter);

				if ((this.currentData instanceof Bitmap)) {
					BitmapPackage bitmap = new BitmapPackage(
							this.currentParams);
					bitmap.printBitmap((Bitmap) this.currentData,
							printBundle);
					this.printJob = bitmap.getBuffer();
				} else if ((this.currentData instanceof CommandSource)) {
					this.printJob = new PrintSettings(
							(CommandSource) this.currentData,
							printBundle).getCommands();
				} else {
					this.printJob = null;
				}
				if ((this.printJob == null) || (this.printJob.isEmpty())) {
					reportError(PrinterManager.PrintResult.Other, 0);
					return 0;
				}
				this.pageSender = this.printJob.getHead();
				if (this.pageSender == null) {
					reportError(PrinterManager.PrintResult.Other, 0);

					return 0;
				}
				this.copies = (printBundle == null ? 1 : printBundle.getInt(
						"PRINT_COPIES", 1));
				if (this.copies <= 0) {
					this.copies = 1;
				}
				// -1 means copy 1 is ready but not started; onSendBytes flips the sign and reports
				// StartCopy when it writes the first page.
				this.copyIndex = -1;
				if (!sendPrinterCheck(false)) {
					reportError(PrinterManager.PrintResult.Other, 0);
				} else {
					this.mainFsm.startTimeout(3000L);
				}
				return 0;
			}
			reportError(PrinterManager.PrintResult.Other, 0);
			return 0;
		case StateMachine.TICK:
			if (!handleStatusCode(this.lastCommand)) {
				reportError(PrinterManager.PrintResult.Other, 0);
			}
			return 1;
		case StateMachine.TIMEOUT:
			reportError(PrinterManager.PrintResult.Timeout, 0);
			return 1;
		}
		return 0;
	}

	/**
	 * State 537001984, entered from the wait state while keepVisible is on and the app is hidden.
	 * It closes the socket and shows Disconnected. A connect goes to 16777216 and is deferred,
	 * other requests also call reconnect() first, and 805306368 reconnects only once the app is
	 * visible.
	 */
	private int onDeviceRemoved(int event) {
		switch (event) {
		case 4:
		case 16:
			this.mainFsm.transitTo(16777216);
			return 2;
		case 9437184:
			return 1;
		case 805306368:
			if (AppEnvironment.getVisibility() == AppEnvironment.Visibility.Visible) {
				this.mainFsm.transitTo(16777216);
				reconnect();
			}
			return 1;
		case StateMachine.ENTER:
			closeConnection();
			setState(PrinterManager.ConnectionState.Disconnected);
			return 0;
		default:
			if ((event & 0xFF00) == event) {
				this.mainFsm.transitTo(16777216);
				reconnect();

				return 2;
			}
			return 0;
		}
	}

	/**
	 * Writes pages while the printer's free space allows. For example, with sentBytes 2000, a
	 * 1500-byte page is written and leaves 500, and a following 800-byte page sends the machine
	 * back to wait for a buffer reply. The 0 ms tick moves to the next page; when no page is left,
	 * the machine waits for the job to finish in 537993472.
	 */
	private int onSendBytes(int event) {
		switch (event) {
		case StateMachine.ENTER:
		case StateMachine.TICK:
			if (this.pageSender == null) {
				this.mainFsm.transitTo(537993472);
			} else if (this.sentBytes >= this.pageSender.getPosition()) {
				if (this.copyIndex < 0) {
					this.copyIndex = (-this.copyIndex);
					onPrintProgress(this.connectedPrinter, this.currentData,
							PrinterManager.CopyState.StartCopy,
									Integer.valueOf(this.copyIndex));
				}
				if (!writePackage(this.pageSender)) {
					reportError(PrinterManager.PrintResult.Other, 0);
				} else {
					this.sentBytes -= this.pageSender.getPosition();
					this.pageSender = this.pageSender.getNext();
					this.mainFsm.startTick(0L);
				}
			} else {
				this.mainFsm.transitTo(537989632);
			}
			return 0;
		case StateMachine.EXIT:
			this.mainFsm.stopTick();
			return 0;
		}
		return 0;
	}

	/**
	 * State 538116096, around a raw data transfer. It shows Working and holds the wake lock. Flag
	 * 0x800 (2048), disconnect or adapter off cancel the transfer, a closed socket of this printer
	 * fails it, and the exit clears the job.
	 */
	private int onPrepareSendCommand(int event, int arg, Object data) {
		switch (event) {
		case 2:
			if ((arg & 0x800) != 0) {
				dispatchEvent(PrinterManager.PrintEventType.Cancelled, this.printJob);
				onSendDataProgress(this.printJob, PrinterManager.PrintEventType.Cancelled);
				this.mainFsm.transitTo(536936448);
				return 1;
			}
			return 0;
		case StateMachine.EXIT:
			dispatchEvent(PrinterManager.PrintEventType.Failed, this.printJob);
			releaseWakeLock(false);
			this.printJob = null;
			this.pageSender = null;
			return 0;
		case 8:
		case 3145728:
			dispatchEvent(PrinterManager.PrintEventType.Cancelled, this.printJob);
			onSendDataProgress(this.printJob, PrinterManager.PrintEventType.Cancelled);
			this.mainFsm.transitTo(16777216);
			return 1;
		case 9437184:
			if (isCurrentPrinter(data)) {
				dispatchEvent(PrinterManager.PrintEventType.Failed, this.printJob);
				onSendDataProgress(this.printJob, PrinterManager.PrintEventType.Failed);
			}
			this.mainFsm.transitTo(33554432);
			return 1;
		case StateMachine.ENTER:
			setState(PrinterManager.ConnectionState.Working);
			acquireWakeLock();
			return 0;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Creates and acquires the lock once. When the lock is already held and a delayed release is
	 * pending, the release is cancelled so back-to-back jobs keep the lock. Failures are only
	 * printed.
	 */
	private void acquireWakeLock() {
		synchronized (lock) {
			if (this.wakeLock == null) {
				try {
					this.wakeLock = ((PowerManager)this.context
							.getSystemService("power")).newWakeLock(
							536870922, logger.tag);
					this.wakeLock.acquire();
				} catch (Throwable localThrowable) {
					localThrowable.printStackTrace();
				}
			} else if (this.wakeLockReleaser != null) {
				removeRunnable(this.wakeLockReleaser);
				this.wakeLockReleaser = null;
			}
		}
	}

	/**
	 * true releases the lock at once. false removes any pending releaser and posts it again 15 s
	 * ahead, so a new job within that time finds the lock still held.
	 */
	protected final void releaseWakeLock(boolean require) {
		synchronized (lock) {
			if (this.wakeLock != null) {
				if (this.wakeLockReleaser != null) {
					removeRunnable(this.wakeLockReleaser);
				}
				if (require) {
					this.wakeLock.release();
					this.wakeLock = null;
					this.wakeLockReleaser = null;
				} else {
					if (this.wakeLockReleaser == null) {
						this.wakeLockReleaser = new WakeLockReleaseTask(this);
					}
					postDelayed(this.wakeLockReleaser, 15000L);
				}
			}
		}
	}

	/**
	 * The running job's fields; the exit of onStatusCommand resets them after a print.
	 */
	private Object currentData;
	private Bundle printBundle;
	/**
	 * Packets of the current print or data transfer; pageSender walks the chain through getNext().
	 */
	private ByteBuffer.PacketList printJob;
	private ByteBuffer.ChainedBuffer pageSender;
	private int copies;
	/**
	 * Negative while a copy waits to start, positive while it prints.
	 */
	private int copyIndex;
	private OutputStream outputStream;
	private BluetoothSocket socket;
	private InputStream inputStream;
	private PacketReader connection;
	/**
	 * Free printer buffer as last reported (units of 500 turned into bytes), minus the bytes
	 * written since; writes wait while it is smaller than the next packet.
	 */
	private int sentBytes = 0;
	/**
	 * The last status byte from a 112 reply; sendPrinterCheck presets it to 20.
	 */
	private byte lastCommand = 0;
	private int retryIndex = 0;
	private PrinterExt.PrinterParam currentParams;
	private PrinterExt.PrinterParam pendingParams;
	/**
	 * Which name field the next 121 reply fills; 0 makes those replies ignored.
	 */
	private byte stringFieldIndex = 0;

	/**
	 * Writes the status query 112 0 and ends with 119, whose reply posts 268435456, the point at
	 * which callers read lastCommand.
	 */
	private boolean sendPrinterCheck(boolean force) {
		this.lastCommand = 20;
		ByteBuffer localByteBuffer = new ByteBuffer();
		if ((!localByteBuffer.putBytePair((byte) 112, (byte) 0))
				|| (!localByteBuffer.putByte((byte) 119)))
			return false;
		return writePackage(localByteBuffer);
	}

	/**
	 * Bit 0 adds the basic queries and bit 1 the extended ones, and 119 always closes the batch.
	 * stringFieldIndex is set to match which 121 query comes first. Returns false if any put or
	 * the write fails.
	 */
	private boolean sendSetupCommands(int flags) {
		ByteBuffer localByteBuffer = new ByteBuffer();

		if (((flags & 0x1) != 0)
				&& ((!localByteBuffer.putByte((byte) 120))
						|| (!localByteBuffer
								.putByte((byte) 121))
						|| (!localByteBuffer
								.putByte((byte) 122))
						|| (!localByteBuffer
								.putByte((byte) 124))
						|| (!localByteBuffer
								.putByte((byte) 125))

						|| (!localByteBuffer
								.putByte((byte) 113))

						|| (!localByteBuffer
								.putByte((byte) 114))
						|| (!localByteBuffer
								.putByte((byte) 67))
						|| (!localByteBuffer
								.putByte((byte) 68))
						|| (!localByteBuffer
								.putByte((byte) 66))
						|| (!localByteBuffer
								.putByte((byte) 69))
						|| (!localByteBuffer
								.putByte((byte) 71))
						|| (!localByteBuffer
								.putByte((byte) 72))
						|| (!localByteBuffer
								.putByte((byte) 73))
						|| (!localByteBuffer
								.putByte((byte) 82))
						|| (!localByteBuffer
								.putByte((byte) 87)) || (!localByteBuffer
						.putByte((byte) 89))))
			return false;

		if (((flags & 0x2) != 0)
				&& ((!localByteBuffer.putBytePair((byte) 121,
						(byte) 83))
						|| (!localByteBuffer
								.putBytePair((byte) 121, (byte) 68))
						|| (!localByteBuffer
								.putBytePair((byte) -128, (byte) 127))
						|| (!localByteBuffer.putByte((byte) -125))
						|| (!localByteBuffer
								.putBytePair((byte) -124, (byte) 0)) || (!localByteBuffer
						.putBytePair((byte) -128, (byte) 0))))
			return false;

		if (!localByteBuffer.putByte((byte) 119))
			return false;
		if ((flags & 0x1) != 0)
			this.stringFieldIndex = 1;
		else if ((flags & 0x2) != 0)
			this.stringFieldIndex = 2;
		else {
			this.stringFieldIndex = 0;
		}
		return writePackage(localByteBuffer);
	}

	private boolean sendBufferQuery() {
		ByteBuffer localByteBuffer = new ByteBuffer();
		if (!localByteBuffer.putByte((byte) 119))
			return false;
		return writePackage(localByteBuffer);
	}

	/**
	 * Probe state 268697600, used only with debugEnabled. It switches to the alternate markers and
	 * sends a single -128 query. A -128 reply moves on to setup (268763136); no reply within 3 s,
	 * or a failed write, ends in 16777216.
	 */
	private int onDebugCommand(int event) {
		switch (event) {
		case StateMachine.TICK:
			DataPacket.useAltMarkers();

			ByteBuffer localByteBuffer1 = new ByteBuffer();

			if (localByteBuffer1.putByte((byte) -128)) {
				if (!writePackage(localByteBuffer1))
					this.mainFsm.transitTo(16777216);
			} else {
				this.mainFsm.transitTo(16777216);
			}
			return 1;
		case 536870912:
			if (this.readData.type == -128) {
				this.mainFsm.transitTo(268763136);
				return 1;
			}
			break;
		case StateMachine.ENTER:
			this.mainFsm.startTimeout(3000L);
			this.mainFsm.startTick(10L);
			return 0;
		case StateMachine.EXIT:
			this.mainFsm.stopTimeout();
			this.mainFsm.stopTick();
			return 0;
		case StateMachine.TIMEOUT:
			this.mainFsm.transitTo(16777216);
			return 1;
		}
		return 0;
	}

	/**
	 * Waits 100 ms for a re-sent request and routes it: 256 to printing, 512 to parameter refresh,
	 * 1024 to settings, 2048 to data transfer. Each target state receives the message's arg and
	 * payload. Without a request the machine returns to waiting.
	 */
	private int onRequestCommand(int event, int arg, Object data) {
		switch (event) {
		case 256:
			this.mainFsm.transitWithData(537985280, arg, data);
			return 1;
		case 512:
			this.mainFsm.transitWithData(539033600, arg, data);
			return 1;
		case 1024:
			this.mainFsm.transitWithData(539099136, arg, data);
			return 1;
		case 2048:
			this.mainFsm.transitWithData(538120448, arg, data);
			return 1;
		case StateMachine.ENTER:
			this.mainFsm.startTimeout(100L);
			return 0;
		case StateMachine.EXIT:
			this.mainFsm.stopTimeout();
			return 0;
		case StateMachine.TIMEOUT:
			this.mainFsm.transitTo(536936448);
			return 1;
		}
		return 0;
	}

	/**
	 * Streams a DataRequest's packets against the printer's free space, like onSendBytes. It
	 * reports Start on the first packet, and when all are written it either waits for a reply
	 * (DataListener) or reports Success.
	 */
	private int onSendData(int event, Object data) {
		switch (event) {
		case StateMachine.ENTER:
			if ((data instanceof DataRequest)) {
				DataRequest request = (DataRequest) data;
				this.currentRequest = request.listener;
				this.printJob = ((ByteBuffer.PacketList) request.target);
				this.pageSender = this.printJob.getHead();
			} else if (data != null) { // none when back from onWaitSendData: the packets left go on
				this.printJob = null;
				this.pageSender = null;
			}
			if (this.pageSender == null) {
				this.mainFsm.transitTo(536936448);
				return 0;
			}
			this.mainFsm.startTick(0L);
			return 0;
		case StateMachine.EXIT:
			this.mainFsm.stopTick();
			return 0;
		case StateMachine.TICK:
			if (this.pageSender == null) {
				dispatchEvent(PrinterManager.PrintEventType.Info,
						this.printJob);
				if ((this.currentRequest instanceof PrinterManager.DataListener)) {
					this.mainFsm.transitTo(538120960);
					return 1;
				}
				dispatchEvent(PrinterManager.PrintEventType.Success,
						this.printJob);
				onSendDataProgress(this.printJob, PrinterManager.PrintEventType.Success);
				this.mainFsm.transitTo(536936448);
				return 1;
			}
			if (this.sentBytes >= this.pageSender.getPosition()) {
				if (this.pageSender == this.printJob.getHead()) {
					dispatchEvent(PrinterManager.PrintEventType.Start,
							this.printJob);
					onSendDataProgress(this.printJob, PrinterManager.PrintEventType.Start);
				}
				if (!writePackage(this.pageSender)) {
					dispatchEvent(PrinterManager.PrintEventType.Failed,
							this.printJob);
					onSendDataProgress(this.printJob, PrinterManager.PrintEventType.Failed);
					this.mainFsm.transitTo(536936448);
					return 1;
				}
				this.sentBytes -= this.pageSender.getPosition();
				this.pageSender = this.pageSender.getNext();
				this.mainFsm.startTick(0L);
			} else {
				this.mainFsm.transitTo(538120704);
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Settings state 539099136. Entry builds one packet, adding a set command only for each bundle
	 * key with a non-negative value, then 79 and the 119 buffer query. The 119 reply counts as
	 * success and moves on to the parameter refresh 539033600, so the new values are read back.
	 */
	private int onSendSettings(int event, int arg, Object data) {
		switch (event) {
		default:
			break;
		case 2:
			if ((data instanceof PrintRequest)) {
				PrintRequest request = (PrintRequest) data;
				if (request.listener != null)
					request.listener.onEvent(
							PrinterManager.PrintEventType.Cancelled,
							request.target);
			}
			if ((arg & 0x400) != 0) {
				dispatchEvent(PrinterManager.PrintEventType.Cancelled,
						this.printBundle);
				onSetParamProgress(this.connectedPrinter,
						PrinterManager.PrintEventType.Cancelled);
				return 1;
			}

			if ((arg & 0x800) != 0) {
				if ((data instanceof DataRequest)) {
					DataRequest request = (DataRequest) data;
					onSendDataProgress((ByteBuffer.PacketList) request.target,
							PrinterManager.PrintEventType.Cancelled);
					return 1;
				}
			}

			break;
		case 8:
		case 3145728:
			dispatchEvent(PrinterManager.PrintEventType.Cancelled,
					this.printBundle);
			onSetParamProgress(this.connectedPrinter,
					PrinterManager.PrintEventType.Cancelled);
			this.mainFsm.transitTo(16777216);
			return 1;
		case 9437184:
			if (isCurrentPrinter(data)) {
				dispatchEvent(PrinterManager.PrintEventType.Failed,
						this.printBundle);
				onSetParamProgress(this.connectedPrinter,
						PrinterManager.PrintEventType.Failed);
			}
			this.mainFsm.transitTo(33554432);
			return 1;
		case 268435456:
			dispatchEvent(PrinterManager.PrintEventType.Success,
					this.printBundle);
			onSetParamProgress(this.connectedPrinter,
					PrinterManager.PrintEventType.Success);
			this.mainFsm.transitTo(539033600);

			return 1;
		case StateMachine.ENTER:
			if ((data instanceof SettingsRequest)) {
				SettingsRequest request = (SettingsRequest) data;
				this.currentRequest = request.listener;
				this.printBundle = ((Bundle) request.target);
				Bundle bundle = this.printBundle;
				ByteBuffer localByteBuffer = new ByteBuffer();
				boolean written;
				// Any failed put leaves the labeled block with written false, skipping the
				// remaining keys.
				settings: {
					int j = bundle.getInt("PRINT_DENSITY", -1);
					if ((j >= 0)
							&& (!localByteBuffer.putBytePair((byte) 67, (byte) j))) {
						written = false;
						break settings;
					}
					j = bundle.getInt("PRINT_SPEED", -1);
					if ((j >= 0)
							&& (!localByteBuffer.putBytePair((byte) 68, (byte) j))) {
						written = false;
						break settings;
					}
					j = bundle.getInt("GAP_TYPE", -1);
					if ((j >= 0)
							&& (!localByteBuffer.putBytePair((byte) 66, (byte) j))) {
						written = false;
						break settings;
					}
					j = bundle.getInt("GAP_LENGTH_01MM", -1);
					if (j < 0) {
						j = bundle.getInt("GAP_LENGTH_PX", -1);
						if (j >= 0) {
							// The pixel value is converted with the current dpi; for example, 24
							// px at 203 dpi gives 24 * 2540 / 203 = 300 in integer arithmetic.
							j = j * 2540 / this.currentParams.dpi;
						}
					}
					// Values up to 16383 (14 bits) go out as a short. Larger ones are capped at
					// 4194303 (22 bits) and split into three bytes; for example, 20000 becomes
					// 0xC0, 0x4E, 0x20.
					if (j >= 0) {
						if (j > 16383) {
							// long gap lengths are sent as 3 bytes with the top bits set
							int length = Math.min(j, 4194303);
							if (!localByteBuffer.putData((byte) 69,
											new byte[] { (byte) (length >>> 16 | 0xC0), (byte) (length >>> 8),
													(byte) length })) {
								written = false;
								break settings;
							}
						} else if (!localByteBuffer.putShort((byte) 69, (short) j,
										true)) {
							written = false;
							break settings;
						}
					}

					j = bundle.getInt("MOTOR_MODE", -1);
					if ((j >= 0)
							&& (!localByteBuffer.putBytePair((byte) 71, (byte) j))) {
						written = false;
						break settings;
					}

					j = bundle.getInt("AUTO_POWEROFF", -1);
					if ((j >= 0)
							&& (!localByteBuffer.putShort((byte) 72, (short) j,
									true))) {
						written = false;
						break settings;
					}

					j = bundle.getInt("LANGUAGE", -1);
					if ((j >= 0)
							&& (!localByteBuffer.putBytePair((byte) 73, (byte) j))) {
						written = false;
						break settings;
					}

					written = localByteBuffer.putByte((byte) 79)
							&& localByteBuffer.putByte((byte) 119)
							&& writePackage(localByteBuffer);
				}

				if (!written) {
					dispatchEvent(PrinterManager.PrintEventType.Failed,
							this.printBundle);
					onSetParamProgress(this.connectedPrinter,
							PrinterManager.PrintEventType.Failed);
					this.mainFsm.transitTo(536936448);
					return 0;
				}
				setState(PrinterManager.ConnectionState.Working);
				acquireWakeLock();
				dispatchEvent(PrinterManager.PrintEventType.Start,
						this.printBundle);
				onSetParamProgress(this.connectedPrinter,
						PrinterManager.PrintEventType.Start);
				this.mainFsm.startTimeout(3000L);
				return 0;
			}
			this.mainFsm.transitTo(536936448);
			return 0;
		case StateMachine.EXIT:
			dispatchEvent(PrinterManager.PrintEventType.Failed,
					this.printBundle);
			releaseWakeLock(false);
			this.mainFsm.stopTimeout();
			this.printBundle = null;
			return 0;
		case StateMachine.TIMEOUT:
			dispatchEvent(PrinterManager.PrintEventType.Timeout,
					this.printBundle);
			onSetParamProgress(this.connectedPrinter,
					PrinterManager.PrintEventType.Timeout);
			this.mainFsm.transitTo(536936448);
			return 1;
		}
		return 0;
	}

	/**
	 * Bond machine states. 16777216 waits for a pair (65536) or discovery (131072) request.
	 * 33554432 makes sure the adapter is on, then enters the state saved in param. 50331648 pairs
	 * pairTarget, and 134217728 runs a discovery. Each ends by moving back to 16777216 with a
	 * PrintEventType as data, which the exit of the state being left reports.
	 */
	protected final int onBondFsmCommand(int state, int event, int arg, Object data) {
		switch (state) {
		case 16777216:
			switch (event) {
			case 65536:
				if (data instanceof PairTarget) {
					this.pairTarget = (PairTarget) data;
					// The arg 50331648 tells the adapter step which state to enter once the
					// adapter is on.
					this.bondFsm.transitWithArg(33554432, 50331648);
					return 1;
				}
				return 4;
			case 131072:
				this.bondFsm.transitWithArg(33554432, 134217728);
				return 1;
			case StateMachine.ENTER:
				this.pairTarget = null;
				this.bondFsm.startTick(10L);
				return 0;
			case StateMachine.EXIT:
				this.bondFsm.stopTick();
				return 0;
			case StateMachine.TICK:
				removePendingMessages(983040);
				return 1;
			default:
				return 0;
			}
		case 33554432:
			switch (event) {
			case 2:
				// Flag messages and bond-range requests are handed to the handler of the target
				// state saved in param.
				return onBondFsmCommand(this.bondFsm.param, event, arg, data);
			case 2097152:
				this.bondFsm.transitTo(this.bondFsm.param);
				return 1;
			case StateMachine.ENTER:
				this.bondFsm.param = arg;
				this.bondFsm.startTick(10L);
				return 0;
			case StateMachine.EXIT:
				this.bondFsm.stopTimeout();
				this.bondFsm.stopTick();
				if (data instanceof PrinterManager.PrintEventType) {
					// An outcome given on leaving is forwarded to the target state's exit so it is
					// reported there; for example, Failed when the adapter cannot be enabled.
					onBondFsmCommand(this.bondFsm.param, StateMachine.EXIT, arg, data);
				}
				return 0;
			case StateMachine.TIMEOUT:
				this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Timeout);
				return 1;
			case StateMachine.TICK: {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter == null) {
					this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Failed);
					return 1;
				}
				BluetoothUtils.cancelDiscovery();
				// An enabled adapter goes straight to the target state. Otherwise enable() is
				// requested, and either 2097152 (STATE_ON) or the 15 s timeout decides what
				// happens next.
				if (adapter.isEnabled()) {
					this.bondFsm.transitTo(this.bondFsm.param);
					return 1;
				}
				if (!adapter.enable()) {
					this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Failed);
					return 1;
				}
				this.bondFsm.startTimeout(15000L);
				return 1;
			}
			default:
				if ((event & 0xf0000) == event) {
					return onBondFsmCommand(this.bondFsm.param, event, arg, data);
				}
				return 0;
			}
		case 50331648:
			switch (event) {
			case 2:
				if ((0x10000 & arg) != 0) {
					this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Cancelled);
					return 1;
				}
				return 0;
			case 65536:
				if (data instanceof PairTarget) {
					// A pair request for a different printer cancels this one and is deferred for
					// the start state; one for the same printer is absorbed.
					if (!((PairTarget) data).printer.equals(this.pairTarget.printer)) {
						this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Cancelled);
						return 2;
					}
					return 1;
				}
				return 4;
			case 1048576:
				return 1;
			case 3145728:
				this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Cancelled);
				return 1;
			case 4194304:
				if (data instanceof BluetoothDevice) {
					BluetoothDevice device = (BluetoothDevice) data;
					if (this.pairTarget.printer.matchesMacAddress(device.getAddress())) {
						return 1;
					}
				}
				return 0;
			case 5242880:
				if (data instanceof BluetoothDevice) {
					BluetoothDevice device = (BluetoothDevice) data;
					if (this.pairTarget.printer.matchesMacAddress(device.getAddress())) {
						// On the bonded broadcast for the target, ConnectSuccessNotifier is posted
						// 100 ms later instead of leaving the state here.
						postDelayed(new ConnectSuccessNotifier(this), 100L);
						return 1;
					}
				}
				return 0;
			case 6291456:
				if (data instanceof BluetoothDevice) {
					BluetoothDevice device = (BluetoothDevice) data;
					if (this.pairTarget.printer.matchesMacAddress(device.getAddress())) {
						this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Failed);
						return 1;
					}
				}
				return 0;
			case 7340032:
				if (data instanceof BluetoothDevice) {
					BluetoothDevice device = (BluetoothDevice) data;
					if (this.pairTarget.printer.matchesMacAddress(device.getAddress())) {
						postDelayed(new BondDeviceTask(this, device), 100L);
						return 1;
					}
				}
				return 0;
			case StateMachine.ENTER:
				this.bondFsm.startTick(10L);
				return 0;
			case StateMachine.EXIT:
				this.bondFsm.stopTimeout();
				this.bondFsm.stopTick();
				// The outcome goes to the pair callback and, as 5242880 with the same arg, to the
				// main machine, where the pairing step 268500992 continues only on arg 1.
				if (data instanceof PrinterManager.PrintEventType) {
					PrinterManager.PrintEventType type = (PrinterManager.PrintEventType) data;
					onBondProgress(this.pairTarget.printer, type);
					this.mainFsm.postEvent(5242880, arg, data);
				}
				return 0;
			case StateMachine.TIMEOUT:
				this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Timeout);
				return 1;
			case StateMachine.TICK: {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter == null) {
					this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Failed);
					return 1;
				}
				BluetoothDevice device = BluetoothUtils.getRemoteDevice(adapter, this.pairTarget.printer.macAddress);
				if (device == null) {
					this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Failed);
					return 1;
				}
				// An existing bond ends at once with Success2 and arg 1. A bond in progress just
				// waits. Otherwise createBond starts one and Start is reported. Either way, bond
				// broadcasts have up to 60 s.
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_BONDING:
					break;
				case BluetoothDevice.BOND_BONDED:
					this.bondFsm.transitWithData(16777216, 1, PrinterManager.PrintEventType.Success2);
					return 1;
				default:
					if (!BluetoothUtils.createBond(device)) {
						this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Failed);
						return 1;
					}
					onBondProgress(this.pairTarget.printer, PrinterManager.PrintEventType.Start);
					break;
				}
				this.bondFsm.startTimeout(60000L);
				return 1;
			}
			default:
				// Any other bond-range request (within 0xF0000) cancels the pairing and is
				// deferred.
				if ((event & 0xf0000) == event) {
					this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Cancelled);
					return 2;
				}
				return 0;
			}
		case 134217728:
			switch (event) {
			case 2:
				if ((0x20000 & arg) != 0) {
					this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Cancelled);
					return 1;
				}
				return 0;
			case 131072:
				return 1;
			case 3145728:
				this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Cancelled);
				return 1;
			case StateMachine.ENTER:
				this.bondFsm.startTick(10L);
				return 0;
			case StateMachine.EXIT:
				this.bondFsm.stopTimeout();
				this.bondFsm.stopTick();
				if (this.discoveryReceiver != null) {
					this.context.unregisterReceiver(this.discoveryReceiver);
					this.discoveryReceiver = null;
				}
				BluetoothUtils.cancelDiscovery();
				if (data instanceof PrinterManager.PrintEventType) {
					onDeviceDiscovery((PrinterManager.PrintEventType) data, null);
				}
				return 0;
			case StateMachine.TIMEOUT:
				this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Timeout);
				return 1;
			case StateMachine.TICK: {
				// The discovery receiver lives only for this state: the exit unregisters it, stops
				// discovery and reports the outcome.
				this.discoveryReceiver = new DiscoveryReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.bluetooth.device.action.FOUND");
				filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
				this.context.registerReceiver(this.discoveryReceiver, filter);
				if (BluetoothAdapter.getDefaultAdapter().startDiscovery()) {
					onDeviceDiscovery(PrinterManager.PrintEventType.Start, null);
					this.bondFsm.startTimeout(30000L);
					return 1;
				}
				this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Failed);
				return 1;
			}
			default:
				if ((event & 0xf0000) == event) {
					this.bondFsm.transitWithData(16777216, 0, PrinterManager.PrintEventType.Cancelled);
					return 2;
				}
				return 0;
			}
		default:
			return 0;
		}
	}

	/**
	 * For flag message 2, cancels the matching deferred messages and, when the flags touch the
	 * bond range (0xF0000), passes the message to the bond machine. Other bond-range messages are
	 * dispatched to the bond machine, and its result is returned.
	 */
	protected final int onBondMessage(int event, int arg, Object data) {
		switch (event) {
		case 2:
			cancelPendingMessages(arg);
			if ((0xf0000 & arg) != 0) {
				this.bondFsm.dispatch(event, arg, data);
			}
			break;
		default:
			if ((0xf0000 & event) == event) {
				return this.bondFsm.dispatch(event, arg, data);
			}
			break;
		}
		return 0;
	}

	/**
	 * Handles every message. 2 merges and clears pendingFlags, 32 handles an NFC intent without
	 * the state machine, and 536870912 stores its packet in readData. Any other message is
	 * cancelled when its what shares a bit with pendingFlags. A main-machine result of 2 keeps a
	 * copy for later, and a socket (8388608) that no state took is closed.
	 */
	@Override
	protected final boolean onHandleMessage(Message message) {
		if (logger.isVerbose()) {
			logger.verbose("handleMessage(0x%08X, %s)", Integer.valueOf(message.what), message.toString());
		}
		switch (message.what) {
		case 2:
			synchronized (lock) {
				message.arg1 |= this.pendingFlags;
				this.pendingFlags = 0;
			}
			break;
		case 32:
			if (message.obj instanceof Intent) {
				PrinterManager.PrinterNfcInfo info = PrinterManager.PrinterNfcInfo.parseNfcIntent((Intent) message.obj);
				// Only device types 1 to 63 read from the NFC intent lead to a connect, 600 ms
				// later through DeviceConnectTask.
				if (info != null && info.deviceType > 0 && info.deviceType <= 63) {
					postDelayed(new DeviceConnectTask(this, info), 600L);
					return true;
				}
			}
			return true;
		case 536870912:
			if (message.obj instanceof DataPacket) {
				this.readData = (DataPacket) message.obj;
				break;
			}
			logger.warn("Invalid WhatOnReadDataPackage message!");
			break;
		default:
			synchronized (lock) {
				if ((this.pendingFlags & message.what) == 0) {
					break;
				}
			}
			onCancelMessage(message);
			return true;
		}
		int result = this.mainFsm.dispatch(message.what, message.arg1, message.obj);
		if (result == 2) {
			// keep a copy of the deferred message to send it again later
			Message copy = BarcodeWriterBase.BarcodeParams.copyMessage(message);
			if (copy != null) {
				if (this.pendingMessages == null) {
					this.pendingMessages = new ArrayList<>();
				}
				this.pendingMessages.add(copy);
			}
		} else if (result == 0) {
			switch (message.what) {
			case 8388608:
				if (message.obj instanceof BluetoothSocket) {
					BluetoothUtils.closeSocket((BluetoothSocket) message.obj);
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Each forwarder from here on logs the call when debug logging is on and hands it to the
	 * listener. Those defined by PrinterCallback2, such as this raw-data progress report, reach
	 * the listener only if it implements that interface.
	 */
	@Override
	public void onSendDataProgress(ByteBuffer.PacketList list, PrinterManager.PrintEventType type) {
		if (logger.isDebug()) {
			logger.debugf("onSendDataProgress(%d, %s)", Integer.valueOf(list.countBytes()), type);
		}
		PrinterManager.PrinterCallback callback = getListener();
		if (callback != null && callback instanceof PrinterExt.PrinterCallback2) {
			((PrinterExt.PrinterCallback2) callback).onSendDataProgress(list, type);
		}
	}

	@Override
	public void onDeviceDiscovery(PrinterManager.PrintEventType type, Object data) {
		if (logger.isDebug()) {
			logger.debugf("onDeviceDiscovery(%s, %s)", type, data);
		}
		PrinterManager.PrinterCallback callback = getListener();
		if (callback != null && callback instanceof PrinterExt.PrinterCallback2) {
			((PrinterExt.PrinterCallback2) callback).onDeviceDiscovery(type, data);
		}
	}

	@Override
	public void onBondProgress(PrinterManager.PrinterAddress printer, PrinterManager.PrintEventType type) {
		if (logger.isDebug()) {
			logger.debugf("onBondProgress(%s, %s)", printer, type);
		}
		PrinterManager.PrinterCallback callback = getListener();
		if (callback != null && callback instanceof PrinterExt.PrinterCallback2) {
			((PrinterExt.PrinterCallback2) callback).onBondProgress(printer, type);
		}
	}

	@Override
	public void onPrinterDiscovery(PrinterManager.PrinterAddress printer, PrinterManager.PrinterNfcInfo info) {
		if (logger.isDebug()) {
			logger.debugf("onPrinterDiscovery(%s, %s)", printer, info);
		}
		PrinterManager.PrinterCallback callback = getListener();
		if (callback != null) {
			callback.onPrinterDiscovery(printer, info);
		}
	}

	/**
	 * Also wakes waitForState, whether or not a listener is set.
	 */
	@Override
	public void onStateChange(PrinterManager.PrinterAddress printer, PrinterManager.ConnectionState state) {
		if (logger.isDebug()) {
			logger.debugf("onStateChange(%s, %s)", printer, state);
		}
		this.stateWaiter.notifyWaiters();
		PrinterManager.PrinterCallback callback = getListener();
		if (callback != null) {
			callback.onStateChange(printer, state);
		}
	}

	@Override
	public void onPrinterParamChanged(PrinterManager.PrinterAddress printer, PrinterExt.PrinterParam oldParam,
			PrinterExt.PrinterParam newParam) {
		if (logger.isDebug()) {
			logger.debugf("onPrinterParamChanged(%s, %s, %s)", printer, oldParam, newParam);
		}
		PrinterManager.PrinterCallback callback = getListener();
		if (callback != null && callback instanceof PrinterExt.PrinterCallback2) {
			((PrinterExt.PrinterCallback2) callback).onPrinterParamChanged(printer, oldParam, newParam);
		}
	}

	@Override
	public void onPrintProgress(PrinterManager.PrinterAddress printer, Object target,
			PrinterManager.CopyState state, Object info) {
		if (logger.isDebug()) {
			logger.debugf("onPrintProgress(%s, %s, %s, %s)", printer, target, state, info);
		}
		PrinterManager.PrinterCallback callback = getListener();
		if (callback != null) {
			callback.onPrintProgress(printer, target, state, info);
		}
	}

	@Override
	public void onProgressInfo(PrinterManager.AdapterState state, Object info) {
		if (logger.isDebug()) {
			logger.debugf("onProgressInfo(%s, %s)", state, info);
		}
		PrinterManager.PrinterCallback callback = getListener();
		if (callback != null) {
			callback.onProgressInfo(state, info);
		}
	}

	@Override
	public void onSetParamProgress(PrinterManager.PrinterAddress printer, PrinterManager.PrintEventType type) {
		if (logger.isDebug()) {
			logger.debugf("onSetParamProgress(%s, %s)", printer, type);
		}
		PrinterManager.PrinterCallback callback = getListener();
		if (callback != null && callback instanceof PrinterExt.PrinterCallback2) {
			((PrinterExt.PrinterCallback2) callback).onSetParamProgress(printer, type);
		}
	}
}
