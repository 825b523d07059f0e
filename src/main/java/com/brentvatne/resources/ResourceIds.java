/*
 * Holds fixed integer identifiers as static final int constants in two nested groups, one for
 * views and one for strings, which other code refers to by name.
 */
package com.brentvatne.resources;

/**
 * Declared final so it cannot be subclassed; it keeps no state of its own, only the two nested
 * groups of constants.
 */
public final class ResourceIds {

    /**
     * Each value here is a compile-time constant, so Java copies it into every class that uses it;
     * changing a value means recompiling those classes as well.
     */
    public static final class ViewIds {
        public static final int exo_play_pause_container = 0x7f0a01c6;
        public static final int action0 = 0x7f0a003c;
        public static final int action_container = 0x7f0a0045;
        public static final int action_divider = 0x7f0a0047;
        public static final int action_image = 0x7f0a0049;
        public static final int action_text = 0x7f0a0050;
        public static final int actions = 0x7f0a0052;
        public static final int always = 0x7f0a0085;
        public static final int async = 0x7f0a008e;
        public static final int blocking = 0x7f0a00b0;
        public static final int cancel_action = 0x7f0a00c9;
        public static final int chronometer = 0x7f0a00f8;
        public static final int end_padder = 0x7f0a0193;
        public static final int exo_artwork = 0x7f0a01ba;
        public static final int exo_buffering = 0x7f0a01bb;
        public static final int exo_content_frame = 0x7f0a01bc;
        public static final int exo_controller = 0x7f0a01bd;
        public static final int exo_controller_placeholder = 0x7f0a01be;
        public static final int exo_duration = 0x7f0a01bf;
        public static final int exo_error_message = 0x7f0a01c0;
        public static final int exo_ffwd = 0x7f0a01c1;
        public static final int exo_next = 0x7f0a01c2;
        public static final int exo_overlay = 0x7f0a01c3;
        public static final int exo_pause = 0x7f0a01c4;
        public static final int exo_play = 0x7f0a01c5;
        public static final int exo_position = 0x7f0a01c7;
        public static final int exo_prev = 0x7f0a01c8;
        public static final int exo_progress = 0x7f0a01c9;
        public static final int exo_repeat_toggle = 0x7f0a01ca;
        public static final int exo_rew = 0x7f0a01cb;
        public static final int exo_shuffle = 0x7f0a01cc;
        public static final int exo_shutter = 0x7f0a01cd;
        public static final int exo_subtitles = 0x7f0a01ce;
        public static final int exo_track_selection_view = 0x7f0a01cf;
        public static final int fill = 0x7f0a01dd;
        public static final int fit = 0x7f0a01f1;
        public static final int fixed_height = 0x7f0a01f9;
        public static final int fixed_width = 0x7f0a01fa;
        public static final int forever = 0x7f0a0202;
        public static final int icon = 0x7f0a0230;
        public static final int icon_group = 0x7f0a0233;
        public static final int info = 0x7f0a023e;
        public static final int italic = 0x7f0a0248;
        public static final int line1 = 0x7f0a0282;
        public static final int line3 = 0x7f0a0283;
        public static final int media_actions = 0x7f0a02c3;
        public static final int never = 0x7f0a030e;
        public static final int none = 0x7f0a0315;
        public static final int normal = 0x7f0a0316;
        public static final int notification_background = 0x7f0a031b;
        public static final int notification_main_column = 0x7f0a0323;
        public static final int notification_main_column_container = 0x7f0a0324;
        public static final int right_icon = 0x7f0a03f6;
        public static final int right_side = 0x7f0a03f7;
        public static final int spherical_view = 0x7f0a048c;
        public static final int status_bar_latest_event_content = 0x7f0a04a2;
        public static final int surface_view = 0x7f0a04b1;
        public static final int tag_transition_group = 0x7f0a04e0;
        public static final int tag_unhandled_key_event_manager = 0x7f0a04e1;
        public static final int tag_unhandled_key_listeners = 0x7f0a04e2;
        public static final int text = 0x7f0a04e9;
        public static final int text2 = 0x7f0a04ea;
        public static final int texture_view = 0x7f0a04f8;
        public static final int time = 0x7f0a04f9;
        public static final int title = 0x7f0a04ff;
        public static final int when_playing = 0x7f0a0580;
        public static final int zoom = 0x7f0a058c;
    }

    /**
     * The nested class name becomes part of every reference, for example
     * ResourceIds.StringIds.exo_track_mono, which keeps these names apart from the ones in
     * ViewIds.
     */
    public static final class StringIds {
        public static final int error_instantiating_decoder = 0x7f1101d7;
        public static final int error_no_decoder = 0x7f1101da;
        public static final int error_no_secure_decoder = 0x7f1101db;
        public static final int error_querying_decoders = 0x7f1101dc;
        public static final int exo_controls_fastforward_description = 0x7f1101eb;
        public static final int exo_controls_fullscreen_description = 0x7f1101ec;
        public static final int exo_controls_next_description = 0x7f1101ed;
        public static final int exo_controls_pause_description = 0x7f1101ee;
        public static final int exo_controls_play_description = 0x7f1101ef;
        public static final int exo_controls_previous_description = 0x7f1101f0;
        public static final int exo_controls_repeat_all_description = 0x7f1101f1;
        public static final int exo_controls_repeat_off_description = 0x7f1101f2;
        public static final int exo_controls_repeat_one_description = 0x7f1101f3;
        public static final int exo_controls_rewind_description = 0x7f1101f4;
        public static final int exo_controls_shuffle_description = 0x7f1101f5;
        public static final int exo_controls_stop_description = 0x7f1101f6;
        public static final int exo_download_completed = 0x7f1101f7;
        public static final int exo_download_description = 0x7f1101f8;
        public static final int exo_download_downloading = 0x7f1101f9;
        public static final int exo_download_failed = 0x7f1101fa;
        public static final int exo_download_notification_channel_name = 0x7f1101fb;
        public static final int exo_download_removing = 0x7f1101fc;
        public static final int exo_item_list = 0x7f1101fd;
        public static final int exo_track_bitrate = 0x7f1101fe;
        public static final int exo_track_mono = 0x7f1101ff;
        public static final int exo_track_resolution = 0x7f110200;
        public static final int exo_track_selection_auto = 0x7f110201;
        public static final int exo_track_selection_none = 0x7f110202;
        public static final int exo_track_selection_title_audio = 0x7f110203;
        public static final int exo_track_selection_title_text = 0x7f110204;
        public static final int exo_track_selection_title_video = 0x7f110205;
        public static final int exo_track_stereo = 0x7f110206;
        public static final int exo_track_surround = 0x7f110207;
        public static final int exo_track_surround_5_point_1 = 0x7f110208;
        public static final int exo_track_surround_7_point_1 = 0x7f110209;
        public static final int exo_track_unknown = 0x7f11020a;
        public static final int status_bar_notification_info_overflow = 0x7f110496;
        public static final int unrecognized_media_format = 0x7f1104f1;
    }
}
