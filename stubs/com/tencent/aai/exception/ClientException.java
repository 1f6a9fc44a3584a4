// Stand-in for the Tencent cloud speech SDK's ClientException: a failure on the device side.
package com.tencent.aai.exception;

public class ClientException extends Exception {
    public ClientException(ClientExceptionType type) {
        super(type.name());
    }
}
