package home.automation.hue.behaviour;

public class ButtonSwitchBehaviour extends ButtonConfig {
	public ButtonSwitchBehaviour(String type, String sensorId, String code) {
		super(type,sensorId,code);
		// The code argument is overridden, so this always uses "16".
		this.code="16";
	}


}
