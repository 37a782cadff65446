package com.philips.lighting.model.rule;

/**
 * Stand-in for the lighting SDK's class of the same name: a rule action, a request (method and
 * JSON body) to an address on the bridge.
 */
public class PHRuleAction {

    private String address;
    private String method;
    private String body;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
