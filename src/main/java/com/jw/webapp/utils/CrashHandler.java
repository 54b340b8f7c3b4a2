/*
 * Records uncaught exceptions to a file and then passes them on. init stores the context and
 * installs the single shared instance as the process-wide default handler, remembering the handler
 * it replaces. On a crash, uncaughtException appends a timestamp, the thread name and the stack
 * trace to crash.log in the app's files directory, then calls the remembered handler. init must
 * run before any crash, because the file location comes from mContext.
 */
package com.jw.webapp.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理：把崩溃信息写入日志文件，再交给系统默认处理
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String LOG_FILE = "crash.log";

	private static CrashHandler mInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;//系统默认的异常处理
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		mContext = context;
		// If this instance is already the default, calling init again does not record itself as
		// the previous handler; otherwise a crash would keep delegating to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File log = new File(mContext.getFilesDir(), LOG_FILE);
		// Opening in append mode keeps every earlier crash in the file.
		try (PrintWriter writer = new PrintWriter(new FileWriter(log, true))) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
			writer.println(time + " " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When no earlier handler was installed, the crash is only written to the log.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
