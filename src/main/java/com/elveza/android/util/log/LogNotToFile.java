/*
 * Sends every log level of the LoggerFile.Log4jWrapper contract straight to Android logcat under
 * one fixed tag, and nothing goes to a file. Each method maps a level to one android.util.Log
 * call: trace goes to verbose, debug, info and warn keep their own levels, and error and fatal
 * both go to the error level. Messages are turned into text with toString(), so a null message
 * throws NullPointerException before anything is logged.
 */
package com.elveza.android.util.log;

import android.util.Log;

public class LogNotToFile extends LoggerFile.Log4jWrapper
{
  /**
   * Set only by the constructor, so every call on one instance uses the same tag; the empty
   * initial value is always overwritten.
   */
  private String TAG = "";

  public LogNotToFile(String tag)
  {
    this.TAG = tag;
  }

  @Override
  public void trace(Object message)
  {
    Log.v(this.TAG, message.toString());
  }

  @Override
  public void trace(Object message, Throwable throwable)
  {
    Log.v(this.TAG, message.toString(), throwable);
  }

  @Override
  public void debug(Object message)
  {
    Log.d(this.TAG, message.toString());
  }

  @Override
  public void debug(Object message, Throwable throwable)
  {
    Log.d(this.TAG, message.toString(), throwable);
  }

  @Override
  public void info(Object message)
  {
    Log.i(this.TAG, message.toString());
  }

  @Override
  public void info(Object message, Throwable throwable)
  {
    Log.i(this.TAG, message.toString(), throwable);
  }

  @Override
  public void warn(Object message)
  {
    Log.w(this.TAG, message.toString());
  }

  @Override
  public void warn(Object message, Throwable throwable)
  {
    Log.w(this.TAG, message.toString(), throwable);
  }

  @Override
  public void warn(Throwable throwable)
  {
    // Uses the Log.w overload that takes only a throwable, so no message text comes before the
    // stack trace.
    Log.w(this.TAG, throwable);
  }

  @Override
  public void error(Object message)
  {
    Log.e(this.TAG, message.toString());
  }

  @Override
  public void error(Object message, Throwable throwable)
  {
    Log.e(this.TAG, message.toString(), throwable);
  }

  @Override
  public void error(Throwable throwable)
  {
    // An empty message is passed because Log.e has no throwable-only overload; the stack trace is
    // still printed.
    Log.e(this.TAG, "", throwable);
  }

  @Override
  public void fatal(Object message)
  {
    // Logcat has no separate fatal level, so fatal output is the same as error output.
    Log.e(this.TAG, message.toString());
  }

  @Override
  public void fatal(Object message, Throwable throwable)
  {
    Log.e(this.TAG, message.toString(), throwable);
  }

  @Override
  public void fatal(Throwable throwable)
  {
    Log.e(this.TAG, "", throwable);
  }
}
