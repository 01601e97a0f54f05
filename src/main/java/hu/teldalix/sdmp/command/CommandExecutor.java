package hu.teldalix.sdmp.command;

public interface CommandExecutor {

    public void onControlButtonPressed(Command command);

    /**
     * Step to a different track then the one that is currently playing
     */
    public void stepTrack(Command command);

    /**
     * Change volume relatively to the actual level
     * 
     * @param steps (+) louder or (-) quieter
     */
    public void setVolume(int steps);

    /**
     * Execute an exit
     * 
     * @param confirm
     * 
     * @return whether the command was executed correctly
     */
    public boolean exit(boolean confirm);

    /**
     * Executes the time command
     * 
     * @return whether the command was executed correctly
     */
    public boolean timeCommand();

    /**
     * (Re)Schedule an earlier command with the given offset
     * 
     * @param timeout
     * @return whether the command was executed correctly
     */
    public boolean scheduleCommand(Integer timeout);

    /**
     * Reads the contact name and fires a call to the given contact
     * 
     * @param contact name of the contact
     * 
     * @return whether the command was executed correctly
     */
    public boolean callCommand(String contact);

    /**
     * Executes the speed command
     * 
     * @return whether the command was executed correctly
     */
    public boolean speedCommand();

    /**
     * Executes the danger command
     * 
     * @return whether the command was executed correctly
     */
    public boolean dangerCommand();

    /**
     * Executes the light command
     * 
     * @return whether the command was executed correctly
     */
    public boolean lightCommand();

}
