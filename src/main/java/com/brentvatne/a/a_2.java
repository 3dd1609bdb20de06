/*
 * Groups named integer constants for decoder errors, playback-control descriptions and an
 * unrecognized media format under the nested class a_3. Each field is a static final int set to a
 * literal, so Java treats it as a compile-time constant and copies its value into any class that
 * reads it. Changing a value here therefore only takes effect in dependents once they are
 * recompiled.
 */
package com.brentvatne.a;

public final class a_2 {

  public static final class a_3 {

    public static final int error_instantiating_decoder = 2131689606;
    public static final int error_no_decoder = 2131689607;
    public static final int error_no_secure_decoder = 2131689608;
    public static final int error_querying_decoders = 2131689609;
    public static final int exo_controls_fastforward_description = 2131689610;
    public static final int exo_controls_next_description = 2131689611;
    public static final int exo_controls_pause_description = 2131689612;
    public static final int exo_controls_play_description = 2131689613;
    public static final int exo_controls_previous_description = 2131689614;
    public static final int exo_controls_repeat_all_description = 2131689615;
    public static final int exo_controls_repeat_off_description = 2131689616;
    public static final int exo_controls_repeat_one_description = 2131689617;
    public static final int exo_controls_rewind_description = 2131689618;
    public static final int exo_controls_shuffle_description = 2131689619;
    public static final int exo_controls_stop_description = 2131689620;
    public static final int unrecognized_media_format = 2131689674;
  }
}
