package hu.teldalix.sdmp.command;

import hu.teldalix.sdmp.util.Constants;
import hu.teldalix.sdmp.util.WordToNumber;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommandProcessor {
    
    private CommandExecutor executor;
    
    private int processedCommands = 0;

    public CommandProcessor(CommandExecutor executor) {
        this.executor = executor;
    }
    
    /*
     * COMMAND COUNT STUFF
     */
    
    /**
     * Sets the number of continous commands executed
     * 
     * @param count
     */
    public void setProcessedCommandCount(int count) {
        processedCommands = count;
    }

    public void incProcessedCommandCount() {
        processedCommands++;
    }

    /**
     * Get the number of continous commands executed
     * 
     * @return number of continous commands
     */
    public int getProcessedCommandCount() {
        return processedCommands;
    }

    /**
     * Finds out how much commands we can execute in this season
     * 
     * @return the remaining allowed commands
     */
    public int getRemainingCommands() {
        return 10 - processedCommands;
    }
    
    /*
     * 
     * COMMAND PROCESSING
     */

    /**
     * Matches the received text to the commands and executes the command if
     * found
     * 
     * @param commands from SR
     */
    public CommandResponse processStandardCommand(List<String> commands) {
        // prepare response
        final CommandResponse response = new CommandResponse();
        // we got some results, so match commands, etc
        CommandAndParameters matchingCommand = getCommandByMatches(
            commands);
        if (matchingCommand == null) {
            response.setSuccess(false);
            return response;
        }
        // set variables
        boolean commandSuccess = false;
        // process commands
        try {
            // command was found
            for (String command : commands) {
                commandSuccess = runCommand(
                    matchingCommand.command,
                    command.toUpperCase());
                if (commandSuccess)
                    break;
            }
            // fill the response for the caller
            response.setSuccess(commandSuccess);
            response.setMessage(matchingCommand.command.getI18());
            // check number of continous commands executed
            if (commandSuccess && !matchingCommand.command.isFree()) {
                processedCommands++;
            }
        } catch (Exception e) {
            response.setSuccess(false);
        }
        // return wit it
        return response;
    }
    
    /**
     * Get the commands
     * 
     * @return the first matching command, or null if none matches
     */
    private CommandAndParameters getCommandByMatches(List<String> matches) {
        // sort matches with decreasing string length
        Collections.sort(
            matches, 
            new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return new Integer(rhs.length()).compareTo(lhs.length());
                }
            }
        );
        // go through matches
        for (String match : matches) {
            // upper case
            String fullCommandText = match.toUpperCase();
            // get the string before the first space
            String firstWord = fullCommandText.split(" ")[0];
            // check commands
            for (Command cmd : Command.values()) {
                if (firstWord.contains(cmd.name()) || firstWord.contains(cmd.getI18())) {
                    return new CommandAndParameters(cmd, fullCommandText);
                }
            }
        }
        return null;
    }
    
    @SuppressWarnings("unchecked")
    private <T> T getCommandParameter(Command command, String commandText, T type) {
        // get parameter string after cutting the command text part, the localized or the English one
        String keyword = commandText.contains(command.getI18()) ? command.getI18() : command.name();
        String parameterText = commandText.replaceFirst(keyword,"").trim();
        // parse parameter according to type
        Object value = null;
        if (type instanceof Number) {
            try {
                value = Integer.parseInt(parameterText);    
            } catch(Exception e) {
                try {
                    value = WordToNumber.convert(parameterText).intValue();
                } catch(Exception e2) {
                    // nothing to do, handled by returning null
                }
            }            
        } else { // String
            value = parameterText;
        }
        return (T)value;
    }

    /**
     * Runs the identified command on the received text
     * 
     * @param command to run
     * @param fullCommandText to get the parameters
     * @throws Exception
     */
    private boolean runCommand(Command command, String fullCommandText) throws Exception {
        boolean result = true;
        // process command
        switch (command) {
            case FORWARD:
            case REWIND:
            case PAUSE:
            case PLAY:
            case STOP:
                executor.onControlButtonPressed(command);
                break;
            case NEXT:
            case PREVIOUS:
                executor.stepTrack(command);
                break;
            case LOUD:
                executor.setVolume(Constants.VOLUME_STEP);
                break;
            case LETSGO:
                executor.setVolume(4);
                break;
            case QUIET:
                executor.setVolume(-Constants.VOLUME_STEP);
                break;
            case MUTE:
                executor.setVolume(-Integer.MAX_VALUE);
                break;
            case RELAX:
                executor.setVolume(-4);
                break;
            case EXIT:
                executor.exit(false);
                break;
            case TIME:
                result = executor.timeCommand();
                break;
            case SCHEDULE:
                Integer time = getCommandParameter(command, fullCommandText, new Integer(0));
                if (time != null && time != 0) {
                    result = executor.scheduleCommand(time);
                } else {
                    result = false;
                }
                break;
            case CALL:
                String contact = getCommandParameter(command, fullCommandText, new String());
                result = executor.callCommand(contact);
                break;
            case SPEED:
                result = executor.speedCommand();
                break;
            case DANGER:
                result = executor.dangerCommand();
                break;
            case LIGHT:
                result = executor.lightCommand();
                break;

            default: // swallow
                result = false;
        }
        return result;
    }
    
    class CommandAndParameters {
        
        Command command;
        String fullCommandText;

        public CommandAndParameters(Command command, String fullCommandText) {
            this.command = command;
            this.fullCommandText = fullCommandText;
        }
    }

}
