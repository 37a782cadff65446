package com.philips.lighting.model.rule;

import com.philips.lighting.model.PHBridgeResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lighting SDK's class of the same name: a rule, its conditions and its actions.
 */
public class PHRule extends PHBridgeResource {

    private List<PHRuleCondition> conditions = new ArrayList<>();
    private List<PHRuleAction> actions = new ArrayList<>();

    public PHRule(String name, String identifier) {
        super(name, identifier);
    }

    public List<PHRuleCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<PHRuleCondition> conditions) {
        this.conditions = conditions;
    }

    public List<PHRuleAction> getActions() {
        return actions;
    }

    public void setActions(List<PHRuleAction> actions) {
        this.actions = actions;
    }
}
