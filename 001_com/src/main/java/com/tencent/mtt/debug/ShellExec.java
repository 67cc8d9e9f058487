package com.tencent.mtt.debug;

import com.tencent.common.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/** Runs a command and collects its exit code, standard output and error output. */
public class ShellExec {
    public static class ShellResult {
        public int exitCode = -1;
        public String output = "";
        public String error;

        public int getExitStatus() {
            return exitCode;
        }
    }

    public static ShellResult exec(String... command) {
        ShellResult result = new ShellResult();
        try {
            Process process = new ProcessBuilder(command).start();
            final InputStream errStream = process.getErrorStream();
            FutureTask<String> errTask = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() throws IOException {
                    return read(errStream);
                }
            });
            new Thread(errTask).start();
            result.output = read(process.getInputStream());
            String err = errTask.get();
            result.exitCode = process.waitFor();
            result.error = err.length() > 0 ? err : null;
        } catch (IOException e) {
            result.error = e.toString();
        } catch (ExecutionException e) {
            result.error = e.getCause() != null ? e.getCause().toString() : e.toString();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            result.error = e.toString();
        }
        return result;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            FileUtils.copy(in, out);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
