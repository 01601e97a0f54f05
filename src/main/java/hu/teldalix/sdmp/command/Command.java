package hu.teldalix.sdmp.command;

import hu.teldalix.sdmp.R;

public enum Command {
    PLAY(
        R.string.command_common_help
    ),
    PAUSE(
        R.string.command_common_help
    ),
    STOP(
        R.string.command_common_help
    ),
    FORWARD(
        R.string.command_common_help
    ),
    REWIND(
        R.string.command_common_help
    ),
    PREVIOUS(
        R.string.command_common_help
    ),
    NEXT(
        R.string.command_common_help
    ),
    LOUD(
        R.string.command_loud_help
    ),
    QUIET(
        R.string.command_quiet_help
    ),
    MUTE(
        R.string.command_mute_help
    ),
    LETSGO(
        R.string.command_letsgo_help
    ),
    RELAX(
        R.string.command_relax_help
    ),
    EXIT(
        R.string.command_exit_help
    ),
    TIME(
        R.string.command_time_help,
        true
    ),
    SCHEDULE(
        R.string.command_schedule_help, 
        true
    ),
    CALL(
        R.string.command_call_help
    ),
    SPEED(
        R.string.command_speed_help
    ),
    DANGER(
        R.string.command_danger_help, 
        true
    ),
    LIGHT(
        R.string.command_light_help
    );

    private String i18;
    
    private int help;
    
    private boolean free = false;

    Command(int help) {
        this.help = help;
    }
    
    Command(int help, boolean free) {
        this.help = help;
        this.free = free;
    }

    /**
     * Returns whether the command is free or not
     * 
     * @return the isFree
     */
    public boolean isFree() {
        return free;
    }

    /**
     * Returns the help text resource for the command
     * 
     * @return the help
     */
    public int getHelp() {
        return help;
    }

    /**
     * Returns i18n command text
     * 
     * @return the i18
     */
    public String getI18() {
        return i18;
    }

    /**
     * Sets the i18n command text
     * 
     * @param i18n the i18 to set
     */
    public void setI18(String i18n) {
        this.i18 = i18n;
    }
}
