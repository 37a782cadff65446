package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.rule.PHRule;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the lighting SDK's interface of the same name: answers to rule requests.
 */
public interface PHRuleListener {

    void onSuccess();

    void onError(int code, String message);

    void onStateUpdate(Map<String, String> successes, List<PHHueError> errors);

    void onReceivingRuleDetails(PHRule rule);

    void onRuleReceived(List<PHRule> rules);
}
