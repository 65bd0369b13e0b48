package ad.helper.openbidding;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 0x7f05002e;
        public static final int purple_200 = 0x7f050073;
        public static final int purple_500 = 0x7f050074;
        public static final int purple_700 = 0x7f050075;
        public static final int teal_200 = 0x7f050082;
        public static final int teal_700 = 0x7f050083;
        public static final int white = 0x7f0500bb;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 0x7f0700a8;
        public static final int ic_launcher_foreground = 0x7f0700a9;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0d0002;
        public static final int ic_launcher_round = 0x7f0d0005;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0e002b;

        private string() {
        }
    }
}
