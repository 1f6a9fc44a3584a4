// Stand-in for mobile-ffmpeg's FFmpeg: hands the same arguments to the system's ffmpeg program.
// Debian's ffmpeg has no AMR-NB encoder: an .amr output is made by ffmpeg as WAV, then encoded by sox (libopencore-amrnb).
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final AtomicLong lastId = new AtomicLong(3000);
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");
    /** Executions not yet ended; the process is null until it has started. */
    private static final Map<Long, Process> running = new HashMap<>();
    private static final Set<Long> cancelled = new HashSet<>();

    /** Blocks until the command ends; returns ffmpeg's exit code (255 when cancelled). */
    public static int execute(String[] arguments) {
        long id = lastId.incrementAndGet();
        synchronized (FFmpeg.class) {
            running.put(id, null);
        }
        return run(id, arguments);
    }

    public static long executeAsync(String command, ExecuteCallback callback) {
        return executeAsync(split(command), callback);
    }

    /** Runs off the UI thread; the callback gets the exit code on the UI thread. */
    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long id = lastId.incrementAndGet();
        synchronized (FFmpeg.class) {
            running.put(id, null);
        }
        new Thread(() -> {
            final int rc = run(id, arguments);
            new Handler(Looper.getMainLooper()).post(() -> callback.apply(id, rc));
        }).start();
        return id;
    }

    /** Stops every running execution. */
    public static void cancel() {
        synchronized (FFmpeg.class) {
            for (Map.Entry<Long, Process> e : running.entrySet()) {
                cancelled.add(e.getKey());
                if (e.getValue() != null) e.getValue().destroy();
            }
        }
    }

    private static int run(long id, String[] arguments) {
        int rc;
        try {
            List<String> cmd = new ArrayList<>();
            cmd.add("ffmpeg");
            cmd.add("-nostdin");
            for (String a : arguments) cmd.add(a);
            String amr = cmd.get(cmd.size() - 1).toLowerCase().endsWith(".amr") ? cmd.get(cmd.size() - 1) : null;
            if (amr != null) cmd.set(cmd.size() - 1, amr + ".wav");
            Process process;
            synchronized (FFmpeg.class) {
                if (cancelled.contains(id)) throw new InterruptedException("cancelled");
                process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                running.put(id, process);
            }
            // ffmpeg ends its progress lines with '\r', which readLine also takes as a line end.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("mobile-ffmpeg", line);
                Matcher m = TIME.matcher(line);
                if (m.find()) {
                    String frac = (m.group(4) + "00").substring(0, 3);
                    final Statistics statistics = new Statistics(id, (int) (((Long.parseLong(m.group(1)) * 60
                            + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000 + Long.parseLong(frac)));
                    new Handler(Looper.getMainLooper()).post(() -> {
                        StatisticsCallback callback = Config.statisticsCallback;
                        if (callback != null) callback.apply(statistics);
                    });
                }
            }
            rc = process.waitFor();
            if (amr != null && rc == 0) {
                rc = new ProcessBuilder("sox", amr + ".wav", "-t", "amr-nb", "-C", "7", amr).inheritIO().start().waitFor();
            }
            if (amr != null) new java.io.File(amr + ".wav").delete();
        } catch (Exception e) {
            Log.e("mobile-ffmpeg", "ffmpeg failed", e);
            rc = 1;
        }
        synchronized (FFmpeg.class) {
            running.remove(id);
            if (cancelled.remove(id)) rc = Config.RETURN_CODE_CANCEL;
        }
        return rc;
    }

    /** Splits a command on spaces; a part in double or single quotes stays one argument. */
    private static String[] split(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArg = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0;
                else current.append(c);
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArg = true;
            } else if (Character.isWhitespace(c)) {
                if (inArg) args.add(current.toString());
                current.setLength(0);
                inArg = false;
            } else {
                current.append(c);
                inArg = true;
            }
        }
        if (inArg) args.add(current.toString());
        return args.toArray(new String[0]);
    }
}
