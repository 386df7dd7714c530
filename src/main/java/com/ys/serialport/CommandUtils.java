package com.ys.serialport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Runs shell commands through su.
 */
public class CommandUtils {

    /**
     * Runs the command as root and returns its output lines joined by spaces, or null when it
     * could not be run.
     */
    public static String execCommandSu(String command) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            OutputStream outputStream = process.getOutputStream();
            outputStream.write((command + "\nexit\n").getBytes());
            outputStream.flush();
            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (result.length() > 0) {
                    result.append(" ");
                }
                result.append(line);
            }
            reader.close();
            process.waitFor();
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
