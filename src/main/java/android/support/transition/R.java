package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 2131296309;
        public static final int action_divider = 2131296311;
        public static final int action_image = 2131296312;
        public static final int action_text = 2131296318;
        public static final int actions = 2131296319;
        public static final int async = 2131296351;
        public static final int blocking = 2131296365;
        public static final int chronometer = 2131296407;
        public static final int forever = 2131296657;
        public static final int ghost_view = 2131296684;
        public static final int icon = 2131296731;
        public static final int icon_group = 2131296732;
        public static final int info = 2131296742;
        public static final int italic = 2131296754;
        public static final int line1 = 2131296804;
        public static final int line3 = 2131296805;
        public static final int normal = 2131296881;
        public static final int notification_background = 2131296886;
        public static final int notification_main_column = 2131296887;
        public static final int notification_main_column_container = 2131296888;
        public static final int parent_matrix = 2131296917;
        public static final int right_icon = 2131296971;
        public static final int right_side = 2131296972;
        public static final int save_image_matrix = 2131296995;
        public static final int save_non_transition_alpha = 2131296996;
        public static final int save_scale_type = 2131296997;
        public static final int tag_transition_group = 2131297119;
        public static final int text = 2131297132;
        public static final int text2 = 2131297133;
        public static final int time = 2131297160;
        public static final int title = 2131297165;
        public static final int transition_current_scene = 2131297176;
        public static final int transition_layout_save = 2131297177;
        public static final int transition_position = 2131297178;
        public static final int transition_scene_layoutid_cache = 2131297179;
        public static final int transition_transform = 2131297180;
    }
}
