package com.philips.lighting.model.rule;

/**
 * Stand-in for the lighting SDK's class of the same name: a rule condition, an address on the
 * bridge compared by an operator with a value (no value for "dx").
 */
public class PHRuleCondition {

    /**
     * The bridge's operator is the constant's name without "OPERATOR_", in lower case: "eq".
     */
    public enum PHRuleConditionOperator {
        OPERATOR_EQ, OPERATOR_GT, OPERATOR_LT, OPERATOR_DX
    }

    private final String address;
    private final PHRuleConditionOperator operator;
    private final Object value;

    protected PHRuleCondition(String address, PHRuleConditionOperator operator, Object value) {
        this.address = address;
        this.operator = operator;
        this.value = value;
    }

    public String getAddress() {
        return address;
    }

    public PHRuleConditionOperator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }
}
