package cz.sollania.portaro.commons.object.repo;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.core.NestedRuntimeException;

/**
 * Parent runtime exception for data access related exceptions.
 */
@Getter
public class DataAccessException extends NestedRuntimeException {
	
	/**
	 * Required even when there is no cause, so every data access error carries a description of
	 * the accessed data.
	 */
	@NonNull
	private final String dataDescription;
	
	/**
	 * @param msg exception message
	 * @param dataDescription add specific details describing the situation (the operation which should be accessed)
     */
	public DataAccessException(String msg, @NonNull String dataDescription) {
		// The message without a cause; the second constructor keeps the cause chain for nested
		// reporting.
		super(msg);
		this.dataDescription = dataDescription;
	}

	/**
	 * @param msg exception message
	 * @param dataDescription add specific details describing the situation (the operation which should be accessed)
	 * @param cause the exception causing this error
     */
	public DataAccessException(String msg, @NonNull String dataDescription, Throwable cause) {
		super(msg, cause);
		this.dataDescription = dataDescription;
	}
}
