package home.automation.hue.behaviour;

public class ButtonSwitchBehaviour extends ButtonConfig {
	public ButtonSwitchBehaviour(String tapId, String uniqueId, String tapName) {
		super(tapId,uniqueId,tapName);
		// The code is always "16", whatever the arguments.
		this.code="16";
	}


}
