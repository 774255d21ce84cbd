package info.meltanix.parse;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837536;
    }
    public static final class id {
        public static final int Emails = 2131492906;
        public static final int Password = 2131492907;
    }
    public static final class layout {
        public static final int login = 2130903043;
    }
    public static final class string {
        public static final int invalid_login = 2131099650;
        public static final int login_title = 2131099649;
        public static final int password = 2131099652;
        public static final int successful_login = 2131099651;
        public static final int verify_account = 2131099653;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
