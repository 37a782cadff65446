/*
 * Represents a tap button with no behaviour: each create step does nothing and toString gives
 * "None". hasNoRules reports whether a rule list is empty.
 */
package home.automation.hue.behaviour;

import java.util.ArrayList;
import java.util.List;

public class EmptyTap extends LightEffect {

    private final String label = "Unknown";

    public EmptyTap(List<String> lightIdList) {
        super(lightIdList);
    }

    /**
     * True only when the list has size 0. A null list throws NullPointerException.
     */
    public static boolean hasNoRules(ArrayList ruleList) {
        return (ruleList.size() == 0);
    }

    @Override
    public void createSensors(String tapId, String hueButton) {
    }

    @Override
    public void createRules(String tapId, String hueButton) {
    }

    @Override
    public void createScenes() {
    }

    @Override
    public void createGroups() {
    }

    @Override
    public String toString() {
        return "None";
    }
}
