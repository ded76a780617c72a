package obtevia;

public final class R {
    private R() {}

    public static final class layout {
        public static final int developer_dlg = 2131427377;
        public static final int rate_dialog = 2131427404;

        private layout() {}
    }

    public static final class id {
        public static final int btnCancel = 2131296310;
        public static final int btnRate = 2131296311;
        public static final int btnSend = 2131296312;
        public static final int ratingBar = 2131296440;
        public static final int tvTitle = 2131296563;

        private id() {}
    }

    public static final class drawable {
        public static final int ic_star_filled = 2131230854;
        public static final int ic_star_unfilled = 2131230855;
        public static final int user_rating_stars = 2131230913;

        private drawable() {}
    }

    public static final class string {
        public static final int cancel = 2131689512;
        public static final int rate = 2131689544;
        public static final int send_feedback = 2131689554;
        public static final int send_feedback_title = 2131689555;
        public static final int send_via = 2131689556;
        public static final int title_rating_pref = 2131689568;
        public static final int title_rating_suf = 2131689569;
        public static final int whould_you_like_to_rate_app = 2131689571;

        private string() {}
    }

    public static final class style {
        public static final int TextSmallMedium = 2131755299;
        public static final int myRatingBar = 2131755421;

        private style() {}
    }

    public static final class dimen {
        public static final int text_size_small_medium = 2131165345;

        private dimen() {}
    }
}
