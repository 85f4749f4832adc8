// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit.FFmpegKit). The native ffmpeg can't run here, so
// nothing is encoded: the session completes with the output file written from the inputs as they
// are. A plain transcode copies its input to the output; a concat list ("-f concat") joins the
// listed files byte by byte; with several inputs the first one is copied; generated inputs
// ("-f lavfi") give an empty file. A missing input fails the session as ffmpeg would.
package com.arthenica.ffmpegkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class FFmpegKit {

    public static FFmpegSession execute(String command) {
        return executeWithArguments(parseArguments(command));
    }

    public static FFmpegSession executeWithArguments(String[] arguments) {
        List<File> inputs = new ArrayList<>();
        List<Integer> inputIndexes = new ArrayList<>();
        try {
            String format = null;
            // Only -f and -i are read: other options such as codecs, filters or -y have no effect
            // here, while ffmpeg applies them.
            for (int i = 0; i < arguments.length - 1; i++) {
                if ("-f".equals(arguments[i])) {
                    format = arguments[i + 1];
                } else if ("-i".equals(arguments[i])) {
                    inputIndexes.add(++i);
                    File input = new File(arguments[i]);
                    if ("lavfi".equals(format)) {
                        format = null;
                        continue;
                    }
                    if (!input.isFile()) {
                        return failed(arguments, arguments[i] + ": No such file or directory");
                    }
                    if ("concat".equals(format)) {
                        for (String line : Files.readAllLines(input.toPath(), StandardCharsets.UTF_8)) {
                            line = line.trim();
                            if (line.startsWith("file ")) {
                                String path = line.substring(5).trim();
                                if (path.startsWith("'") && path.endsWith("'") && path.length() > 1) {
                                    path = path.substring(1, path.length() - 1).replace("'\\''", "'");
                                }
                                File part = new File(path).isAbsolute() ? new File(path) : new File(input.getParentFile(), path);
                                if (!part.isFile()) {
                                    return failed(arguments, part + ": No such file or directory");
                                }
                                inputs.add(part);
                            }
                        }
                    } else if (inputs.isEmpty()) {
                        inputs.add(input);
                    }
                    format = null;
                }
            }
            int last = arguments.length - 1;
            if (last < 0 || arguments[last].startsWith("-") || inputIndexes.contains(last)) {
                return failed(arguments, "At least one output file must be specified");
            }
            File output = new File(arguments[last]);
            File dir = output.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            // A single input that is the output file itself is left as it is and the session
            // succeeds, where ffmpeg refuses to write over its input.
            if (inputs.size() == 1 && !inputs.get(0).getCanonicalFile().equals(output.getCanonicalFile())) {
                Files.copy(inputs.get(0).toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else if (inputs.size() != 1) {
                try (OutputStream out = new FileOutputStream(output)) {
                    for (File input : inputs) {
                        out.write(Files.readAllBytes(input.toPath()));
                    }
                }
            }
            return new FFmpegSession(arguments, ReturnCode.SUCCESS,
                    "no encoding run; " + output + " written from " + inputs, null);
        } catch (IOException e) {
            return failed(arguments, e.toString());
        }
    }

    private static FFmpegSession failed(String[] arguments, String message) {
        // The message doubles as the fail stack trace here; ffmpeg-kit fills that only when the
        // run throws, not when ffmpeg just exits with an error.
        return new FFmpegSession(arguments, 1, message, message);
    }

    /** Splits a command line on spaces, keeping quoted parts together. */
    private static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == ' ') {
                if (current.length() > 0) {
                    arguments.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }
}
