/*
 * Unchecked exception for theme engine failures; each constructor passes its message, cause and
 * suppression or stack trace flags straight to RuntimeException, so callers need not declare it.
 */
package com.rallenex.themestore.core.themes;

public class ThemeEngineException extends RuntimeException
{
  public ThemeEngineException()
  {
  }

  public ThemeEngineException(String message)
  {
    super(message);
  }

  public ThemeEngineException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ThemeEngineException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
  {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public ThemeEngineException(Throwable cause)
  {
    super(cause);
  }
}
