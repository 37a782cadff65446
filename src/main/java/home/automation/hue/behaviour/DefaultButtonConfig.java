/*
 * A ButtonConfig whose button code starts as "20" rather than "16".
 */
package home.automation.hue.behaviour;

public class DefaultButtonConfig extends ButtonConfig
{

	public DefaultButtonConfig(final String tapId, final String uniqueId, final String tapName)
	{
		super(tapId, uniqueId, tapName);
		code = "20";
	}
}
