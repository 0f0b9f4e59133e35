/*
 * Hands out log4j-style loggers by tag. Each call to getLog4j creates a new LogNotToFile for that
 * tag. Callers code against the abstract Log4jWrapper and its level methods, so the backing class
 * can change without touching them.
 */
package com.elveza.android.util.log;

import android.os.Environment;

import java.io.File;

/**
 * 按标签取日志对象。日志写到 android.util.Log（LogNotToFile），不写文件；
 * PATH 是日志文件所在的目录（以分隔符结尾），只用于清理旧的日志文件。
 */
public class LoggerFile {

	/**
	 * Computed once, when the class loads, from the external storage directory at that moment. It
	 * is public and not final, so other code can reassign it.
	 */
	public static String PATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "eastmoney" + File.separator + "log" + File.separator;

	public static Log4jWrapper getLog4j(String tag) {
		return new LogNotToFile(tag);
	}

	/**
	 * log4j 风格的日志接口
	 */
	public static abstract class Log4jWrapper {

		public abstract void trace(Object message);

		public abstract void trace(Object message, Throwable throwable);

		public abstract void debug(Object message);

		public abstract void debug(Object message, Throwable throwable);

		public abstract void info(Object message);

		public abstract void info(Object message, Throwable throwable);

		public abstract void warn(Object message);

		public abstract void warn(Object message, Throwable throwable);

		public abstract void warn(Throwable throwable);

		public abstract void error(Object message);

		public abstract void error(Object message, Throwable throwable);

		public abstract void error(Throwable throwable);

		public abstract void fatal(Object message);

		public abstract void fatal(Object message, Throwable throwable);

		public abstract void fatal(Throwable throwable);
	}
}
