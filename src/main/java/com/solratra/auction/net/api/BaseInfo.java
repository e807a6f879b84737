/*
 * Generic response envelope holding a message, a status code and a typed payload. The accessors
 * expose the fields msg, code and result under the names message, status and data.
 */
package com.solratra.auction.net.api;

public class BaseInfo<T> {

    private String msg;
    private String code;
    private T result;

    public String getMessage() {
        return msg;
    }

    public void setMessage(String message) {
        this.msg = message;
    }

    public String getStatus() {
        return code;
    }

    public void setStatus(String status) {
        this.code = status;
    }

    public T getData() {
        return result;
    }

    public void setData(T data) {
        this.result = data;
    }
}
