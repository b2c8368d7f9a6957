/*
 * Reads small text files line by line into trimmed strings. The three public readers all share
 * readFile and differ only in how much they read and how they shape the result.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FileUtils {

    private static final String tag = FileUtils.class.getName();

    public static String readFirstLine(String fileName) {

        List<String> lines = readFile(fileName, true);
        // Null for an unreadable or empty file.
        return lines != null && !lines.isEmpty() ? lines.get(0) : null;
    }

    public static List<String> readLines(String fileName) {

        return readFile(fileName, false);
    }

    public static String readText(String fileName) {

        // Each line gets a trailing newline, so lines a and b give a, newline, b, newline; an
        // unreadable file gives an empty string.
        List<String> lines = readFile(fileName, false);
        StringBuilder result = new StringBuilder();
        for (String s : lines) {
            result.append(s);
            result.append("\n");
        }
        return result.toString();
    }

    private static List<String> readFile(String fileName, boolean firstLine) {

        List<String> result = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(fileName)));
            boolean done = false;
            while(!done) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                result.add(line.trim());
                // With firstLine set, the loop ends after one line; otherwise it runs to end of
                // file.
                done = firstLine;
            }
        } catch (IOException iox) {
            // Read errors are swallowed: the caller gets the lines read before the failure,
            // possibly none, but never null.
            Log.d(tag, "Could not read file: " + fileName);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {}
            }
        }
        return result;
    }
}
