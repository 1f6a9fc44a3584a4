package com.zalvitro.audioedit.util.network.http;

/**
 * A request that could not be sent or answered (no connection, time-out, bad status).
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
