/*
 * Exception logger set up by chained calls that register throwable classes for debug or error
 * logging, or for single or double unwrapping at a given level.
 */
package cz.sollania.portaro.web.exception;

public interface AddableExceptionResponseLogger extends ExceptionResponseLogger {

  AddableExceptionResponseLogger withDebug(Class<?> throwableClassToMatch);
  AddableExceptionResponseLogger withError(Class<?> throwableClassToMatch);

  <EXC extends Throwable> AddableExceptionResponseLogger withUnwrapping(Class<EXC> throwableClassToUnwrap, LogLevel logLevel);

  <EXC extends Throwable> AddableExceptionResponseLogger withDoubleUnwrapping(Class<EXC> throwableClassToUnwrap, LogLevel logLevel);

}
