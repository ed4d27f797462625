/*
 * Appends timestamped lines for AI events to one log file per local day. info and warn both pass
 * to write, which holds the class lock while resolveFile picks the day's file and the line is
 * appended. The three static path and date fields are shared state: logDir is set once, while
 * today and currentFile change when the local date changes.
 */
package com.milavo.mc.ai;

import com.milavo.mc.config.AIPlayConfig;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * AI 调试日志：把关键事件按天写入配置目录下的 logs/ai-YYYYMMDD.log。
 * 按日期、带人名记录每一步，使用 UTF-8 编码，一行一条。
 * 设计要点：
 * - 懒打开：第一次写日志时才创建目录；失败不上抛（日志不影响游戏）；
 * - 每行自带时间+级别+人名；
 * - 不做轮转、不压缩——一天一个文件。
 */
public final class AIDebugLog {
    private static final DateTimeFormatter FILE_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    /**
     * Read and written only inside the class lock taken in write.
     */
    private static Path logDir;
    private static Path currentFile;
    private static LocalDate today;

    private AIDebugLog() {}

    public static void info(String aiName, String msg) {
        write("INFO", aiName, msg);
    }

    public static void warn(String aiName, String msg) {
        write("WARN", aiName, msg);
    }

    private static void write(String level, String aiName, String msg) {
        // Any exception, including one from resolveFile, is swallowed, so a logging failure never
        // reaches the caller.
        try {
            synchronized (AIDebugLog.class) {
                Path file = resolveFile();
                // A null or empty name is written as "-", giving lines of the form "[HH:mm:ss.SSS]
                // [LEVEL] name: msg".
                String line = "[" + LocalTime.now().format(TIME) + "] [" + level + "] "
                        + (aiName != null && !aiName.isEmpty() ? aiName : "-") + ": " + msg;
                // The file is opened, appended to and closed for every line, so each line is
                // flushed at once and no handle stays open between calls.
                try (BufferedWriter w = Files.newBufferedWriter(file, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                    w.write(line);
                    w.newLine();
                }
            }
        } catch (Exception ignored) {
            // 日志写失败不应影响游戏主流程
        }
    }

    private static Path resolveFile() throws IOException {
        LocalDate d = LocalDate.now();
        // The file name is recomputed on the first call and whenever the local date differs from
        // the cached one, so the first write after midnight goes to a new file.
        if (currentFile == null || !d.equals(today)) {
            // The directory is resolved and created at most once per run.
            if (logDir == null) {
                logDir = AIPlayConfig.getFolder().resolve("logs");
                Files.createDirectories(logDir);
            }
            today = d;
            currentFile = logDir.resolve("ai-" + d.format(FILE_DATE) + ".log");
        }
        return currentFile;
    }
}
