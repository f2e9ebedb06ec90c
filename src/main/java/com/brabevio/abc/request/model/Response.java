/*
 * Base reply type that Gson fills from fields named result, code and msg.
 */
package com.brabevio.abc.request.model;

/** A server reply: {"result", "code", "msg"}; subclasses add their data. */
public class Response {
    protected String result;
    protected String code;
    protected String msg;

    /**
     * Builds a local error with result "error" and the given msg; code stays null.
     */
    public static Response error(String msg) {
        Response response = new Response();
        response.result = "error";
        response.msg = msg;
        return response;
    }

    public String getResult() {
        return result;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
