/*
 * Stand-in for cn.bertsir.zbar.QrConfig: the scan screen's options. The stand-in scanner draws no scan screen,
 * so the options are accepted and have no effect.
 */
package cn.bertsir.zbar;

/**
 * Unlike the library's QrConfig, no option is stored: every setter returns the builder unchanged.
 */
public class QrConfig {

    private QrConfig() {
    }

    /** Chained builder of a QrConfig. */
    public static class Builder {

        /** Torch button. */
        public Builder setShowLight(boolean showLight) {
            return this;
        }

        /** Colour of the frame corners. */
        public Builder setCornerColor(int color) {
            return this;
        }

        /** Colour of the scan line. */
        public Builder setLineColor(int color) {
            return this;
        }

        /** Duration of one scan-line sweep, in ms. */
        public Builder setLineSpeed(int speed) {
            return this;
        }

        /** Hint text under the frame. */
        public Builder setDesText(String text) {
            return this;
        }

        /** Which codes are read. */
        public Builder setScanType(int type) {
            return this;
        }

        /** Frame style. */
        public Builder setScanViewType(int type) {
            return this;
        }

        /** Barcode format for the custom scan type. */
        public Builder setCustombarcodeformat(int format) {
            return this;
        }

        /** Beep on a result. */
        public Builder setPlaySound(boolean playSound) {
            return this;
        }

        /** Read only the centre of the picture. */
        public Builder setIsOnlyCenter(boolean onlyCenter) {
            return this;
        }

        /** The config. */
        public QrConfig create() {
            return new QrConfig();
        }
    }
}
