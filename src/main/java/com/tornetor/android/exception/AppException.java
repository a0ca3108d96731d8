package com.tornetor.android.exception;

import com.tornetor.android.model.AppError;

/**
 * AppException is a <code>RuntimeException</code> which can be enriched with a
 * {@link AppError}.
 */
public class AppException extends RuntimeException {

    private static final long serialVersionUID = -4116089250605990801L;

    /**
     * The error handed to catch sites. Neither constructor checks it, so it may be null.
     */
    private AppError error;

    /**
     * Create a <code>AppException</code> with an {@link AppError}.
     * 
     * @param error {@link AppError}
     */
    public AppException(final AppError error) {
        this.error = error;
    }

    /**
     * Create a <code>AppException</code> with an {@link AppError} and a
     * causing <code>Throwable</code>.
     * 
     * @param error {@link AppError}
     * @param cause <code>Throwable</code>
     */
    public AppException(final AppError error, final Throwable cause) {
        // Passing the cause to super makes it visible through getCause() and in printed stack
        // traces.
        super(cause);
        this.error = error;
    }

    /**
     * Return the {@link AppError} associated with this
     * <code>AppException</code>.
     * 
     * @return {@link AppError}
     */
    public AppError getError() {
        return error;
    }

}
