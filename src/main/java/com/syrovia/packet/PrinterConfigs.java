/*
 * Builds a PrinterParam for a printer by copying a shared default. It then overrides the address,
 * the connection type code, the name and the dpi parsed from that name.
 */
package com.syrovia.packet;

import com.syrovia.bluetooth.PrinterExt.ConnectTypeMapper;
import com.syrovia.bluetooth.PrinterExt.PrinterParam;
import com.syrovia.bluetooth.PrinterManager.PrinterAddress;
import com.syrovia.device.ModelParser;

public final class PrinterConfigs {

    public static PrinterParam fromInfo(PrinterAddress printerAddress) {
        PrinterParam printerParam = defaultConfig.copy();
        // A null address yields the unmodified copy of the defaults.
        if (printerAddress != null) {
            printerParam.deviceAddress = printerAddress.macAddress;
            printerParam.addressType = ConnectTypeMapper.toCode(printerAddress.addressType);
            printerParam.deviceName = printerAddress.shownName;
            ModelParser.ModelInfo modelInfo = new ModelParser.ModelInfo();
            ModelParser.parse(printerParam.deviceName, modelInfo);
            printerParam.dpi = modelInfo.dpi;
        }
        return printerParam;
    }

    /**
     * Static fields initialize in textual order, so these arrays exist before defaultConfig is
     * built from them.
     */
    private static int[] defaultFlags = new int[]{2, 3, 0};
    private static int[] defaultSizes = new int[]{22, 12};
    private static int[] defaultLimits = new int[]{17, 1};
    private static PrinterParam defaultConfig = new PrinterParam(2, "DPXX-XXXXXXXX", "2.0", "2.0.20160118", "",
            0 , 203, 384, 5, 2, 2, 300, 0,
            15, 17, defaultFlags, defaultSizes, defaultLimits,
            "", "", 0, 0, 0);
}
