/** Stand-in for the zaze utility library's ZCommand (not served by any registry): runs a command line through "sh -c". */
package com.zaze.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ZCommand {

    /**
     * Outcome of a command: stdout lines, stderr text and the exit code (-1 when the command
     * could not be run or was interrupted).
     */
    public static class CommandResult {
        public int result = -1;
        public List<String> successList = new ArrayList<>();
        public String errorMsg = "";
    }

    /**
     * Runs command with "sh -c" and waits for it to end.
     */
    public static CommandResult execCmdForRes(String command) {
        CommandResult commandResult = new CommandResult();
        if (command == null || command.isEmpty()) {
            commandResult.errorMsg = "empty command";
            return commandResult;
        }
        Process process = null;
        try {
            process = new ProcessBuilder("sh", "-c", command).start();
            process.getOutputStream().close();
            final Process running = process;
            final List<String> errorLines = new ArrayList<>();
            Thread errorReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLines(running.getErrorStream(), errorLines);
                }
            }, "ZCommand-stderr");
            errorReader.setDaemon(true);
            errorReader.start();
            List<String> successLines = new ArrayList<>();
            readLines(process.getInputStream(), successLines);
            commandResult.result = process.waitFor();
            errorReader.join();
            commandResult.successList = successLines;
            synchronized (errorLines) {
                commandResult.errorMsg = String.join("\n", errorLines);
            }
        } catch (IOException e) {
            commandResult.result = -1;
            commandResult.errorMsg = String.valueOf(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            commandResult.result = -1;
            commandResult.errorMsg = "interrupted";
            process.destroy();
        }
        return commandResult;
    }

    public static boolean isSuccess(CommandResult commandResult) {
        return commandResult != null && commandResult.result == 0;
    }

    private static void readLines(InputStream inputStream, List<String> lines) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream, Charset.defaultCharset()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                synchronized (lines) {
                    lines.add(line);
                }
            }
        } catch (IOException ignored) {
            // stream closed: what was read so far stays
        }
    }
}
