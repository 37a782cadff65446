package com.philips.lighting.model.rule;

/**
 * Stand-in for the lighting SDK's class of the same name: a condition on an attribute of one
 * sensor. Its address is the attribute's address template with the sensor id put in for "%s".
 */
public class PHSimpleRuleCondition extends PHRuleCondition {

    public static class PHSimpleRuleAttributeName {

        private final String addressTemplate;

        private PHSimpleRuleAttributeName(String addressTemplate) {
            this.addressTemplate = addressTemplate;
        }

        public static PHSimpleRuleAttributeName getByAddressTemplate(String addressTemplate) {
            return new PHSimpleRuleAttributeName(addressTemplate);
        }
    }

    public PHSimpleRuleCondition(String sensorId, PHSimpleRuleAttributeName attributeName,
                                 PHRuleConditionOperator operator, Object value) {
        super(String.format(attributeName.addressTemplate, sensorId), operator, value);
    }
}
