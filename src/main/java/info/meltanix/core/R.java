package info.meltanix.core;

public final class R {
    public static final class array {
        public static final int POLARITY = 2131296256;
    }
    public static final class drawable {
        public static final int directory_icon = 2130837532;
        public static final int directory_up = 2130837533;
        public static final int file_icon = 2130837534;
        public static final int ic_launcher = 2130837536;
        public static final int icon = 2130837541;
    }
    public static final class string {
        public static final int ALTITUDE = 2131099687;
        public static final int BACK = 2131099711;
        public static final int CITY = 2131099686;
        public static final int CLEAR = 2131099697;
        public static final int CONFIRMATION = 2131099726;
        public static final int COPIED_TO_CLIPBOARD = 2131099724;
        public static final int COPY = 2131099723;
        public static final int DOWNLOADING = 2131099706;
        public static final int ENTER_PASSWORD = 2131099704;
        public static final int FAR = 2131099709;
        public static final int GO = 2131099720;
        public static final int INPUT = 2131099698;
        public static final int INPUT_LANGUAGE = 2131099700;
        public static final int IS_SELECTED = 2131099690;
        public static final int LOADING = 2131099716;
        public static final int MINUTES = 2131099714;
        public static final int NA = 2131099688;
        public static final int NA_SPEECH_RECOGNITION = 2131099717;
        public static final int NEAR = 2131099710;
        public static final int NOT_SUPPORTED = 2131099721;
        public static final int NO_INTERNET = 2131099712;
        public static final int NO_STORAGE_EXT = 2131099713;
        public static final int OK = 2131099715;
        public static final int OPEN_FILE = 2131099693;
        public static final int OUTPUT = 2131099699;
        public static final int OUTPUT_LANGUAGE = 2131099701;
        public static final int PASSWORD = 2131099703;
        public static final int PAUSE = 2131099707;
        public static final int PAUSED = 2131099705;
        public static final int RATEAPP = 2131099718;
        public static final int READ_FROM_FILE = 2131099695;
        public static final int RESUME = 2131099708;
        public static final int RETRIEVED_FROM_CLOUD = 2131099730;
        public static final int SAVED_TO_CLOUD = 2131099729;
        public static final int SAVE_FILE = 2131099694;
        public static final int SAVE_TO_FILE = 2131099696;
        public static final int SEARCH = 2131099719;
        public static final int SELECT_FILE = 2131099692;
        public static final int SELECT_FOLDER = 2131099691;
        public static final int SETTINGS = 2131099702;
        public static final int SHARE = 2131099689;
        public static final int SHARE_SEND = 2131099728;
        public static final int SYNCING = 2131099727;
        public static final int UPDATING = 2131099722;
        public static final int VIBRATION = 2131099725;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
