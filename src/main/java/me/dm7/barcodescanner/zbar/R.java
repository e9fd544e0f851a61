package me.dm7.barcodescanner.zbar;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int borderAlpha = 2130903101;
        public static final int borderColor = 2130903102;
        public static final int borderLength = 2130903103;
        public static final int borderWidth = 2130903104;
        public static final int cornerRadius = 2130903203;
        public static final int finderOffset = 2130903250;
        public static final int laserColor = 2130903309;
        public static final int laserEnabled = 2130903310;
        public static final int maskColor = 2130903340;
        public static final int roundedCorner = 2130903382;
        public static final int shouldScaleToFill = 2130903392;
        public static final int squaredFinder = 2130903409;
    }

    public static final class color {
        private color() {}

        public static final int viewfinder_border = 2131034269;
        public static final int viewfinder_laser = 2131034270;
        public static final int viewfinder_mask = 2131034271;
    }

    public static final class integer {
        private integer() {}

        public static final int viewfinder_border_length = 2131296271;
        public static final int viewfinder_border_width = 2131296272;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] BarcodeScannerView = { 2130903101, 2130903102, 2130903103, 2130903104, 2130903203, 2130903250, 2130903309, 2130903310, 2130903340, 2130903382, 2130903392, 2130903409};
        public static final int BarcodeScannerView_borderAlpha = 0;
        public static final int BarcodeScannerView_borderColor = 1;
        public static final int BarcodeScannerView_borderLength = 2;
        public static final int BarcodeScannerView_borderWidth = 3;
        public static final int BarcodeScannerView_cornerRadius = 4;
        public static final int BarcodeScannerView_finderOffset = 5;
        public static final int BarcodeScannerView_laserColor = 6;
        public static final int BarcodeScannerView_laserEnabled = 7;
        public static final int BarcodeScannerView_maskColor = 8;
        public static final int BarcodeScannerView_roundedCorner = 9;
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        public static final int BarcodeScannerView_squaredFinder = 11;
    }
}
