/*
 * Pairs a status code with a message for a failed request; the public fields are mutable and
 * debugString formats both into one string.
 */
package com.bravivio.androidsdk.networking.results;

public class JGGError {
    public int statusCode;
    public String message;

    public JGGError(int statusCode, String message){
        this.statusCode = statusCode;
        this.message = message;
    }

    public String debugString(){
        return "JGGError{statusCode=" + statusCode +
                ", message='" + message + '\'' +
                '}';
    }
}
