package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Xiaomi push SDK's command answer (not served; a remote push service): which
 * command ran ("register", "set-account") and its arguments (for "register", the regId).
 */
public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final ArrayList<String> arguments;

    public MiPushCommandMessage(String command, List<String> arguments) {
        this.command = command;
        this.arguments = new ArrayList<>(arguments);
    }

    String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + arguments + "}";
    }
}
